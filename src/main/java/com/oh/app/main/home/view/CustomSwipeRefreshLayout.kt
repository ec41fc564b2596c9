/*
 * Pull-to-refresh container that moves its content by scrolling itself to a negative Y, which
 * reveals a header placed above its top edge. A drag is intercepted only when the pull is downward
 * past the touch slop and the content is already at its top. It then follows the finger at half
 * speed, up to twice the trigger height. On release, the layout either settles at the header
 * height and calls startRefresh, or springs back to zero. animateScroll reports each step to the
 * header listener.
 */
package com.oh.app.main.home.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.min

/**
 * Pull-to-refresh container: dragging its content down scrolls the layout to a negative Y,
 * revealing [headerView] above the content; releasing past [headerTriggerHeight] starts a refresh.
 */
class CustomSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface HeaderStateListener {
        fun onRefreshStart(header: View)
        fun onPullProgress(header: View, headerHeight: Int, maxDragHeight: Int)
        fun onRefreshComplete(header: View, success: Boolean)
    }

    var headerStateListener: HeaderStateListener? = null
    var refreshEnabled = true
    var isRefreshing = false
    var isBeingDragged = false
    val defaultOffset = 0
    val idleState = 0
    val refreshingState = 2
    var currentState = idleState
    /**
     * 80 dp in pixels, for example 240 px at density 3.0. This is also the header's height.
     */
    val headerTriggerHeight = (80 * resources.displayMetrics.density).toInt()
    /**
     * At density 3.0 the pull stops at 480 px.
     */
    private val maxDragHeight = headerTriggerHeight * 2
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var animator: ValueAnimator? = null

    /** The header view, laid out just above the content. */
    val headerView: View = View(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, headerTriggerHeight)) }

    /** How far the content is pulled down (the negative of scrollY). */
    var currentOffset: Int
        get() = -scrollY
        set(value) = scrollTo(0, -value)

    /**
     * While false, onInterceptTouchEvent never starts a drag.
     */
    fun setRefreshEnable(enable: Boolean) {
        refreshEnabled = enable
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The header sits in negative space above the content and is seen only when scrollY is
        // below zero.
        headerView.layout(0, -headerTriggerHeight, right - left, 0)
    }

    /**
     * The header is added while the layout is being constructed, so the content is the first other
     * child, the one scrolled for the top check.
     */
    private fun content(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== headerView }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While disabled or refreshing no drag starts, and touches go straight to the children.
        if (!refreshEnabled || isRefreshing) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; isBeingDragged = false }
            // A drag starts only for a downward move past the slop, when the content cannot scroll
            // further up or no content exists.
            MotionEvent.ACTION_MOVE -> if (!isBeingDragged && ev.y - downY > touchSlop && content()?.canScrollVertically(-1) != true) {
                isBeingDragged = true
                // downY is moved to the point where the drag begins, so the pull starts at zero
                // instead of jumping by the slop.
                downY = ev.y
            }
        }
        return isBeingDragged
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Touches that are not part of a drag get the normal FrameLayout handling.
        if (!isBeingDragged) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Half the finger distance, kept between 0 and maxDragHeight. For example, a 300
                // px pull gives 150, and a 1200 px pull is capped at 480 when density is 3.0.
                val offset = min(maxDragHeight, ((ev.y - downY) / 2).toInt().coerceAtLeast(0))
                currentOffset = offset
                notifyProgress()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isBeingDragged = false
                // The release decides the outcome from the offset reached, not from the last
                // finger position.
                if (currentOffset >= headerTriggerHeight) {
                    currentState = refreshingState
                    // Settles at exactly the header height. Only when that animation ends does
                    // startRefresh mark the layout refreshing.
                    animateScroll(scrollY, -headerTriggerHeight, 200, true, object : android.animation.AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) = startRefresh(this@CustomSwipeRefreshLayout)
                    })
                } else {
                    currentState = idleState
                    // Too short a pull springs back to the resting offset of zero.
                    animateScroll(scrollY, 0, 200, true, null)
                }
            }
        }
        return true
    }

    private fun notifyProgress() {
        // The listener receives a maximum of 0 at rest and maxDragHeight otherwise.
        headerStateListener?.onPullProgress(headerView, currentOffset, if (currentOffset == 0) 0 else maxDragHeight)
    }

    /** Animates scrollY from [from] to [to]; with [notify] the header hears every step. */
    fun animateScroll(from: Int, to: Int, duration: Long, notify: Boolean, listener: Animator.AnimatorListener?) {
        // Any running animation is cancelled first, so two animations never fight over scrollY.
        animator?.cancel()
        animator = ValueAnimator.ofInt(from, to).apply {
            // A zero-length move gets zero duration and finishes at once, which still triggers the
            // end listener.
            this.duration = if (abs(to - from) == 0) 0 else duration
            // Scrolls on every frame, and with notify the header hears each intermediate offset.
            addUpdateListener { scrollTo(0, it.animatedValue as Int); if (notify) notifyProgress() }
            listener?.let { addListener(it) }
            start()
        }
    }

    companion object {
        /** Marks the layout refreshing and tells its header listener. */
        @JvmStatic
        fun startRefresh(layout: CustomSwipeRefreshLayout) {
            // isRefreshing makes onInterceptTouchEvent ignore new pulls from here on.
            layout.isRefreshing = true
            layout.currentState = layout.refreshingState
            layout.headerStateListener?.onRefreshStart(layout.headerView)
        }
    }
}

package com.quarivik.warmweather.core

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

// Own bases of the page-indicator copies (IndicatorDrawer, IndicatorDrawer2, RoundRectIndicatorDrawer,
// PageIndicatorView), after the indicator library's IDrawer, RectDrawer, DrawerProxy and BaseIndicatorView.

/** A drawer: measures the indicator and draws it. */
interface Indicator {
    fun computePosition(position: Int, offset: Int): IndicatorDrawer.IndicatorPosition
    fun draw(canvas: Canvas)
}

object IndicatorMath {
    fun widthOf(normalWidth: Float, checkedWidth: Float): Float = maxOf(normalWidth, checkedWidth)
    fun heightOf(normalWidth: Float, checkedWidth: Float): Float = minOf(normalWidth, checkedWidth)
}

/** Draws one slider per page in a row (or column), the current one with the checked width and colour. */
abstract class BaseIndicatorDrawer(options: ShadowStyle) : IndicatorDrawer(options) {
    val mRectF = RectF()
    val rect: RectF get() = mRectF
    val mIndicatorPaint: Paint get() = paint

    override fun draw(canvas: Canvas) {
        val o = options
        if (o.getShadowSpread() <= 1) return
        var start = 0f
        for (i in 0 until o.getShadowSpread()) {
            val checked = i == o.currentPosition
            val width = if (checked) o.getBottomRadius() else o.getTopRadius()
            paint.color = if (checked) o.checkedColor else o.normalColor
            if (o.getShadowOffsetX() == 1) mRectF.set(0f, start, o.getRadius(), start + width) else mRectF.set(start, 0f, start + width, o.getRadius())
            drawIndicator(canvas, o.getRadius() / 2, o.getRadius() / 2)
            start += width + o.getCornerRadius()
        }
    }

    /** Draws the slider in mRectF with corner radii (cx, cy); plain sliders are dashes. */
    open fun drawIndicator(canvas: Canvas, cx: Float, cy: Float) = drawDash(canvas)

    open fun drawDash(canvas: Canvas) = canvas.drawRect(mRectF, paint)
}

/** Holds the drawer for the options' indicator style. */
class DrawerHolder(options: ShadowStyle) {
    lateinit var drawer: IndicatorDrawer

    init {
        setOptions(options)
    }

    fun setOptions(options: ShadowStyle) {
        drawer = if (options.indicatorStyle == ShadowStyle.STYLE_DASH) IndicatorDrawer2(options) else RoundRectIndicatorDrawer(options)
    }
}

/** An indicator view following a ViewPager: one slider per page, the selected page's checked. */
abstract class BaseIndicatorView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr), IndicatorPageListener {
    var mIndicatorOptions = ShadowStyle()
    private var viewPager: ViewPager? = null
    private val pagesObserver = object : DataSetObserver() {
        override fun onChanged() = refreshIndicator()
    }

    override fun setIndicatorOptions(options: ShadowStyle) {
        mIndicatorOptions = options
        requestLayout()
        invalidate()
    }

    open fun resetDrawer() {
        requestLayout()
        invalidate()
    }

    fun setupWithViewPager(pager: ViewPager) {
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        pager.addOnPageChangeListener(this)
        pager.adapter?.registerDataSetObserver(pagesObserver)
        refreshIndicator()
    }

    override fun refreshIndicator() {
        viewPager?.let {
            mIndicatorOptions.shadowSpread = it.adapter?.count ?: 0
            mIndicatorOptions.currentPosition = it.currentItem
        }
        requestLayout()
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        mIndicatorOptions.currentPosition = position
        invalidate()
    }

    // The checked slider moves on selection (the library's normal slide mode), not while scrolling.
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageScrollStateChanged(state: Int) = Unit
}

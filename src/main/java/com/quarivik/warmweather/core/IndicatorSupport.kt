package com.quarivik.warmweather.core

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

// Own bases of the page-indicator copies (IndicatorDrawer, DashIndicatorDrawer, RoundRectIndicatorDrawer,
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
abstract class BaseIndicatorDrawer(options: IndicatorOptions) : IndicatorDrawer(options) {
    val mRectF = RectF()
    val rect: RectF get() = mRectF
    val mIndicatorPaint: Paint get() = paint

    override fun draw(canvas: Canvas) {
        val o = options
        if (o.getPageSize() <= 1) return
        var start = 0f
        for (i in 0 until o.getPageSize()) {
            val checked = i == o.currentPosition
            val width = if (checked) o.getCheckedSliderWidth() else o.getNormalSliderWidth()
            paint.color = if (checked) o.checkedColor else o.normalColor
            if (o.getOrientation() == 1) mRectF.set(0f, start, o.getSliderHeight(), start + width) else mRectF.set(start, 0f, start + width, o.getSliderHeight())
            drawIndicator(canvas, o.getSliderHeight() / 2, o.getSliderHeight() / 2)
            start += width + o.getSliderGap()
        }
    }

    /** Draws the slider in mRectF with corner radii (cx, cy); plain sliders are dashes. */
    open fun drawIndicator(canvas: Canvas, cx: Float, cy: Float) = drawDash(canvas)

    open fun drawDash(canvas: Canvas) = canvas.drawRect(mRectF, paint)
}

/** Holds the drawer for the options' indicator style. */
class DrawerHolder(options: IndicatorOptions) {
    lateinit var drawer: IndicatorDrawer

    init {
        setOptions(options)
    }

    fun setOptions(options: IndicatorOptions) {
        drawer = if (options.indicatorStyle == IndicatorOptions.STYLE_DASH) DashIndicatorDrawer(options) else RoundRectIndicatorDrawer(options)
    }
}

/** An indicator view following a ViewPager: one slider per page, the selected page's checked. */
abstract class BaseIndicatorView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr), IndicatorPageListener {
    var mIndicatorOptions = IndicatorOptions()
    private var viewPager: ViewPager? = null
    private val pagesObserver = object : DataSetObserver() {
        override fun onChanged() = refreshIndicator()
    }

    override fun setIndicatorOptions(options: IndicatorOptions) {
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
            mIndicatorOptions.pageSize = it.adapter?.count ?: 0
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

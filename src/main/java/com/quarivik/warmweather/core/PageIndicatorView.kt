/*
 * Page indicator view that hands measuring and drawing to the drawer held by a DrawerHolder built
 * from the current indicator options. New options are pushed into the existing holder. resetDrawer
 * replaces the holder before the base reset runs, so the drawer reflects the options at that time.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.graphics.Canvas

class PageIndicatorView(context: Context) : BaseIndicatorView(context, null, 0) {

    var drawerHelper: DrawerHolder = DrawerHolder(mIndicatorOptions)

    override fun setIndicatorOptions(options: IndicatorOptions) {
        super.setIndicatorOptions(options)
        drawerHelper?.setOptions(options)
    }

    fun setOrientation(orientation: Int) {
        // Only changes the option field; nothing here resets the drawer or requests a redraw.
        mIndicatorOptions.orientation = orientation
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawerHelper!!.drawer.draw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The drawer's computed size overrides whatever super.onMeasure set.
        val point = drawerHelper!!.drawer.computePosition(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(point.width, point.height)
    }

    override fun resetDrawer() {
        drawerHelper = DrawerHolder(mIndicatorOptions)
        super.resetDrawer()
    }
}

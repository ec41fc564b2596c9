/*
 * A mutable bag of page-indicator settings that the drawers and the indicator view read on every
 * draw. Sizes default to dp values converted to px once, when the class loads.
 */
package com.quarivik.warmweather.core;

import android.content.res.Resources;

/**
 * Options of the page indicator: slider widths, height and gap in px, orientation 1 = vertical,
 * pageSize = page count.
 */
public class IndicatorOptions {
    public static final int STYLE_DASH = 2;
    public static final int STYLE_ROUND_RECT = 4;
    /**
     * Uses the system density rather than a view's context, read once. For example, at density 2.0
     * the defaults are 12px normal width, 24px checked width, 12px height and 12px gap.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private int slideMode;
    private float normalSliderWidth = 6 * DP;
    private float checkedSliderWidth = 12 * DP;
    private int orientation;
    private float sliderHeight = 6 * DP;
    private int pageSize;
    private float sliderGap = 6 * DP;
    /**
     * ARGB values: normal is white at alpha 0x80 (about half opaque), and checked is fully opaque
     * white.
     */
    private int normalColor = 0x80FFFFFF;
    private int checkedColor = 0xFFFFFFFF;
    /**
     * Compared against each page index while drawing; the slider at this index uses the checked
     * width and colour.
     */
    private int currentPosition;
    /**
     * Defaults to round rect. DrawerHolder builds the dash drawer only when the style equals
     * STYLE_DASH.
     */
    private int indicatorStyle = STYLE_ROUND_RECT;

    public int getSlideMode() { return slideMode; }
    public void setSlideMode(int slideMode) { this.slideMode = slideMode; }
    public float getNormalSliderWidth() { return normalSliderWidth; }
    public void setNormalSliderWidth(float normalWidth) { normalSliderWidth = normalWidth; }
    public float getCheckedSliderWidth() { return checkedSliderWidth; }
    public void setCheckedSliderWidth(float checkedWidth) { checkedSliderWidth = checkedWidth; }
    public int getOrientation() { return orientation; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public float getSliderHeight() { return sliderHeight; }
    public void setSliderHeight(float sliderHeight) { this.sliderHeight = sliderHeight; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public float getSliderGap() { return sliderGap; }
    public void setSliderGap(float gap) { sliderGap = gap; }
    public int getNormalColor() { return normalColor; }
    public void setNormalColor(int color) { normalColor = color; }
    public int getCheckedColor() { return checkedColor; }
    public void setCheckedColor(int color) { checkedColor = color; }
    public int getCurrentPosition() { return currentPosition; }
    public void setCurrentPosition(int position) { currentPosition = position; }
    public int getIndicatorStyle() { return indicatorStyle; }
    public void setIndicatorStyle(int style) { indicatorStyle = style; }
}

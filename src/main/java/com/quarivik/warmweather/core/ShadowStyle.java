package com.quarivik.warmweather.core;

import android.content.res.Resources;

/**
 * Options of the page indicator (the indicator library's IndicatorOptions), under the names its copies use:
 * backgroundColor = slide mode, topRadius/bottomRadius = normal/checked slider width (px),
 * shadowOffsetX = orientation (1 vertical), radius = slider height (px), shadowSpread = page count,
 * cornerRadius = gap between sliders (px).
 */
public class ShadowStyle {
    public static final int STYLE_DASH = 2;
    public static final int STYLE_ROUND_RECT = 4;
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private int backgroundColor;
    private float topRadius = 6 * DP;
    private float bottomRadius = 12 * DP;
    private int shadowOffsetX;
    private float radius = 6 * DP;
    private int shadowSpread;
    private float cornerRadius = 6 * DP;
    private int normalColor = 0x80FFFFFF;
    private int checkedColor = 0xFFFFFFFF;
    private int currentPosition;
    private int indicatorStyle = STYLE_ROUND_RECT;

    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int slideMode) { backgroundColor = slideMode; }
    public float getTopRadius() { return topRadius; }
    public void setTopRadius(float normalWidth) { topRadius = normalWidth; }
    public float getBottomRadius() { return bottomRadius; }
    public void setBottomRadius(float checkedWidth) { bottomRadius = checkedWidth; }
    public int getShadowOffsetX() { return shadowOffsetX; }
    public void setShadowOffsetX(int orientation) { shadowOffsetX = orientation; }
    public float getRadius() { return radius; }
    public void setRadius(float sliderHeight) { radius = sliderHeight; }
    public int getShadowSpread() { return shadowSpread; }
    public void setShadowSpread(int pageSize) { shadowSpread = pageSize; }
    public float getCornerRadius() { return cornerRadius; }
    public void setCornerRadius(float gap) { cornerRadius = gap; }
    public int getNormalColor() { return normalColor; }
    public void setNormalColor(int color) { normalColor = color; }
    public int getCheckedColor() { return checkedColor; }
    public void setCheckedColor(int color) { checkedColor = color; }
    public int getCurrentPosition() { return currentPosition; }
    public void setCurrentPosition(int position) { currentPosition = position; }
    public int getIndicatorStyle() { return indicatorStyle; }
    public void setIndicatorStyle(int style) { indicatorStyle = style; }
}

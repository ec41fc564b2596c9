// Stand-in for MPAndroidChart (com.github.mikephil.charting); not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/** A line chart: one polyline per data set over the content area, a highlighted entry with its marker. */
public class LineChart extends View {
    private LineData data;
    private IMarker marker;
    private Highlight highlighted;
    private OnChartValueSelectedListener listener;
    private float padding;
    private int highlightColor = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) { this(context, null); }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = dp(12f);
    }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    public void setData(LineData data) { this.data = data; highlighted = null; invalidate(); }
    public LineData getData() { return data; }
    public void setMarker(IMarker marker) { this.marker = marker; invalidate(); }
    public IMarker getMarker() { return marker; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public Highlight getHighlighted() { return highlighted; }
    public void setContentPadding(float dp) { padding = dp(dp); invalidate(); }
    public void setHighlightColor(int color) { highlightColor = color; invalidate(); }

    /**
     * Bounds are the exact extremes of all entries, so the lowest and highest points touch the
     * content edges; MPAndroidChart's axes leave space above and below by default.
     */
    private boolean computeBounds() {
        if (data == null || data.getEntryCount() == 0) return false;
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX()); maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY()); maxY = Math.max(maxY, e.getY());
            }
        }
        return true;
    }

    private float left() { return getPaddingLeft() + padding; }
    private float right() { return getWidth() - getPaddingRight() - padding; }
    private float top() { return getPaddingTop() + padding; }
    private float bottom() { return getHeight() - getPaddingBottom() - padding; }

    private float pixelX(float x) { return maxX == minX ? (left() + right()) / 2f : left() + (x - minX) / (maxX - minX) * (right() - left()); }
    private float pixelY(float y) { return maxY == minY ? (top() + bottom()) / 2f : bottom() - (y - minY) / (maxY - minY) * (bottom() - top()); }

    /** The entry nearest in x to the touch point, as a Highlight with its pixel position. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (!computeBounds()) return null;
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            for (Entry e : data.getDataSets().get(i).getValues()) {
                float dist = Math.abs(pixelX(e.getX()) - x);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = new Highlight(e.getX(), e.getY(), i);
                    best.setDraw(pixelX(e.getX()), pixelY(e.getY()));
                }
            }
        }
        return best;
    }

    private Entry entryFor(Highlight h) {
        if (h == null || data == null || h.getDataSetIndex() >= data.getDataSets().size()) return null;
        for (Entry e : data.getDataSets().get(h.getDataSetIndex()).getValues()) {
            if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        }
        return null;
    }

    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = entryFor(h);
        highlighted = e == null ? null : h;
        if (callListener && listener != null) {
            if (highlighted == null) listener.onNothingSelected(); else listener.onValueSelected(e, h);
        }
        invalidate();
    }

    /**
     * Each down or move only highlights the nearest entry, and the event is always consumed; there
     * is no drag, zoom or fling, unlike MPAndroidChart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()), true);
        }
        return true;
    }

    /**
     * Draws only lines, circles, the highlight line and the marker; MPAndroidChart also draws
     * axes, grid lines, labels, a legend and a description.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!computeBounds()) return;
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // Points are always joined by straight segments; MPAndroidChart can also draw
                // stepped or cubic lines.
                if (i == 0) path.moveTo(pixelX(e.getX()), pixelY(e.getY())); else path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
            }
            canvas.drawPath(path, paint);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                for (Entry e : set.getValues()) canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), dp(set.getCircleRadius()), paint);
            }
        }
        Entry e = entryFor(highlighted);
        if (e == null) return;
        float px = pixelX(e.getX()), py = pixelY(e.getY());
        highlighted.setDraw(px, py);
        paint.setColor(highlightColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        canvas.drawLine(px, top(), px, bottom(), paint);
        if (marker != null) {
            marker.refreshContent(e, highlighted);
            marker.draw(canvas, px, py);
        }
    }
}

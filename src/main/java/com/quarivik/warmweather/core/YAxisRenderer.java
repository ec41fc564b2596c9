/*
 * Draws a vertical chart axis onto a Canvas: value labels, the axis line, horizontal grid lines,
 * an optional zero line and limit lines. computePositions converts yAxis.entries into pixel y
 * values through the transformer, and label and grid drawing both read those values at odd
 * indexes. Path, RectF and array fields are reused between draws instead of being allocated per
 * call. Each clipped step is wrapped in save and restoreToCount so the canvas clip is restored
 * afterwards.
 */
package com.quarivik.warmweather.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

public class YAxisRenderer extends AxisRendererBase {

    public ChartYAxis yAxis;


    public Path gridLinePath = new Path();

    public RectF gridClipRect = new RectF();

    public float[] positions = new float[2];

    /**
     * zeroLinePaint is created only here, and only when the base class set viewPort; drawZeroLine
     * then uses it without a null check.
     */
    public YAxisRenderer(ChartViewPort viewPortHandler, ChartYAxis yAxis, ChartTransformer trans) {
        super(viewPortHandler, trans, yAxis);

        this.yAxis = yAxis;

        if (viewPort != null) {
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(ChartUtils.convertDpToPixel(10f));

            zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            zeroLinePaint.setColor(Color.GRAY);
            zeroLinePaint.setStrokeWidth(1f);
            zeroLinePaint.setStyle(Paint.Style.STROKE);
        }
    }




    /**
     * Label i is drawn at x fixedPosition and y positions[2i+1] plus offset. With entryCount 5,
     * drawFirstLabel false and drawLastLabel true, labels 1 to 4 are drawn.
     */
    public void drawLabels(Canvas c, float fixedPosition, float[] positions, float offset) {

        final int from = yAxis.drawFirstLabel ? 0 : 1;
        final int to = yAxis.drawLastLabel ? yAxis.entryCount : yAxis.entryCount - 1;

        for (int i = from; i < to; i++) {

            c.drawText(yAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, labelPaint);
        }
    }

    public Path zeroPath = new Path();
    public RectF zeroRect = new RectF();
    public Paint zeroLinePaint;

    public void drawZeroLine(Canvas c) {

        // The clip is the content rect grown up and down by the line width, so a zero line lying
        // on the top or bottom edge is not cut in half.
        int clipRestoreCount = c.save();
        zeroRect.set(viewPort.contentRect);
        zeroRect.inset(0.f, -yAxis.zeroLineWidth);
        c.clipRect(zeroRect);

        ChartPoint pos = transformer.getPixelForValues(0.f, 0.f);

        zeroLinePaint.setColor(yAxis.zeroLineColor);
        zeroLinePaint.setStrokeWidth(yAxis.zeroLineWidth);

        Path zeroLinePath = zeroPath;
        zeroLinePath.reset();

        zeroLinePath.moveTo(viewPort.contentRect.left, (float) pos.y);
        zeroLinePath.lineTo(viewPort.contentRect.right, (float) pos.y);



        c.drawPath(zeroLinePath, zeroLinePaint);
        c.restoreToCount(clipRestoreCount);
    }

    /**
     * Widened the same way as the zero-line clip, but by the grid line width. The returned rect is
     * the shared field and is refilled on every call.
     */
    public RectF getGridClipRect() {
        gridClipRect.set(viewPort.contentRect);
        gridClipRect.inset(0.f, -axis.gridLineWidth);
        return gridClipRect;
    }

    /**
     * A new array is allocated only when entryCount changes; otherwise the existing one is
     * overwritten in place. Only the odd (y) slots are set, so even slots keep whatever they held.
     * Example: entries {0, 50, 100} give [_,0,_,50,_,100] before the transform turns them into
     * pixels. The returned array is the field itself.
     */
    public float[] computePositions() {

        if (positions.length != yAxis.entryCount * 2) {
            positions = new float[yAxis.entryCount * 2];
        }

        for (int i = 0; i < positions.length; i += 2) {
            positions[i+1] = yAxis.entries[i/2];
        }

        transformer.pointValuesToPixel(positions);

        return positions;
    }

    /**
     * i is the even index of a pair. A horizontal segment at positions[i+1] is appended to p, and
     * p is not reset first.
     */
    public Path linePath(Path p, int i, float[] positions) {

        p.moveTo(viewPort.contentRect.left, positions[i + 1]);
        p.lineTo(viewPort.contentRect.right, positions[i + 1]);

        return p;
    }

    public void renderAxisLabels(Canvas c) {

        if (!yAxis.enabled || !yAxis.drawLabels)
            return;

        float[] positions = computePositions();

        labelPaint.setTypeface(yAxis.typeface);
        labelPaint.setTextSize(yAxis.textSize);
        labelPaint.setColor(yAxis.textColor);

        float xoffset = yAxis.xOffset;
        // Moves each baseline down by the height of "A" divided by 2.5, plus yOffset. For example,
        // text 25 px high and yOffset 0 give 10 px, which places the label roughly centred on its
        // tick.
        float yoffset = ChartUtils.calcTextHeight(labelPaint, "A") / 2.5f + yAxis.yOffset;

        ChartYAxis.Side dependency = yAxis.side;
        ChartYAxis.LabelPosition labelPosition = yAxis.labelPosition;

        final float xPos;

        // LEFT with OUTSIDE_CHART gives right-aligned text that ends xOffset to the left of the
        // content; LEFT inside gives left-aligned text that starts xOffset inside it. RIGHT
        // mirrors both cases. Example: content left 40 and xOffset 5, outside, gives labels ending
        // at x 35.
        if (dependency == ChartYAxis.Side.LEFT) {
            if (labelPosition == ChartYAxis.LabelPosition.OUTSIDE_CHART) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                xPos = viewPort.contentRect.left - xoffset;
            } else {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                xPos = viewPort.contentRect.left + xoffset;
            }

        } else {
            if (labelPosition == ChartYAxis.LabelPosition.OUTSIDE_CHART) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                xPos = viewPort.contentRect.right + xoffset;
            } else {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                xPos = viewPort.contentRect.right - xoffset;
            }
        }

        drawLabels(c, xPos, positions, yoffset);
    }

    public void renderAxisLine(Canvas c) {

        if (!yAxis.enabled || !yAxis.drawAxisLine)
            return;

        axisLinePaint.setColor(yAxis.axisLineColor);
        axisLinePaint.setStrokeWidth(yAxis.axisLineWidth);



        // The axis line spans the full content height along whichever edge matches the side.
        if (yAxis.side == ChartYAxis.Side.LEFT) {
            c.drawLine(viewPort.contentRect.left, viewPort.contentRect.top, viewPort.contentRect.left, viewPort.contentRect.bottom, axisLinePaint);
        } else {
            c.drawLine(viewPort.contentRect.right, viewPort.contentRect.top, viewPort.contentRect.right, viewPort.contentRect.bottom, axisLinePaint);
        }
    }

    public void renderGridLines(Canvas c) {

        if (!yAxis.enabled) return;

        if (yAxis.drawGridLines) {
            int clipRestoreCount = c.save();
            c.clipRect(getGridClipRect());

            float[] positions = computePositions();

            gridPaint.setColor(yAxis.gridColor);
            gridPaint.setStrokeWidth(yAxis.gridLineWidth);
            gridPaint.setPathEffect(yAxis.gridDashEffect);

            // The grid path is reset after each line so earlier lines are not redrawn.
            gridLinePath.reset();

            for (int i = 0; i < positions.length; i += 2) {



                c.drawPath(linePath(gridLinePath, i, positions), gridPaint);
                gridLinePath.reset();
            }

            c.restoreToCount(clipRestoreCount);
        }

        // The zero line depends only on drawZeroLine, so it is drawn even when grid lines are off,
        // as long as the axis is enabled.
        if (yAxis.drawZeroLine) {
            drawZeroLine(c);
        }
    }

    public float[] limitPosition = new float[2];
    public Path limitLinePath = new Path();
    public RectF limitLineRect = new RectF();

    public void renderLimitLines(Canvas c) {

        List<ChartLimitLine> limitLines = yAxis.limitLines;

        if (limitLines == null || limitLines.size() <= 0)
            return;

        float[] pts = limitPosition;
        // Only pts[1] matters; the x slot is zeroed once and never used to build the path.
        pts[0] = 0;
        pts[1] = 0;

        limitLinePath.reset();

        for (int i = 0; i < limitLines.size(); i++) {

            ChartLimitLine l = limitLines.get(i);

            if (!l.enabled)
                continue;

            int clipRestoreCount = c.save();
            limitLineRect.set(viewPort.contentRect);
            limitLineRect.inset(0.f, -0.f);
            c.clipRect(limitLineRect);

            // The paint is set for each line, so every limit line gets its own colour and width
            // and no dash effect.
            limitLinePaint.setStyle(Paint.Style.STROKE);
            limitLinePaint.setColor(l.lineColor);
            limitLinePaint.setStrokeWidth(l.lineWidth);
            limitLinePaint.setPathEffect(null);

            // The limit value is turned into pixels, so each enabled limit line lands at the pixel y
            // for its own value.
            pts[1] = l.limit;
            transformer.pointValuesToPixel(pts);

            limitLinePath.moveTo(viewPort.contentRect.left, pts[1]);
            limitLinePath.lineTo(viewPort.contentRect.right, pts[1]);


            c.drawPath(limitLinePath, limitLinePaint);
            limitLinePath.reset();

            c.restoreToCount(clipRestoreCount);

        }
    }

}

// Stand-in for the MPAndroidChart fork used by the vote chart: a View that keeps its data and settings and
// draws plain bars, grid and axis labels (charts.BarChart).
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CustomBarEntry;

import java.util.List;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    /**
     * axisRight is never drawn in this stub, whereas MPAndroidChart draws an enabled right axis.
     */
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    /**
     * The description is kept but never drawn, whereas MPAndroidChart draws its text in a corner
     * of the chart.
     */
    private Description description = new Description();
    private BarData data;
    private String noDataText = "";
    private int noDataTextColor = Color.BLACK, gridBackgroundColor = Color.LTGRAY;
    /**
     * drawBorders, pinchZoom, drawBarShadow, scaleEnabled and touchEnabled are stored only. Unlike
     * MPAndroidChart, this stub draws no borders or shadows and handles no touch, zoom or scaling.
     */
    private boolean drawBorders, drawGridBackground, pinchZoom, drawBarShadow, scaleEnabled = true, touchEnabled = true;
    private float extraBottom, extraLeft, extraTop, phase = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) { noDataText = text; }

    public void setNoDataTextColor(int color) { noDataTextColor = color; }

    public void setDrawBorders(boolean draw) { drawBorders = draw; }

    public void setDrawGridBackground(boolean draw) { drawGridBackground = draw; }

    public void setGridBackgroundColor(int color) { gridBackgroundColor = color; }

    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setDrawBarShadow(boolean draw) { drawBarShadow = draw; }

    public void setExtraBottomOffset(float dp) { extraBottom = dp; }

    public void setExtraLeftOffset(float dp) { extraLeft = dp; }

    public void setExtraTopOffset(float dp) { extraTop = dp; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setDescription(Description description) { this.description = description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public BarData getBarData() { return data; }

    public void setData(BarData data) { this.data = data; }

    /** Groups the bars: the i-th entries of all sets stand side by side in group i, from fromX on. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        List<BarDataSet> sets = data.getDataSets();
        float bar = data.barWidth + barSpace, group = data.getGroupWidth(groupSpace, barSpace);
        for (int k = 0; k < sets.size(); k++) {
            List<BarEntry> entries = sets.get(k).getValues();
            for (int j = 0; j < entries.size(); j++)
                entries.get(j).x = fromX + j * group + groupSpace / 2 + k * bar + bar / 2;
        }
    }

    public void notifyDataSetChanged() {} // nothing is cached; invalidate() redraws

    /** Grows the bars over millis ms along easing (from a CustomBarEntry's start height). */
    public void animateY(int millis, TimeInterpolator easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(millis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        if (data == null) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Labels are drawn only when a formatter is set, whereas MPAndroidChart falls back to a
        // default formatter when none is given.
        boolean yLabels = axisLeft.enabled && axisLeft.drawLabels && axisLeft.formatter != null;
        boolean xLabels = xAxis.enabled && xAxis.drawLabels && xAxis.formatter != null;
        float l = getPaddingLeft() + (extraLeft + (yLabels ? 30 : 0)) * dp, t = getPaddingTop() + extraTop * dp;
        float r = getWidth() - getPaddingRight(), b = getHeight() - getPaddingBottom() - (extraBottom + (xLabels ? 16 : 0)) * dp;
        if (r <= l || b <= t || xAxis.max <= xAxis.min || axisLeft.max <= axisLeft.min) return;
        float sx = (r - l) / (xAxis.max - xAxis.min), sy = (b - t) / (axisLeft.max - axisLeft.min);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(l, t, r, b, paint);
        }
        // y grid lines and labels, five steps (at least the granularity)
        float step = (axisLeft.max - axisLeft.min) / 5;
        if (axisLeft.granularityEnabled) step = Math.max(step, axisLeft.granularity);
        paint.setTextSize(axisLeft.textSize * dp);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float v = axisLeft.min; v <= axisLeft.max + step / 100; v += step) {
            float y = b - (v - axisLeft.min) * sy;
            if (axisLeft.drawGridLines) {
                paint.setColor(axisLeft.gridColor);
                paint.setStrokeWidth(axisLeft.gridLineWidth * dp);
                canvas.drawLine(l, y, r, y, paint);
            }
            if (yLabels) {
                paint.setColor(axisLeft.textColor);
                canvas.drawText(axisLeft.formatter.getFormattedValue(v, axisLeft), l - 4 * dp, y + paint.getTextSize() / 3, paint);
            }
        }
        // bars: one rectangle per entry in its set's colour
        canvas.save();
        canvas.clipRect(l, t, r, b);
        float half = data.barWidth / 2;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.color);
            for (BarEntry e : set.getValues()) {
                float from = e instanceof CustomBarEntry ? ((CustomBarEntry) e).start : 0;
                float v = from + (e.y - from) * phase;
                canvas.drawRect(l + (e.x - half - xAxis.min) * sx, b - (v - axisLeft.min) * sy,
                        l + (e.x + half - xAxis.min) * sx, b, paint);
            }
        }
        canvas.restore();
        if (xAxis.enabled && xAxis.drawAxisLine) {
            paint.setColor(xAxis.axisLineColor);
            paint.setStrokeWidth(dp);
            canvas.drawLine(l, b, r, b, paint);
        }
        if (!xLabels) return;
        paint.setColor(xAxis.textColor);
        paint.setTextSize(xAxis.textSize * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        float gap = (xAxis.max - xAxis.min) / Math.max(1, xAxis.labelCount), shift = xAxis.centerLabels ? 0.5f : 0f;
        for (int j = 0; j < xAxis.labelCount; j++) {
            float v = xAxis.min + (j + shift) * gap;
            canvas.drawText(xAxis.formatter.getFormattedValue(v, xAxis), l + (v - xAxis.min) * sx, b + paint.getTextSize() + 4 * dp, paint);
        }
    }
}

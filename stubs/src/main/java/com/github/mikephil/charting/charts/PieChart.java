/*
 * Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart 2.x API), which is not
 * served. A view that keeps the data and settings it is given and draws a simple pie or ring: one
 * slice per entry in the data set's colours, the hole (hole radius, as a percentage of the radius)
 * with a translucent band out to the transparent-circle radius, the centre text and the
 * description in the lower right corner. Sizes given in dp are drawn in dp. No legend, no touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final RectF innerOval = new RectF();
    private final Path slicePath = new Path();
    private final Path ringPath = new Path();

    private PieData data;
    private String description = "Description";
    private String centerText = "";
    private boolean drawHole = true;
    private boolean holeTransparent;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean rotationEnabled = true;
    private boolean drawSliceText = true;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setColor(Color.WHITE);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextSize(dp(12f));
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        descriptionPaint.setColor(Color.BLACK);
        descriptionPaint.setTextSize(dp(9f));
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
    }

    public String getCenterText() {
        return centerText;
    }

    /** In dp. */
    public void setCenterTextSize(float sizeDp) {
        centerTextPaint.setTextSize(dp(sizeDp));
    }

    public void setCenterTextColor(int color) {
        centerTextPaint.setColor(color);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enable) {
        holeTransparent = enable;
    }

    /** In percent of the chart radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** In percent of the chart radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        float holeRadiusPx = drawHole ? radius * holeRadius / 100f : 0f;
        if (data != null && data.getYValueSum() > 0) {
            PieDataSet dataSet = data.getDataSet();
            List<Entry> entries = dataSet.getYVals();
            float total = data.getYValueSum();
            // The gap between slices, in degrees at the outer edge.
            float gapDegrees = entries.size() > 1 ? (float) Math.toDegrees(dp(dataSet.getSliceSpace()) / radius) : 0f;
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            innerOval.set(cx - holeRadiusPx, cy - holeRadiusPx, cx + holeRadiusPx, cy + holeRadiusPx);
            float angle = 270f;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = entries.get(i).getVal() / total * 360f;
                float drawn = Math.max(0f, sweep - gapDegrees);
                float start = angle + (sweep - drawn) / 2f;
                slicePaint.setColor(dataSet.getColor(i));
                if (holeRadiusPx <= 0f) {
                    canvas.drawArc(oval, start, drawn, true, slicePaint);
                } else {
                    // A band of the ring: out along the outer edge, back along the hole's edge.
                    slicePath.reset();
                    slicePath.arcTo(oval, start, drawn);
                    slicePath.arcTo(innerOval, start + drawn, -drawn);
                    slicePath.close();
                    canvas.drawPath(slicePath, slicePaint);
                }
                angle += sweep;
            }
        }

        if (drawHole) {
            // A translucent white band from the hole out to the transparent circle, then the hole
            // itself, left open when it is transparent.
            if (transparentCircleRadius > holeRadius) {
                holePaint.setAlpha(100);
                ringPath.reset();
                ringPath.setFillType(Path.FillType.EVEN_ODD);
                ringPath.addCircle(cx, cy, radius * transparentCircleRadius / 100f, Path.Direction.CW);
                ringPath.addCircle(cx, cy, holeRadiusPx, Path.Direction.CW);
                canvas.drawPath(ringPath, holePaint);
            }
            if (!holeTransparent) {
                holePaint.setAlpha(255);
                canvas.drawCircle(cx, cy, holeRadiusPx, holePaint);
            }
        }

        if (!centerText.isEmpty()) {
            float baseline = cy - (centerTextPaint.descent() + centerTextPaint.ascent()) / 2f;
            canvas.drawText(centerText, cx, baseline, centerTextPaint);
        }
        if (description != null && !description.isEmpty()) {
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(10f),
                    getHeight() - getPaddingBottom() - dp(10f), descriptionPaint);
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}

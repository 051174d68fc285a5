// Stand-in for MPAndroidChart 3.0 (not served here): only the members Words Per Minute calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A chart that always shows its axes' whole range (no zoom): limit lines, the data as lines and
 * points, the first and last x labels, and the marker at a tapped entry.
 */
public abstract class BarLineChartBase<T extends LineData> extends View {
    private T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Description mDescription = new Description();
    private MarkerView mMarker;
    private Highlight[] mHighlights;
    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectionListener;
    private boolean mTouchEnabled = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public BarLineChartBase(Context context) { this(context, null); }

    public BarLineChartBase(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /** Keeps the data and sets each axis bound that was not set by hand from the entries. */
    public void setData(T data) {
        mData = data;
        mHighlights = null;
        float[] bounds = data == null ? null : data.getBounds();
        if (bounds != null) {
            mXAxis.calculate(bounds[0], bounds[1]);
            mAxisLeft.calculate(bounds[2], bounds[3]);
            mAxisRight.calculate(bounds[2], bounds[3]);
        }
        invalidate();
    }

    public T getData() { return mData; }

    public void clear() {
        mData = null;
        mHighlights = null;
        invalidate();
    }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Description getDescription() { return mDescription; }
    public void setMarker(MarkerView marker) { mMarker = marker; }
    public void setOnChartGestureListener(OnChartGestureListener l) { mGestureListener = l; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    /**
     * Drag, scale and grid-background settings are ignored in this stub, while MPAndroidChart
     * applies them to its touch gestures and its drawing.
     */
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    /**
     * Zoom calls do nothing in this stub, unlike the library, which changes the viewport. So the
     * visible-range getters below always report the axis's whole range.
     */
    public void resetZoom() { }
    public void zoom(float scaleX, float scaleY, float x, float y) { }
    public MPPointF getCenter() { return new MPPointF(getWidth() / 2f, getHeight() / 2f); }
    public float getVisibleXRange() { return Math.abs(mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()); }
    public float getLowestVisibleX() { return mXAxis.getAxisMinimum(); }
    public float getHighestVisibleX() { return mXAxis.getAxisMaximum(); }
    public float getXChartMin() { return mXAxis.getAxisMinimum(); }
    public float getXChartMax() { return mXAxis.getAxisMaximum(); }
    public float getYChartMin() { return mAxisLeft.getAxisMinimum(); }
    public float getYChartMax() { return mAxisLeft.getAxisMaximum(); }

    public void highlightValues(Highlight[] highs) {
        mHighlights = highs;
        invalidate();
    }

    private float left() { return 16 * mDensity; }
    private float bottom() { return getHeight() - 24 * mDensity; }

    private float toPixelX(float x) {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return left() + (getWidth() - 2 * left()) * (range == 0 ? 0.5f : (x - mXAxis.getAxisMinimum()) / range);
    }

    private float toPixelY(float y) {
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        float top = 8 * mDensity;
        return bottom() - (bottom() - top) * (range == 0 ? 0.5f : (y - mAxisLeft.getAxisMinimum()) / range);
    }

    /** A tap highlights the nearest entry and tells the listeners, as the library does. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        // Any ACTION_UP counts as a tap here, even one ending a drag. The library tells taps from
        // drags with a gesture detector, and a second tap on the highlighted entry clears the
        // highlight and calls onNothingSelected, which this stub never does.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ChartTouchListener.ChartGesture tap = ChartTouchListener.ChartGesture.SINGLE_TAP;
            if (mGestureListener != null) mGestureListener.onChartGestureStart(event, tap);
            Entry nearest = null;
            int setIndex = 0;
            for (int i = 0; i < mData.getDataSets().size(); i++) {
                for (Entry e : mData.getDataSets().get(i).getValues()) {
                    if (nearest == null || Math.abs(toPixelX(e.getX()) - event.getX())
                            < Math.abs(toPixelX(nearest.getX()) - event.getX())) {
                        nearest = e;
                        setIndex = i;
                    }
                }
            }
            if (nearest != null) {
                Highlight h = new Highlight(nearest.getX(), nearest.getY(), setIndex);
                highlightValues(new Highlight[]{h});
                if (mSelectionListener != null) mSelectionListener.onValueSelected(nearest, h);
            }
            if (mGestureListener != null) {
                mGestureListener.onChartSingleTapped(event);
                mGestureListener.onChartGestureEnd(event, tap);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextSize(12 * mDensity);
        mPaint.setPathEffect(null);
        if (mData == null) {
            mPaint.setColor(Color.GRAY);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawText("No chart data available.", left(), getHeight() / 2f, mPaint);
            return;
        }
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            float y = toPixelY(line.getLimit());
            mPaint.setColor(Color.rgb(237, 91, 91));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(line.getLineWidth() * mDensity / 2);
            mPaint.setPathEffect(line.getDash() == null ? null : new DashPathEffect(line.getDash(), 0));
            canvas.drawLine(left(), y, getWidth() - left(), y, mPaint);
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(line.getTextSize() * mDensity);
            canvas.drawText(line.getLabel(), left(), y - 4 * mDensity, mPaint);
        }
        // Every line and point is drawn in one fixed colour here, where the library uses each data
        // set's own colours.
        mPaint.setColor(Color.rgb(40, 104, 93));
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getValues()) {
                if (path.isEmpty()) path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                else path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getValues()) {
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), set.getCircleRadius() * mDensity, mPaint);
            }
        }
        // Only the first and last x labels are drawn, with no grid lines, y-axis labels or legend,
        // while the library labels its axes at regular steps.
        IAxisValueFormatter formatter = mXAxis.getValueFormatter();
        float[] bounds = mData.getBounds();
        if (formatter != null && bounds != null) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(12 * mDensity);
            canvas.drawText(formatter.getFormattedValue(bounds[0], mXAxis), toPixelX(bounds[0]), getHeight() - 6 * mDensity, mPaint);
            if (bounds[1] != bounds[0]) {
                String last = formatter.getFormattedValue(bounds[1], mXAxis);
                canvas.drawText(last, toPixelX(bounds[1]) - mPaint.measureText(last), getHeight() - 6 * mDensity, mPaint);
            }
        }
        if (mMarker != null && mHighlights != null) {
            for (Highlight h : mHighlights) {
                for (Entry e : mData.getDataSets().get(h.getDataSetIndex()).getValues()) {
                    if (e.getX() == h.getX()) {
                        mMarker.refreshContent(e, h);
                        mMarker.draw(canvas, toPixelX(e.getX()), toPixelY(e.getY()));
                        break;
                    }
                }
            }
        }
    }
}

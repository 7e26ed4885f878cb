// Stand-in for MPAndroidChart's LineChart (MPAndroidChart is not served): draws the lines of its LineData against a left and a right value axis.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private LineData mData;
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftTrans = new Transformer(mViewPortHandler);
    private final Transformer mRightTrans = new Transformer(mViewPortHandler);
    private final XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftTrans);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mTouchEnabled = true;
    private boolean mDrawBorders;
    private float mVisibleXRangeMaximum;
    private float mViewLeftX;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    /** Nothing here reacts to touch; the flag is only kept. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public LineData getLineData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /**
     * Also invalidates the view. MPAndroidChart only recomputes ranges and offsets here and leaves
     * the redraw to a separate invalidate() call.
     */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    /** At most this much of the x range is shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Scrolls so that xValue is the left edge, kept within the data; y is never scaled here, so yValue and axis move nothing. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        mViewLeftX = xValue;
        invalidate();
    }

    /**
     * The description and the legend are never drawn here, whatever their enabled flags.
     * MPAndroidChart draws both when they are enabled.
     */
    @Override
    protected void onDraw(Canvas c) {
        // With no data nothing is drawn at all, where MPAndroidChart shows its no-data text
        // instead.
        if (mData == null) {
            return;
        }
        float pad = Utils.convertDpToPixel(5f);
        float[] left = valueRange(mAxisLeft), right = valueRange(mAxisRight);
        String[] leftLabels = labels(mAxisLeft, left), rightLabels = labels(mAxisRight, right);
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(labelWidth(mAxisLeft, leftLabels) + pad, pad + mTextPaint.getTextSize() / 2,
                labelWidth(mAxisRight, rightLabels) + pad, mXAxis.isEnabled() ? mTextPaint.getTextSize() * 2 + pad : pad);
        RectF r = mViewPortHandler.getContentRect();

        float minX = mData.getXMin(), maxX = mData.getXMax();
        if (mVisibleXRangeMaximum > 0 && maxX - minX > mVisibleXRangeMaximum) {
            minX = Math.max(minX, Math.min(mViewLeftX, maxX - mVisibleXRangeMaximum));
            maxX = minX + mVisibleXRangeMaximum;
        }
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        mLeftTrans.prepareMatrixValuePx(minX, maxX - minX, left[1] - left[0], left[0]);
        mRightTrans.prepareMatrixValuePx(minX, maxX - minX, right[1] - right[0], right[0]);

        drawYAxis(c, mAxisLeft, mLeftTrans, left, leftLabels, r.left - pad);
        drawYAxis(c, mAxisRight, mRightTrans, right, rightLabels, r.right + pad);
        if (mXAxis.isEnabled()) {
            mXAxisRenderer.renderAxis(c, minX, maxX);
        }

        c.save();
        c.clipRect(r);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            float[] pts = new float[set.getEntryCount() * 2];
            for (int j = 0; j < set.getEntryCount(); j++) {
                pts[2 * j] = set.getEntryForIndex(j).getX();
                pts[2 * j + 1] = set.getEntryForIndex(j).getY();
            }
            (set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mLeftTrans : mRightTrans).pointValuesToPixel(pts);
            Path path = new Path();
            for (int j = 0; j < pts.length; j += 2) {
                if (j == 0) {
                    path.moveTo(pts[j], pts[j + 1]);
                } else {
                    path.lineTo(pts[j], pts[j + 1]);
                }
            }
            c.drawPath(path, stroke(set.getColor(), Utils.convertDpToPixel(set.getLineWidth()), null));
        }
        c.restore();
        if (mDrawBorders) {
            c.drawRect(r, stroke(Color.BLACK, 1f, null));
        }
    }

    /** Lowest and highest value of the axis, with 10% room below and spaceTop percent above. */
    private float[] valueRange(YAxis axis) {
        float min = mData.getYMin(axis.getAxisDependency()), max = mData.getYMax(axis.getAxisDependency());
        if (min > max) {
            min = 0;
            max = 1;
        }
        float span = max > min ? max - min : Math.max(Math.abs(max), 1f);
        // The room below is fixed at 10%, where MPAndroidChart's YAxis has its own settable bottom
        // space.
        return new float[]{min - span * 0.1f, max + span * axis.getSpaceTop() / 100f};
    }

    private String[] labels(YAxis axis, float[] range) {
        String[] labels = new String[axis.getLabelCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = axis.getValueFormatter().getFormattedValue(range[0] + (range[1] - range[0]) * i / (labels.length - 1));
        }
        return labels;
    }

    private float labelWidth(YAxis axis, String[] labels) {
        float width = 0;
        for (String label : labels) {
            width = Math.max(width, mTextPaint.measureText(label));
        }
        return axis.isEnabled() ? width + Utils.convertDpToPixel(5f) : 0;
    }

    /** Grid lines across the content area, labels ending (left axis) or starting (right axis) at labelX. */
    private void drawYAxis(Canvas c, YAxis axis, Transformer trans, float[] range, String[] labels, float labelX) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float[] pt = new float[2];
        for (int i = 0; i < labels.length; i++) {
            pt[1] = range[0] + (range[1] - range[0]) * i / (labels.length - 1);
            trans.pointValuesToPixel(pt);
            if (axis.isDrawGridLinesEnabled()) {
                c.drawLine(r.left, pt[1], r.right, pt[1], stroke(Color.LTGRAY, 1f, axis.getGridDashPathEffect()));
            }
            c.drawText(labels[i], labelX, pt[1] + mTextPaint.getTextSize() / 3, mTextPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = isLeft ? r.left : r.right;
            c.drawLine(x, r.top, x, r.bottom, stroke(axis.getAxisLineColor(), Utils.convertDpToPixel(axis.getAxisLineWidth()), null));
        }
    }

    private Paint stroke(int color, float width, PathEffect effect) {
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(width);
        mLinePaint.setPathEffect(effect);
        return mLinePaint;
    }
}

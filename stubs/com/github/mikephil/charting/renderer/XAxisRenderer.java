// Stand-in for MPAndroidChart's XAxisRenderer (MPAndroidChart is not served): draws the x axis line, grid lines and labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        // Label size and colour are fixed here; MPAndroidChart takes them from the axis's text
        // settings.
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
        mAxisLabelPaint.setColor(Color.DKGRAY);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Puts the labels evenly from min to max (the visible x range) below the content area. */
    public void renderAxis(Canvas c, float min, float max) {
        RectF r = mViewPortHandler.getContentRect();
        int n = mXAxis.getLabelCount();
        float[] pt = new float[2];
        for (int i = 0; i < n; i++) {
            // Labels fall at even, unrounded steps; MPAndroidChart picks rounded intervals
            // instead.
            float value = min + (max - min) * i / (n - 1);
            pt[0] = value;
            mTrans.pointValuesToPixel(pt);
            if (mXAxis.isDrawGridLinesEnabled()) {
                // Grid colour and width are fixed in this stub; MPAndroidChart reads them from the
                // axis.
                mLinePaint.setColor(Color.LTGRAY);
                mLinePaint.setStrokeWidth(1f);
                mLinePaint.setPathEffect(mXAxis.getGridDashPathEffect());
                c.drawLine(pt[0], r.top, pt[0], r.bottom, mLinePaint);
            }
            drawLabel(c, mXAxis.getValueFormatter().getFormattedValue(value), pt[0],
                    r.bottom + Utils.convertDpToPixel(4f), new MPPointF(0.5f, 0f), 0f);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getAxisLineWidth()));
            mLinePaint.setPathEffect(null);
            c.drawLine(r.left, r.bottom, r.right, r.bottom, mLinePaint);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}

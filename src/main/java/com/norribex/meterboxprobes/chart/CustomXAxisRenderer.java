/*
 * Draws MPAndroidChart X-axis labels with each space-separated word on its own line. A helper also
 * maps a chart index to an HH:mm:ss time by spreading the start-to-end span evenly over the entry
 * count.
 */
package com.norribex.meterboxprobes.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomXAxisRenderer extends XAxisRenderer {

    private Date startDate, endDate ;

    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {//自定义X轴值显示
        String[] split = formattedLabel.split(" ");
        for (int i = 0; i < split.length; i++) {
            // Each word drops one text height below the one before, so "10:20 AM" draws "10:20" at
            // y and "AM" at y plus the text size.
            float vOffset = i * mAxisLabelPaint.getTextSize();
            Utils.drawXAxisValue(c, split[i], x, y + vOffset, mAxisLabelPaint, anchor, angleDegrees);
        }
    }

    /**
     * 根据索引获取xy轴hh:mm:ss显示格式
     */
    private String getFormattedDate(float index, LineChart lineChart) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            if (startDate != null && endDate != null && index > 0){
                long between = endDate.getTime() - startDate.getTime();
                // Entries are taken as evenly spaced: start 0 ms, end 10000 ms and 5 entries give
                // avg 2000, so index 2 maps to 4000 ms after start; zero entries throw on the
                // division and the catch yields an empty label.
                long avg = between / lineChart.getLineData().getEntryCount();
                long value = (long) (index * avg) + startDate.getTime();
                return simpleDateFormat.format(new Date(value));
            } else if (index == 0 && startDate != null) {
                return simpleDateFormat.format(startDate);
            }
        } catch (Exception ex){
        }
        return "";
    }
}

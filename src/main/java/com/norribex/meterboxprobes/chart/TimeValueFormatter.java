/*
 * Formats X-axis values as HH:mm:ss times counted from when the formatter was built. Each call
 * takes the current time as the end, divides the elapsed span evenly by the chart's entry count
 * and scales it by the index, so labels stretch as the run goes on.
 */
package com.norribex.meterboxprobes.chart;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式化x坐标轴时间
 */
public class TimeValueFormatter extends ValueFormatter {
    private Date startDate, endDate ;
    private SimpleDateFormat mFormat;
    private LineChart lineChart;

    /**
     * 格式化折线图时间
     */
    public TimeValueFormatter(LineChart lineChart) {
        startDate = new Date();
        this.mFormat = new SimpleDateFormat("HH:mm:ss");
        this.lineChart = lineChart;
    }

    @Override
    public String getFormattedValue(float value) {
        return getFormattedDate(value);
    }

    /**
     * 根据索引获取xy轴hh:mm:ss显示格式
     */
    private String getFormattedDate(float index) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        // Reset on every call, so the label for an index depends on when it is drawn as well as on
        // the entry count.
        endDate = new Date();
        try {
            if (startDate != null && endDate != null && index > 0){
                long between = endDate.getTime() - startDate.getTime();
                long avg = between / this.lineChart.getLineData().getEntryCount();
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

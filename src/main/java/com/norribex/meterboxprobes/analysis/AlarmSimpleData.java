/*
 * Holds one decoded alarm group: the threshold as a float and as text, its unit string, a
 * decimal-places count and a mark string. AlarmData fills one entry per group through the
 * five-argument constructor. The no-argument constructor and the setters let an entry be built or
 * edited field by field, and Serializable lets it travel inside AlarmData.
 */
package com.norribex.meterboxprobes.analysis;

import java.io.Serializable;

public class AlarmSimpleData implements Serializable {
    private float value;
    private String unit;
    private String valueShow;
    private int point;//小数位数
    private String markValue;//提示标识

    public AlarmSimpleData() {

    }

    public AlarmSimpleData(float value, String unit, String valueShow, int point, String markValue) {
        this.value = value;
        this.unit = unit;
        this.valueShow = valueShow;
        this.point = point;
        this.markValue = markValue;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getMarkValue() {
        return markValue;
    }

    public void setMarkValue(String markValue) {
        this.markValue = markValue;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getValueShow() {
        return valueShow;
    }

    public void setValueShow(String valueShow) {
        this.valueShow = valueShow;
    }
}

package com.norribex.meterboxprobes.analysis;

import java.io.Serializable;

/**
 * One channel of a reading: unit text, value and display text ("23.5(℃)" or "OL℃").
 */
public class SinpleData implements Serializable {
    private String unit;
    private float value;
    private String valueShow;

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setValueShow(String valueShow) {
        this.valueShow = valueShow;
    }
}

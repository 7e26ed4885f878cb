package com.norribex.meterboxprobes.bean;

/**
 * One column unit of a stored sample (Gson, key "unit").
 */
public class UnitInfo {
    private String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

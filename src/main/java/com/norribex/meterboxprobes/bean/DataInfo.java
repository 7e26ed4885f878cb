/*
 * Plain holder for one stored value whose field names match the JSON keys, so Gson maps them
 * without annotations; renaming a field changes its key and stops earlier samples from being read.
 */
package com.norribex.meterboxprobes.bean;

/**
 * One value of a stored sample (Gson, keys "device_name", "unit", "value").
 */
public class DataInfo {
    private String device_name;
    private String unit;
    private String value;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

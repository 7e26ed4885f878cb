package com.norribex.meterboxprobes.bean;

/**
 * One column name of a stored sample (Gson, key "device_name").
 */
public class DeviceInfo {
    private String device_name;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }
}

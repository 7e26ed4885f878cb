package com.norribex.meterboxprobes.bean;

/**
 * One sample of a recording: time, and Gson JSON of the device names, units and values.
 */
public class DataBean {
    long id;
    String historyId;
    String time;
    int deviceSize;
    int unitSize;
    int datatype;
    String deviceContent;
    String unitContent;
    String jsonContent;

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDeviceSize() {
        return deviceSize;
    }

    public void setDeviceSize(int deviceSize) {
        this.deviceSize = deviceSize;
    }

    public void setUnitSize(int unitSize) {
        this.unitSize = unitSize;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getDeviceContent() {
        return deviceContent;
    }

    public void setDeviceContent(String deviceContent) {
        this.deviceContent = deviceContent;
    }

    public String getUnitContent() {
        return unitContent;
    }

    public void setUnitContent(String unitContent) {
        this.unitContent = unitContent;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    // Inserts the row, or updates it once it has an id; fills the id.
    public void save() {
        DataBaseManger.getInstance().save(this);
    }
}

/*
 * Receives decoded results from MeterDataClass. The overloads that take a BleDevice come from
 * LoadData(device, bytes), and the others from LoadData(bytes).
 */
package com.norribex.meterboxprobes.analysis;

import com.clj.fastble.data.BleDevice;

public interface MeterDataCallback {
    void onMeterData(BaseData SubData);
    void onMeterData(BleDevice device,BaseData dicData);
    void onMeterName(String Name);
    void onMeterName(BleDevice device,String Name);
    void onMeterName(BleDevice device,String Name,Class_DT72Device Device);
    // 回调二进制流
    void onMeterByte(byte[] bts);
    // 校准值查询返回值
    void onMeterCalibrationData(CalibrationData calibrationData);

}

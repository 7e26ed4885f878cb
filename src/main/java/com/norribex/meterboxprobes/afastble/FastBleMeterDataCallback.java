/*
 * Receives decoded meter results; onMeterData and onMeterName come in forms with and without
 * BleDevice, for the multi-device and single-stream paths.
 */
package com.norribex.meterboxprobes.afastble;

import com.norribex.meterboxprobes.analysis.AlarmData;
import com.norribex.meterboxprobes.analysis.CalibrationData;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.clj.fastble.data.BleDevice;

public interface FastBleMeterDataCallback {
    void onMeterData(BleDevice device, FastBleBaseData data);

    void onMeterData(FastBleBaseData data);

    void onMeterCalibrationData(CalibrationData data);

    void onMeterR1675AlarmData(AlarmData data);

    void onMeterName(String name);

    void onMeterByte(byte[] data);

    /**
     * Carries the parsed device record together with the raw frame it came from.
     */
    void onMeterName(BleDevice device, String name, Class_DT72Device meterDevice, byte[] data);

    void onMeterName(BleDevice device, String name);
}

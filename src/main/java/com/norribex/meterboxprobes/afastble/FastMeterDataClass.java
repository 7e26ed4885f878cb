/*
 * Decodes complete frames by their command byte and passes the results to one registered
 * FastBleMeterDataCallback. LoadData with a device handles meter name records, meter data and
 * alarm frames; LoadData without one handles only name and data. The latest frame's header fields
 * and payload, and the last device record, stay in the shared instance. The class also builds the
 * short command frames for name, data and point requests.
 */
package com.norribex.meterboxprobes.afastble;

import com.norribex.meterboxprobes.analysis.AlarmData;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.analysis.MeterTools;
import com.clj.fastble.data.BleDevice;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class FastMeterDataClass {
    /**
     * Payload of the last frame, bytes 4 up to 4 + Length; copyOfRange pads with zeros if the
     * frame is shorter than that.
     */
    protected byte[] Data;
    private int StartCode;
    private int CMDCode;
    private int Length;
    private int EndCode;

    private FastBleMeterDataCallback datacallback;
    private static FastMeterDataClass mymeterclass;

    /**
     * Replaced at the start of each 0xB0 frame in the device form, even one that then fails to
     * parse; null before the first.
     */
    private Class_DT72Device dt72Device;

    public synchronized static FastMeterDataClass getInstance() {
        if (mymeterclass == null)
            mymeterclass = new FastMeterDataClass();
        return mymeterclass;
    }

    public void LoadData(BleDevice device, byte[] data) {
        // Byte 1 picks the command and byte 3 gives the payload length; StartCode and EndCode are
        // stored but not checked.
        this.StartCode = MeterTools.getShort(data[0]);
        this.CMDCode = MeterTools.getShort(data[1]);
        this.Length = MeterTools.getShort(data[3]);
        this.EndCode = MeterTools.getShort(data[data.length - 1]);
        this.Data = Arrays.copyOfRange(data, 4, 4 + this.Length);

        switch (this.CMDCode) {
            case 0xB0:  //Meter name

                try {
                    dt72Device = new Class_DT72Device();

                    //仪表名称
                    int deviceLength = MeterTools.getShort(data[4]);
                    // With a name length of 6 at byte 4, the name is bytes 5 to 10, the firmware
                    // byte is 11, the cycle count is 12 to 15, the battery is 16 and the serial
                    // length is at 17, which is why serialOffset adds 6.
                    byte[] deviceNameBytes = Arrays.copyOfRange(data, 5, 5 + deviceLength);

                    //序列号
                    int serialOffset = 5 + deviceLength + 6;
                    int serialNumberLength = MeterTools.getShort(data[serialOffset]);
                    byte[] serialNumberBytes = Arrays.copyOfRange(data, serialOffset, serialOffset + serialNumberLength + 1);
                    // trim also strips zero bytes, so padding from a short frame does not reach
                    // the string.
                    String serialNumber = new String(serialNumberBytes, "ASCII").trim();

                    //仪表名称
                    String name = new String(deviceNameBytes, "ASCII").trim();

                    int firmwareOffset = 5 + deviceLength;
                    byte[] firmwareBytes = Arrays.copyOfRange(data, firmwareOffset, firmwareOffset + 1);

                    //累计值4个字节
                    int cycleOffset = firmwareOffset + 1;
                    byte[] bytesCycle = Arrays.copyOfRange(data, cycleOffset, cycleOffset + 4);
                    //电池状态1个
                    int batteryOffset = firmwareOffset + 5;
                    byte[] battery = Arrays.copyOfRange(data, batteryOffset, batteryOffset + 1);

                    //固件fireware
                    String firmwareStr = "";
                    int fireware = MeterTools.getShort(data[firmwareOffset]);
                    firmwareStr += fireware;
                    long cycle = getCycle(bytesCycle);
                    int batteryLevel = MeterTools.getShort(data[batteryOffset]);

                    dt72Device.setFirmware(firmwareStr);
                    dt72Device.setCycle(cycle);
                    dt72Device.setBattery(batteryLevel);
                    dt72Device.setDataLength(MeterTools.getShort(data[3]));
                    dt72Device.setDeviceLength(deviceLength);
                    dt72Device.setSerialLength(serialNumberLength);
                    dt72Device.setDeviceName(name);
                    dt72Device.setSerialName(serialNumber);
                    dt72Device.setFullName(device.getName());

                    if (datacallback != null) {
                        datacallback.onMeterName(device, name, dt72Device, data);
                    }
                } catch (Exception e) {
                    // A frame too short for these offsets ends up here, and the callback is not
                    // called.
                    e.printStackTrace();
                }

                break;
            case 0xB1:  //Meter data
                // Only the payload is parsed, so its byte 0 is the hold flag and byte 2 the
                // channel count; the object is built even when no callback is set.
                FastBleBaseData meter = new FastBleBaseData(this.Data);
                if (datacallback != null) {
                    meter.setMeterName("");
                    meter.setDevice(device);
                    datacallback.onMeterData(device, meter);
                }
                break;
            case 0xC8:
                // Alarm records get the whole frame, header included.
                AlarmData alarmData = new AlarmData(data);
                if (datacallback != null) {
                    datacallback.onMeterR1675AlarmData(alarmData);
                }
                break;
        }
    }

    /**
     * Joins four bytes with the most significant first, so 00 00 01 2C gives 300.
     */
    private long getCycle(byte[] cycleArrays) {
        long cycle = 0;
        int h1 = MeterTools.getShort(cycleArrays[0]);
        int h2 = MeterTools.getShort(cycleArrays[1]);
        int h3 = MeterTools.getShort(cycleArrays[2]);
        int h4 = MeterTools.getShort(cycleArrays[3]);
        cycle = h1 * 256 * 256 * 256 + h2 * 256 * 256 + h3 * 256 + h4;
        return cycle;
    }

    public void LoadData(byte[] data) {
        this.StartCode = MeterTools.getShort(data[0]);
        this.CMDCode = MeterTools.getShort(data[1]);
        this.Length = MeterTools.getShort(data[3]);
        this.Data = Arrays.copyOfRange(data, 4, 4 + this.Length);
        this.EndCode = MeterTools.getShort(data[data.length - 1]);

        switch (this.CMDCode) {
            case 0xB0:  //Meter name
                try {
                    // Here the whole payload is taken as the name, unlike the length-prefixed
                    // record in the device form.
                    String name = new String(this.Data, "ASCII").trim();
                    if (datacallback != null) {
                        datacallback.onMeterName(name);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 0xB1:  //Meter data
                FastBleBaseData meter = new FastBleBaseData(this.Data);
                if (datacallback != null) {
                    meter.setMeterName("");
                    datacallback.onMeterData(meter);
                }
                break;
        }
    }

    /**
     * Each call returns a new array, so changes by a caller do not affect later calls.
     */
    public byte[] getMeterName_CMD() {
        byte[] data1 = {(byte) 0xD5, 0x00, 0x01, (byte) 0xB0, (byte) 0x0d};
        return data1;
    }

    public byte[] getMeterData_CMD() {
        byte[] data1 = {(byte) 0xD5, 0x00, 0x01, (byte) 0xB1, (byte) 0x0D};
        return data1;
    }

    public Class_DT72Device getDt72Device() {
        return dt72Device;
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnDataCallback(FastBleMeterDataCallback stdCallback) {
        this.datacallback = stdCallback;
    }

    //D5 00 02 C0 xx 0D
    public byte[] getPoint_CMD(byte point) {
        // Byte 2 is 0x02 here, against 0x01 in the one-byte commands, matching the extra point
        // byte.
        byte[] data1 = {(byte) 0xD5, 0x00, 0x02, (byte) 0xC0, point, (byte) 0x0d};
        return data1;
    }
}

/*
 * Parses frames from a meter, hands the results to one registered MeterDataCallback, and builds
 * the short request frames that ask for them. Each LoadData call overwrites the shared header
 * fields and the payload copy, then switches on the command byte. Command 0xB0 yields device
 * identity and 0xB1 yields a BaseData of readings. The callback must be set before frames arrive,
 * or the results are dropped.
 */
package com.norribex.meterboxprobes.analysis;

import com.clj.fastble.data.BleDevice;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MeterDataClass {
    private static MeterDataClass mymeterclass = null;
    private int StartCode;
    private int CMDCode;
    private int Length;
    private int EndCode;
    private Class_DT72Device dt72Device;

    public static synchronized MeterDataClass getInstance() {
        if (mymeterclass == null)
            mymeterclass = new MeterDataClass();
        return mymeterclass;
    }

    public MeterDataClass() {

    }

    public void LoadData(BleDevice device, byte[] Income) {
        // The header has the start code at byte 0, the command at byte 1 and the payload length at
        // byte 3. The payload is bytes 4 to 4+Length-1, and the last byte is the end code.
        StartCode = MeterTools.getShort(Income[0]);
        CMDCode = MeterTools.getShort(Income[1]);
        Length = MeterTools.getShort(Income[3]);
        Data = Arrays.copyOfRange(Income, 4, 4 + Length);
        EndCode = MeterTools.getShort(Income[Income.length - 1]);

        switch (CMDCode) {
            case 0xb0:
                try {
                    dt72Device = new Class_DT72Device();
                    // With a 4-byte model name, the length is at 4, the name at 5 to 8, the
                    // firmware at 9, the cycle count at 10 to 13, the battery at 14 and the serial
                    // length at 15. The serial text is decoded from the range starting at that
                    // same offset.
                    int modalLen = MeterTools.getShort(Income[4]);
                    byte[] MeterModal = Arrays.copyOfRange(Income, 5, 5 + modalLen);
                    // 设备名之后依次为：固件版本(1) 循环次数(4) 电池值(1) 序列号
                    int firmwareStart = 5 + modalLen;
                    int SERLen = MeterTools.getShort(Income[firmwareStart + 6]);
                    byte[] SERNO = Arrays.copyOfRange(Income, firmwareStart + 6, firmwareStart + 6 + SERLen + 1);
                    String SERNOStr = new String(SERNO, "ASCII").trim();


                String meterModel = new String(MeterModal, "ASCII").trim();
                byte[] firmwareBytes = Arrays.copyOfRange(Income, firmwareStart, firmwareStart + 1);

                byte[] cycleBytes = Arrays.copyOfRange(Income, firmwareStart + 1, firmwareStart + 1 + 4);
                byte[] batteryBytes = Arrays.copyOfRange(Income, firmwareStart + 5, firmwareStart + 5 + 1);

                String firmware = "" + MeterTools.getShort(firmwareBytes[0]);

                long cycle = getCycle(cycleBytes);
                int battery = MeterTools.getShort(batteryBytes[0]);

                dt72Device.setFirmware(firmware);
                dt72Device.setCycle(cycle);
                dt72Device.setBattery(battery);
                dt72Device.setDataLength(MeterTools.getShort(Income[3]));
                dt72Device.setDeviceLength(modalLen);
                dt72Device.setSerialLength(SERLen);
                dt72Device.setDeviceName(meterModel);
                dt72Device.setSerialName(SERNOStr);


                if (this.datacallback != null) {
                    this.datacallback.onMeterName(device,meterModel, dt72Device);
                }

            } catch (Exception e) {
                // Any failure in the block, including an index past the frame end, is printed and
                // the callback is skipped.
                e.printStackTrace();
            }
            break;
            case 0xb1:
            // Only the payload goes to BaseData, so its byte 0 is the hold flag and its byte 2 is
            // the reading count.
            BaseData SubData = new BaseData(Data);
            if (this.datacallback != null) {
                SubData.setMeterName("");
                SubData.setDevice(device);
                this.datacallback.onMeterData(device,SubData);
            }
            break;
        }
    }

    private long getCycle(byte[] bytes) {
        // Combines four bytes most significant first, so 00 00 01 02 gives 258.
        return MeterTools.getShort(bytes[0]) * 256 * 256 * 256 +
                MeterTools.getShort(bytes[1]) * 256 * 256 +
                MeterTools.getShort(bytes[2]) * 256 +
                MeterTools.getShort(bytes[3]);
    }


    public void LoadData(byte[] Income) {
        StartCode = MeterTools.getShort(Income[0]);
        CMDCode = MeterTools.getShort(Income[1]);
        Length = MeterTools.getShort(Income[3]);
        Data = Arrays.copyOfRange(Income, 4, 4 + Length);
        EndCode = MeterTools.getShort(Income[Income.length - 1]);
        switch (CMDCode) {
            case 0xb0:
                try {
                    // This overload decodes the whole payload as the name rather than the
                    // structured device record. Only an encoding error is caught here.
                    String str = new String(Data, "ASCII").trim();
                    if (this.datacallback != null) {
                        this.datacallback.onMeterName(str);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 0xb1:
                BaseData SubData = new BaseData(Data);
                if (this.datacallback != null) {
                    SubData.setMeterName("");
                    this.datacallback.onMeterData(SubData);
                }
                break;
        }
    }


    public byte[] getMeterName_CMD() {
        // Request frames start with 0xD5 and end with 0x0D. Byte 2 counts the bytes between it and
        // the end marker, here just the command 0xB0 that LoadData handles.
        return new byte[]{(byte) 0xD5, (byte) 0x00, (byte) 0x01, (byte) 0xB0, (byte) 0x0D};
    }

    public byte[] getMeterData_CMD() {
        return new byte[]{(byte) 0xD5, (byte) 0x00, (byte) 0x01, (byte) 0xB1, (byte) 0x0D};
    }

    public Class_DT72Device getDt72Device() {
        return dt72Device;
    }

    private byte[] Data;
    private MeterDataCallback datacallback;


    public void setOnDataCallback(MeterDataCallback datacallback) {
        this.datacallback = datacallback;
    }


    public byte[] getPoint_CMD(byte what) {
        // Uses the same framing with a two-byte body: command 0xC0 followed by the caller's byte.
        return new byte[]{(byte) 0xD5, (byte) 0x00, (byte) 0x02, (byte) 0xC0, what, (byte) 0x0D};
    }

}

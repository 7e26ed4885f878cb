/*
 * Holds device information decoded from a 0xB0 reply: the model name and its length, the serial
 * text and its length, the firmware number, cycle count, battery value, payload length and the BLE
 * device it came from. It implements Parcelable so it can pass between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * types, or every later field is read shifted.
 */
package com.norribex.meterboxprobes.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import com.clj.fastble.data.BleDevice;

// 封装设备信息数据
public class Class_DT72Device implements Parcelable {


    // 数据长度
    private int dataLength;
    // 设备名长度
    private int deviceLength;
    // 序列号长度
    private int serialLength;

    private String fullName;
    // 设备名
    private String deviceName;

    // 序列号
    private String serialName;
    // 设备的固件版本
    private String firmware;
    // 循环次数
    private long cycle;
    // 电池值
    private int battery;

    public Class_DT72Device(){}

    /**
     * Reads the fields in the order writeToParcel wrote them. The BleDevice class loader is passed
     * so that the nested Parcelable can be recreated.
     */
    protected Class_DT72Device(Parcel in) {
        dataLength = in.readInt();
        deviceLength = in.readInt();
        serialLength = in.readInt();
        fullName = in.readString();
        deviceName = in.readString();
        serialName = in.readString();
        firmware = in.readString();
        cycle = in.readLong();
        battery = in.readInt();
        bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract finds this static field by name to rebuild instances and to
     * create arrays of them.
     */
    public static final Creator<Class_DT72Device> CREATOR = new Creator<Class_DT72Device>() {
        @Override
        public Class_DT72Device createFromParcel(Parcel in) {
            return new Class_DT72Device(in);
        }

        @Override
        public Class_DT72Device[] newArray(int size) {
            return new Class_DT72Device[size];
        }
    };

    public int getDataLength() {
        return dataLength;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getDeviceLength() {
        return deviceLength;
    }

    public void setDeviceLength(int deviceLength) {
        this.deviceLength = deviceLength;
    }

    public int getSerialLength() {
        return serialLength;
    }

    public void setSerialLength(int serialLength) {
        this.serialLength = serialLength;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getCycle() {
        return cycle;
    }

    public void setCycle(long cycle) {
        this.cycle = cycle;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getSerialName() {
        return serialName;
    }

    public void setSerialName(String serialName) {
        this.serialName = serialName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /**
     * Although this field is declared after the accessors, it is written and read last in the
     * parcel, after battery. Declaration order does not affect the parcel layout.
     */
    private BleDevice bleDevice;


    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataLength);
        dest.writeInt(deviceLength);
        dest.writeInt(serialLength);
        dest.writeString(fullName);
        dest.writeString(deviceName);
        dest.writeString(serialName);
        dest.writeString(firmware);
        dest.writeLong(cycle);
        dest.writeInt(battery);
        // The flags are passed through to the nested BleDevice, and a null device is written and
        // read back as null.
        dest.writeParcelable(bleDevice,flags);
    }

}

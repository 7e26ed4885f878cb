/*
 * Decodes a measurement payload into parallel per-reading lists (rounded float values, display
 * strings, unit strings and hold flags), plus one SinpleData per reading. Index k in values,
 * valueList, unitList and holdList always refers to the same reading. The device, name, mode and
 * time are not in the payload and are attached afterwards through setters, as MeterDataClass does
 * with the name and device.
 */
package com.norribex.meterboxprobes.analysis;

import com.amos.union.Union;
import com.clj.fastble.data.BleDevice;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class BaseData implements Serializable {
    private BleDevice device;
    protected Union union = new Union();
    protected byte[] Data;
    protected String meterName;
    protected String mode;
    protected Date time;
    /**
     * This default is replaced in the constructor by the unsigned value of payload byte 2.
     */
    protected int meterDataSize = 3;
    protected ArrayList<SinpleData> sinpleDataArrayList;
    protected ArrayList<Float> values;
    protected ArrayList<String> valueList;// 测量值
    protected ArrayList<String> unitList; //测量单位
    protected ArrayList<Boolean> holdList;//是否hold

    public BaseData(byte[] data) {
        this.Data = data;
        sinpleDataArrayList = new ArrayList<>();
        sinpleDataArrayList.clear();
        values = new ArrayList<>();
        values.clear();
        valueList = new ArrayList<>();
        valueList.clear();
        unitList = new ArrayList<>();
        unitList.clear();
        holdList = new ArrayList<>();
        holdList.clear();
        // Each reading is a 7-byte record starting at 4+7i, so the array must be at least
        // 7·count+4 bytes long or the loop throws.
        meterDataSize = MeterTools.getShort(data[2]);
        for (int i = 0; i < meterDataSize; i++) {
            SinpleData sinpleData = new SinpleData();
            // Each record holds a 4-byte float at offset 0, the decimal-places count at offset 4
            // and the unit code at offset 6. Offset 5 is not read.
            int FuHaoValue = (MeterTools.getShort(Data[4 + (7 * i) + 4]));//几位小数
            String unit = getUnit(Data[4 + (7 * i) + 6]);//单位

            // For example, a float of 23.456 with 1 decimal place rounds to "23.5", and unit code
            // 0x22 turns the display into "23.5(℃)". The rounding still runs for the overload
            // codes below, whose results then replace it.
            String str = MeterTools.roundToDecimals(union.byteToFloat(Arrays.copyOfRange(Data, 4 + (7 * i), 4 + (7 * i) + 4)), FuHaoValue);
            float Value = Float.valueOf(str);

            String strValue = str + "(" + unit + ")";
            // A decimal count of 0xFF shows "OL" plus the unit, without parentheses, and stores 0.
            // A count of 0xFE does the same with "-OL".
            if (FuHaoValue == 0xFF) {
                strValue = "OL" + unit;
                Value = 0;
            }
            if (FuHaoValue == 0xFE) {
                strValue = "-OL" + unit;
                Value = 0;
            }


            this.values.add(Value);
            this.valueList.add(strValue);
            this.unitList.add(unit);
            // Every reading gets the same hold flag, taken from byte 0 of the payload.
            this.holdList.add(Data[0] == 0x01);
            sinpleData.setUnit(unit);
            sinpleData.setValue(Value);
            sinpleData.setValueShow(strValue);
            sinpleDataArrayList.add(sinpleData);
        }
    }

    /**
     * Floors to at most i fraction digits, so (9.999, 1) gives "9.9". The decimal separator
     * follows the default locale.
     */
    public String formatDecimal(double decimal, int i) {
        DecimalFormat df = new DecimalFormat();

        //setMaximumFractionDigits设置数字小数点后最大的位数
        df.setMaximumFractionDigits(i);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(decimal);
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    public int getMeterDataSize() {
        return meterDataSize;
    }

    public void setMeterDataSize(int meterDataSize) {
        this.meterDataSize = meterDataSize;
    }

    public void setTime(Date date) {
        this.time = date;
    }

    public Date getTime() {
        return this.time;
    }

    protected void setMeterTime() {
        this.setTime(new Date());
    }

    public String getMeterName() {
        return this.meterName;
    }

    public void setMeterName(String meterName) {
        this.meterName = meterName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public ArrayList<String> getValueList() {
        return this.valueList;
    }

    public ArrayList<Float> getValues() {
        return this.values;
    }

    public ArrayList<String> getUnitList() {
        return this.unitList;
    }

    public void setUnitList(ArrayList<String> unitList) {
        this.unitList = unitList;
    }

    public ArrayList<Boolean> getHoldList() {
        return this.holdList;
    }

    public void setHoldList(ArrayList<Boolean> holdList) {
        this.holdList = holdList;
    }

    /**
     * Prints only the display strings, for example "[23.5(℃), OL%]".
     */
    public String toString() {
        return this.valueList.toString();
    }

    /**
     * Re-parses the same byte array and copies the scalar fields. It then points values, valueList
     * and unitList at this instance's own list objects, so an edit through either object shows in
     * both. holdList and sinpleDataArrayList stay the fresh lists from the re-parse.
     */
    public BaseData Clone() {
        BaseData ret = new BaseData(Data);
        ret.meterDataSize = this.meterDataSize;
        ret.time = this.time;
        ret.meterName = this.meterName;
        ret.mode = this.mode;
        ret.valueList = this.valueList;
        ret.unitList = this.unitList;
        ret.values = this.values;
        ret.device = this.device;
        return ret;
    }


    /**
     * Code 0x00 and any code not listed give an empty string, and both 0x1E and 0x3A give "%".
     * Because this method is protected and called from the constructor, a subclass override takes
     * effect during parsing.
     */
    protected String getUnit(byte b) {
        String showUnit = "";
        switch (b) {
            case (byte) 0x00:
                break;
            case (byte) 0x1E:
                showUnit = "%";
                break;
            case (byte) 0x22:
                showUnit = "℃";
                break;
            case (byte) 0x23:
                showUnit = "℉";
                break;
            case (byte) 0x24:
                showUnit = "K";
                break;
            case (byte) 0x25:
                showUnit = "VFD";
                break;
            case (byte) 0x26:

                showUnit = "m/s";
                break;
            case (byte) 0x27:
                showUnit = "km/h";
                break;
            case (byte) 0x28:
                showUnit = "ft/min";
                break;
            case (byte) 0x29:
                showUnit = "MPH";
                break;
            case (byte) 0x2A:

                showUnit = "knots";
                break;
            case (byte) 0x2B:
                showUnit = "%RH";
                break;
            case (byte) 0x2C:
                showUnit = "dBA";
                break;
            case (byte) 0x2D:
                showUnit = "dBC";
                break;
            case (byte) 0x2E:
                showUnit = "kPa";
                break;
            case (byte) 0x2F:
                showUnit = "ms";
                break;
            case (byte) 0x30:
                showUnit = "Lux";
                break;
            case (byte) 0x31:
                showUnit = "Fc";
                break;
            case (byte) 0x32:
                showUnit = "Hpa";
                break;
            case (byte) 0x33:
                showUnit = "Pa";
                break;
            case (byte) 0x34:
                showUnit = "mbar";
                break;
            case (byte) 0x35:
                showUnit = "Torr";
                break;
            case (byte) 0x36:
                showUnit = "inHg";
                break;
            case (byte) 0x37:
                showUnit = "inH2O";
                break;
            case (byte) 0x38:
                showUnit = "mmH2O";
                break;
            case (byte) 0x39:
                showUnit = "psi";
                break;
            case (byte) 0x3A:
                showUnit = "%";
                break;
        }
        return showUnit;
    }
}

/*
 * Decodes one meter data payload into per-channel readings. The readings are kept as parallel
 * lists of display strings, float values, unit labels and hold flags, plus SinpleData objects. The
 * constructor does all the parsing from the raw bytes; callers may then attach a device, name,
 * mode and time through setters. Getters hand out the live lists, and Clone shares most of them
 * with the copy, so changes made through one object show in the other.
 */
package com.norribex.meterboxprobes.afastble;

import com.amos.union.Union;
import com.norribex.meterboxprobes.analysis.MeterTools;
import com.norribex.meterboxprobes.analysis.SinpleData;
import com.clj.fastble.data.BleDevice;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class FastBleBaseData implements Serializable {

    /**
     * The initial value is always replaced in the constructor by the channel count read from the
     * payload.
     */
    protected int meterDataSize = 3;
    protected Date time;
    protected String mode;
    protected ArrayList<String> valueList;  //浮点字符串形式
    protected ArrayList<String> unitList;
    protected ArrayList<Float> values;
    protected String meterName;
    protected ArrayList<SinpleData> sinpleDataArrayList;
    protected byte[] Data;
    protected Union union = new Union();

    private BleDevice device;
    protected ArrayList<Boolean> holdList;


    public FastBleBaseData(byte[] data) {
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

        // Byte 2 gives the declared channel count; the next two lines cap it by the payload length
        // so that no channel reads past the end.
        this.meterDataSize = data.length > 2 ? MeterTools.getShort(data[2]) : 0;
        // Each channel takes 7 bytes, and the last byte channel m reads is at 10 + 7·m, so a
        // payload of length L holds (L − 11) / 7 + 1 channels. For example, 11 bytes give 1
        // channel, 18 give 2 and 24 still give 2; under 11 bytes give 0.
        int availableSize = data.length > 10 ? (data.length - 11) / 7 + 1 : 0;
        // Example: a declared count of 3 with an 18-byte payload gives 2 channels, so every list
        // ends up with 2 entries.
        this.meterDataSize = Math.min(this.meterDataSize, availableSize);
        String andjustValue = "";
        for (int m = 0; m < this.meterDataSize; m++) {
            SinpleData sinpleData = new SinpleData();
            // Channel m uses a float at offsets 4 to 7, a precision byte at 8 and a unit code at
            // 10, all shifted by j.
            int j = m * 7;
            int Precision = MeterTools.getShort(data[8 + j]);
            String UnitType = getUnit(data[10 + j]);  //单位
            byte[] valueBytes = Arrays.copyOfRange(data, 4 + j, 8 + j);

            String currentValue = MeterTools.roundToDecimals(Union.byteToFloat(valueBytes),Precision);
            float displayValue = Float.valueOf(currentValue);
            // Normal readings show as the value followed by the unit in parentheses, for example
            // 23.5(℃).
            andjustValue = currentValue + "(" + UnitType + ")";

            // Precision 0xFF and 0xFE replace the text with OL or -OL followed by the unit,
            // without parentheses, and set the numeric value to 0.
            if (Precision == 0xFF) {
                andjustValue = "OL" + UnitType;
                displayValue = 0f;
            } else if (Precision == 0xFE) {
                andjustValue = "-OL" + UnitType;
                displayValue = 0f;
            }

            this.values.add(displayValue);
            this.valueList.add(andjustValue);
            this.unitList.add(UnitType);
            // Byte 0 of the payload is a single flag shared by every channel: 0x01 marks all of
            // them as held.
            this.holdList.add((data[0] == 0x01 ? true : false)); //是否保持

            //具体 创建对象
            sinpleData.setUnit(UnitType);
            sinpleData.setValue(Float.valueOf(displayValue));
            sinpleData.setValueShow(andjustValue);
            sinpleDataArrayList.add(sinpleData);
        }
    }

    /**
     * Formats with at most precis fraction digits, rounding toward negative infinity, without
     * grouping and in the default locale. For example, 2.789 with 2 digits gives 2.78, −2.781
     * gives −2.79 and 2.0 gives 2.
     */
    public String formatDecimal(double value, int precis) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(precis);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);

        return df.format(value);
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

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Stamps the object with the current clock time; time stays null until this or setTime is
     * called.
     */
    protected void setMeterTime() {
        setTime(new Date());
    }

    public String getMeterName() {
        return meterName;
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
        return valueList;
    }

    public ArrayList<Float> getValues() {
        return values;
    }

    public ArrayList<String> getUnitList() {
        return unitList;
    }

    public void setUnitList(ArrayList<String> unitlist) {
        this.unitList = unitlist;
    }

    public ArrayList<Boolean> getHoldList() {
        return holdList;
    }

    public void setHoldList(ArrayList<Boolean> holdlist) {
        this.holdList = holdlist;
    }

    /**
     * Prints the display strings, for example [23.5(℃), OL%RH].
     */
    public String toString() {
        return this.valueList.toString();
    }

    //浅复制，列表共享引用
    public FastBleBaseData Clone() {
        // Rebuilding from the same Data gives the copy its own holdList and SinpleData list; the
        // lines below then swap in the original's value, unit and float lists.
        FastBleBaseData metercls = new FastBleBaseData(Data);
        metercls.meterDataSize = meterDataSize;
        metercls.time = time;
        metercls.meterName = meterName;
        metercls.mode = mode;
        metercls.valueList = valueList;
        metercls.unitList = unitList;
        metercls.values = values;
        metercls.device=device;

        return metercls;
    }

    /**
     * Maps a unit code byte to its label. Codes outside the table give an empty string, and both
     * 0x3A and 0x1E give %.
     */
    protected String getUnit(byte unitByte) {
        String u = "";
        switch (unitByte) {
            case 0x22:
                u = "℃";
                break;
            case 0x23:
                u = "℉";
                break;
            case 0x24:
                u = "K";
                break;  //0x24开尔文
            case 0x25:
                u = "VFD";
                break;  //0x25:at VFD
            case 0x26:
                u = "m/s";
                break;  //0x26:at m/s
            case 0x27:
                u = "km/h";
                break;  //0x27:at km/h
            case 0x28:
                u = "ft/min";
                break;  //0x28:at ft/min
            case 0x29:
                u = "MPH";
                break;  //0x29:at MPH
            case 0x2A:
                u = "knots";
                break;  //0x2A:at knots
            case 0x2B:
                u = "%RH";
                break;  //0x2B湿度
            case 0x2C:
                u = "dBA";
                break;  //0x2C:at dBA
            case 0x2D:
                u = "dBC";
                break;  //0x2D:at dBC
            case 0x2E:
                u = "kPa";
                break;  //0x2E:at kPa
            case 0x2F:
                u = "ms";
                break;  //0x2F:at ms
            case 0x30:
                u = "Lux";
                break;  //0x30:at Lux
            case 0x31:
                u = "Fc";
                break;  //0x31:at Fc
            case 0x32:
                u = "Hpa";
                break;  //0x32:at hPa
            case 0x33:
                u = "Pa";
                break;  //0x33:at Pa
            case 0x34:
                u = "mbar";
                break;  //0x34:at mbar
            case 0x35:
                u = "Torr";
                break;  //0x35:at Torr
            case 0x36:
                u = "inHg";
                break;  //0x36:at inHg
            case 0x37:
                u = "inH2O";
                break;  //0x37:at inH2O
            case 0x38:
                u = "mmH2O";
                break;  //0x38:at mmH2O
            case 0x39:
                u = "psi";
                break;  //0x39:at psi
            case 0x3A:
                u = "%";
                break;
            case 0x1E:
                u = "%";
                break;
            default:
                u = "";
                break;
        }
        return u;
    }
}

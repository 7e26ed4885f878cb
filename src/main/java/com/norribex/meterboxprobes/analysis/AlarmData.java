/*
 * Decodes an alarm-settings reply frame into the on/off flag, the group count and one
 * AlarmSimpleData per alarm group. The constructor does all the parsing, and the accessors then
 * expose or replace the decoded state. getBytes returns the frame as it was received. If a frame
 * is three bytes or shorter, or its byte 1 is not 0xC8, it is ignored, and both the byte array and
 * the list stay null.
 */
package com.norribex.meterboxprobes.analysis;

import com.amos.union.Union;
import com.norribex.meterboxprobes.ble.BleUtil;
import com.norribex.meterboxprobes.ble.DT72Unit;
import com.tjy.Tools.log;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmData implements Serializable {
    private String TAG = getClass().getSimpleName() + "======";
    private byte[] Data;

    protected boolean openAlarm;
    protected int dataSize;
    protected int byteSize;
    private List<AlarmSimpleData> alarmSimpleDataArrays;
    public AlarmData(byte[] bts) {
        // Logs every incoming frame as hex before any check, including frames that are then
        // ignored.
        log.e(TAG + BleUtil.dec_hex(bts));
        if (bts.length > 3) {
            if (bts[1] == (byte) 0xC8) {
                Data = bts;
                byteSize = MeterTools.getShort(bts[3]);
                alarmSimpleDataArrays = new ArrayList<>();
                openAlarm = (bts[5] == (byte) 0x01);
                // Read as a signed byte, it sets the loop count directly. The frame must hold
                // dataSize full groups, because the direct indexing below throws past the array
                // end.
                dataSize = bts[6];
                // 每组报警数据占7个字节：4字节浮点值、小数位数、类型、单位
                for (int i = 0; i < dataSize; i++) {
                    // For group i, the float sits at bytes 8+7i to 11+7i, the decimal count at
                    // 12+7i, the mark byte at 13+7i and the unit code at 14+7i. For example, group
                    // 1 starts at byte 15.
                    String strValue = "" + Union.byteToFloat(Arrays.copyOfRange(Data, 6 + (i * 7) + 2, 6 + (i * 7) + 2 + 4));
                    float setValue = Union.byteToFloat(Arrays.copyOfRange(Data, 6 + (i * 7) + 2, 6 + (i * 7) + 2 + 4));
                    int count = Data[6 + (i * 7) + 6];
                    String markValue = getMark(Data[6 + (i * 7) + 7]);
                    String unit = DT72Unit.getUnit(Data[6 + (i * 7) + 8]);
                    AlarmSimpleData alarmSimpleDatas = new AlarmSimpleData(setValue, unit, strValue, count, markValue);
                    alarmSimpleDataArrays.add(alarmSimpleDatas);
                }
            }
        }
    }

    public byte[] getBytes() {
        return Data;
    }

    public void setBytes(byte[] bytes) {
        Data = bytes;
    }

    public boolean isOpenAlarm() {
        return openAlarm;
    }

    public void setOpenAlarm(boolean openAlarm) {
        this.openAlarm = openAlarm;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public List<AlarmSimpleData> getAlarmSimpleDataArrays() {
        return alarmSimpleDataArrays;
    }

    public void setAlarmSimpleDataArrays(List<AlarmSimpleData> alarmSimpleDataArrays) {
        this.alarmSimpleDataArrays = alarmSimpleDataArrays;
    }

    public String formatDecimal(double decimal, int i) {
        // Cuts to at most i fraction digits, rounding toward negative infinity: (2.678, 2) gives
        // "2.67" and (-2.671, 2) gives "-2.68". A grouping size of 0 inserts no thousands
        // separators.
        DecimalFormat df = new DecimalFormat();

        //setMaximumFractionDigits设置数字小数点后最大的位数
        df.setMaximumFractionDigits(i);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(decimal);
    }


    public String getMark(byte what) {
        return "";
    }

}

/*
 * Extracts a calibration value from a reply frame whose byte 3 is 0xCC or 0xCD. It reads the float
 * at bytes 4 to 7 and keeps both the number and its default Float text, such as "1.5". Any other
 * frame, or one of three bytes or fewer, leaves the string null and the value 0. formatDecimal
 * floors to i fraction digits.
 */
package com.norribex.meterboxprobes.analysis;

import com.amos.union.Union;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;

public class CalibrationData implements Serializable {
    protected Union union;
    protected String calibrationValueStr;//校准值的string形式
    protected float calibrationValue;//校准值数值形式


    public CalibrationData(byte[] bts) {
        if (bts.length > 3 && (bts[3] == (byte) 0xCC || bts[3] == (byte) 0xCD)) {
            union = new Union();
            byte[] values = Arrays.copyOfRange(bts, 4, 8);
            calibrationValueStr = "" + Union.byteToFloat(values);
            this.calibrationValue = Union.byteToFloat(values);
        }
    }

    public String getCalibrationValueStr() {
        return calibrationValueStr;
    }

    public float getCalibrationValue() {
        return calibrationValue;
    }

    public String formatDecimal(double decimal, int i) {
        DecimalFormat df = new DecimalFormat();

        //setMaximumFractionDigits设置数字小数点后最大的位数
        df.setMaximumFractionDigits(i);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(decimal);
    }
}

/*
 * Static helpers read big-endian integers, round and format floats, and pack a float into bytes.
 * Instance methods build the alarm-setting frame and map unit strings to unit codes, and
 * ALARMFloatToDataCMD relies on float2byte and returnDataUnit to fill its fields.
 */
package com.norribex.meterboxprobes.analysis;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MeterTools {

    public static int getint(byte[] meterData, int offset) {
        // The shift sign-extends the high byte, so the final mask is what keeps the result in 0 to
        // 65535. For example, FF 10 gives 65296.
        int H = meterData[offset] << 8;
        int L = meterData[offset + 1] & 0xff;
        return (H | L) & 0x0000FFFF;
    }

    public static int getShort(byte[] what, int offset) {
        // This signed counterpart gives -240 for FF 10, because the short cast keeps the sign bit.
        short ret = 0;
        ret = (short) (what[offset + 0] << 8);
        ret = (short) (ret | (what[offset + 1] & 0xff));
        return ret;
    }

    /**
     * Gives the same result as getint.
     */
    public static int getUnShort(byte[] what, int offset) {
        int ret = what[offset + 0] << 8;
        ret = ((ret | (what[offset + 1] & 0xff)) & 0x0000FFFF);
        return ret;
    }

    /**
     * 保留几位小数
     *
     * @param value
     * @param prec  小数位数
     * @return
     */
    public static String frontCompWithZore(float value, int prec) {
        // Pads with zeros to exactly prec digits, so (2.5f, 2) gives "2.50". The decimal separator
        // follows the default locale.
        return String.format("%." + prec + "f", value);
    }

    public static String roundToDecimals(float src, int prec) {
        // Rounds through scaling: (23.456f, 1) scales by 10, rounds 234.56 to 235 and returns
        // "23.5". The text comes from Float's own formatting, so (2.0f, 2) gives "2.0".
        float scale = (int) Math.pow(10, prec);
        return "" + Math.round(src * scale) / scale;
    }


    public String formatDecimal(double decimal, int i) {
        DecimalFormat df = new DecimalFormat();

        //setMaximumFractionDigits设置数字小数点后最大的位数
        df.setMaximumFractionDigits(i);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(decimal);
    }


    /**
     * 浮点转换为字节
     *
     * @param f
     * @return
     */
    public static byte[] float2byte(float f) {

        // 把float转换为byte[]
        int fbit = Float.floatToIntBits(f);

        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // b holds the IEEE bits most significant first, and the swap below reverses them, so
            // 1.0f (0x3F800000) comes back as 00 00 80 3F.
            b[i] = (byte) (fbit >> (24 - i * 8));
        }

        // 返回字节数组
        byte[] swap = new byte[4];

        System.arraycopy(b, 0, swap, 0, 4);
        byte temp;

        for (int i = 0; i < 2; i++) {
            temp = swap[i];
            swap[i] = swap[3 - i];
            swap[3 - i] = temp;
        }
        return swap;
    }


    public byte[] ALARMFloatToDataCMD(String floatVlaue, String unit, boolean isopen) {
        // Builds a 16-byte frame: start 0xD5, command 0xC8, length 0x0B covering bytes 4 to 14,
        // on/off flag at 5, group count 1 at 6, float at 8 to 11, decimal count 1 at 12, unit code
        // at 14, and end 0x0D. These are the offsets AlarmData reads for its first group. A
        // non-numeric floatVlaue throws NumberFormatException.
        byte[] bytes = new byte[16];
        bytes[0] = (byte) 0xD5;
        bytes[1] = (byte) 0xC8;
        bytes[2] = 0x00;
        bytes[3] = 0x0B;
        bytes[4] = 0x02;
        if (isopen) {
            bytes[5] = (byte) 0x01;
        } else {
            bytes[5] = (byte) 0x00;
        }
        bytes[6] = (byte) 0x01;
        bytes[7] = (byte) 0x01;
        float alarmFloatValue = Float.valueOf(floatVlaue);

        int returnUnit = returnDataUnit(unit);
        byte[] floatBt = float2byte(alarmFloatValue);

        bytes[8] = floatBt[0];
        bytes[9] = floatBt[1];
        bytes[10] = floatBt[2];
        bytes[11] = floatBt[3];
        bytes[12] = 0x01;
        bytes[13] = 0x00;

        bytes[14] = (byte) returnUnit;

        bytes[15] = 0xD;
        return bytes;
    }

    /**
     * 单位转换为指令中的单位码
     *
     * @param unit
     * @return
     */
    public int returnDataUnit(String unit) {
        // Matching is exact and case-sensitive, and any unlisted string keeps the default 0x1E,
        // the same code as "%". A null unit throws.
        int returnUnit = 0x1E;
        if (unit.equals("%")) {
            returnUnit = 0x1E;
        } else if (unit.equals("°C")) {
            returnUnit = 0x22;
        } else if (unit.equals("°F")) {
            returnUnit = 0x23;
        } else if (unit.equals("m/s")) {
            returnUnit = 0x26;
        } else if (unit.equals("Km/h")) {
            returnUnit = 0x27;
        } else if (unit.equals("ft/min")) {
            returnUnit = 0x28;
        } else if (unit.equals("MPH")) {
            returnUnit = 0x29;
        } else if (unit.equals("Knots")) {
            returnUnit = 0x2A;
        } else if (unit.equals("%RH")) {
            returnUnit = 0x2B;
        } else if (unit.equals("dBA")) {
            returnUnit = 0x2C;
        } else if (unit.equals("dBC")) {
            returnUnit = 0x2D;
        } else if (unit.equals("Lux")) {
            returnUnit = 0x30;
        } else if (unit.equals("Fc")) {
            returnUnit = 0x31;
        } else if (unit.equals("kPa")) {
            returnUnit = 0x2E;
        } else if (unit.equals("hPa")) {
            returnUnit = 0x32;
        } else if (unit.equals("Pa")) {
            returnUnit = 0x33;
        } else if (unit.equals("mbar")) {
            returnUnit = 0x34;
        } else if (unit.equals("Torr")) {
            returnUnit = 0x35;
        } else if (unit.equals("inHg")) {
            returnUnit = 0x36;
        } else if (unit.equals("inH2O")) {
            returnUnit = 0x37;
        } else if (unit.equals("mmH2O")) {
            returnUnit = 0x38;
        } else if (unit.equals("psi")) {
            returnUnit = 0x39;
        }
        return returnUnit;
    }

    public static int getShort(byte what) {
        // Returns the unsigned value of one byte, so (byte) 0xC8 gives 200.
        return what & 0xff;
    }

}

package com.amos.union;

/**
 * Stand-in for com.amos.union.Union (no public artifact): turns the four bytes of a meter frame
 * into a float. IEEE-754, little-endian, the order MeterTools.float2byte writes.
 */
public class Union {

    public Union() {
    }

    public static float byteToFloat(byte[] four) {
        int bits = (four[0] & 0xff) | (four[1] & 0xff) << 8 | (four[2] & 0xff) << 16 | (four[3] & 0xff) << 24;
        return Float.intBitsToFloat(bits);
    }
}

package com.norribex.meterboxprobes.base;

import com.clj.fastble.data.BleDevice;

/**
 * App-wide constants and a few mutable switches. The meter's GATT service has one characteristic
 * that both notifies and takes writes; the UUIDs are lower case, as getUuid().toString() gives them.
 */
public class AppConfig {
    public static final String UUID_Main_Service = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_Main_Service_Characteristic_Notify = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_Main_Service_Characteristic_Write = "0000ffe1-0000-1000-8000-00805f9b34fb";

    public static final String R16Name = "R16";
    public static final String R1600Name = "R1600";
    public static final String R1605Name = "R1605";
    public static final String R1610Name = "R1610";
    public static final String R1620Name = "R1620";
    public static final String R1630Name = "R1630";
    public static final String R1640Name = "R1640";
    public static final String R1650Name = "R1650";
    public static final String R1660Name = "R1660";
    public static final String R1670Name = "R1670";
    public static final String R1675Name = "R1675";

    // r16: the meter last chosen for its info screen is an R16 model; while set, raw meter replies
    // are broadcast.
    public static boolean r16 = false;
    // test: developer test screen and reading broadcasts; test2: modes 5-9.
    public static boolean test = false;
    public static boolean test2 = false;
    public static BleDevice currentFastBleBleDevice;
}

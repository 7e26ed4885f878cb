/*
 * Maps a unit code byte to its display string, returning an empty string for codes it does not
 * name.
 */
package com.norribex.meterboxprobes.ble;

public class DT72Unit {


    public static String getUnit(byte unit){
        // Stays empty for any code without a case, such as 0x21 or 0x34.
        String s = "";
        switch (unit){
            case 0x2A:
                s = "knots";
                break;
            case 0x2B:
                s = "%RH";
                break;
            case 0x2C:
                s = "dBA";
                break;
            case 0x2D:
                s = "dBC";
                break;
            // 0x2E, 0x2F, 0x32 and 0x33 have cases but set no text, so they also return an empty
            // string.
            case 0x2E:
                break;
            case 0x2F:
                break;
            case 0x30:
                s = "Lux";
                break;
            case 0x31:
                s = "Fc";
                break;
            case 0x32:
                break;
            case 0x33:
                break;

            // Codes 0x22 to 0x29 cover temperature units, VFD and speed units.
            case 0x22:
                s = "℃";
                break;
            case 0x23:
                s = "F";
                break;
            case 0x24:
                s = "K";
                break;
            case 0x25:
                s = "VFD";
                break;
            case 0x26:
                s = "m/s";
                break;
            case 0x27:
                s = "km/h";
                break;
            case 0x28:
                s = "ft/min";
                break;
            case 0x29:
                s = "MPH";
                break;
        }

        return s;
    }
}

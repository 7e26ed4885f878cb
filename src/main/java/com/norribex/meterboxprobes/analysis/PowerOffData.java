package com.norribex.meterboxprobes.analysis;

import com.amos.union.Union;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Auto-off time read from the meter: reply D5 00 05 A2 f0 f1 f2 f3 0D, seconds as a
 * little-endian float at bytes 4..7. Other frames leave the text null.
 */
public class PowerOffData implements Serializable {
    protected String powerOffValueStr;

    public PowerOffData(byte[] bts) {
        if (bts.length > 3 && bts[3] == (byte) 0xA2) {
            // Whole seconds, digits only: the info screen edits and parses it as a long.
            powerOffValueStr = "" + Math.round(Union.byteToFloat(Arrays.copyOfRange(bts, 4, 8)));
        }
    }

    public String getPowerOffValueStr() {
        return powerOffValueStr;
    }
}

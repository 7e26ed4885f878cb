/*
 * Checks that an auto-off reply decodes to a whole number of seconds. A value encoded with
 * `MeterTools.float2byte` into the four payload bytes must decode to the same seconds;
 * `Long.parseLong` rejects any decimal part.
 */
package com.norribex.meterboxprobes.analysis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerOffDataTest {

    @Test
    public void autoOffReplyGivesWholeSeconds() {
        byte[] reply = {(byte) 0xD5, 0x00, 0x05, (byte) 0xA2, 0x00, 0x00, 0x16, 0x44, 0x0D};
        assertEquals("600", new PowerOffData(reply).getPowerOffValueStr());
        // What the info screen writes back (MeterTools.float2byte) reads as the same seconds.
        byte[] f = MeterTools.float2byte(1800f);
        byte[] written = {(byte) 0xD5, 0x00, 0x05, (byte) 0xA2, f[0], f[1], f[2], f[3], 0x0D};
        assertEquals(1800L, Long.parseLong(new PowerOffData(written).getPowerOffValueStr()));
    }
}

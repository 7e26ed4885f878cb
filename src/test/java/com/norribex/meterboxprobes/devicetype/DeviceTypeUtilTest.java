/*
 * Maps meter names to a DeviceType. The names tested take three forms: a model with a serial
 * suffix, a bare model number, and a differently formatted name. Unknown names and null both map
 * to None.
 */
package com.norribex.meterboxprobes.devicetype;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypeUtilTest {

    @Test
    public void fullNamesAndModelsGiveTheirType() {
        assertEquals(DeviceType.DT72A, DeviceTypeUtil.getDeviceType("R1600-0042"));
        assertEquals(DeviceType.DT72H, DeviceTypeUtil.getDeviceType("R1605-0007"));
        assertEquals(DeviceType.DT72MC, DeviceTypeUtil.getDeviceType("R1675-1000"));
        assertEquals(DeviceType.DT72I, DeviceTypeUtil.getDeviceType("R1660"));
        assertEquals(DeviceType.DT72MR, DeviceTypeUtil.getDeviceType("R1670"));
        assertEquals(DeviceType.DT72A, DeviceTypeUtil.getDeviceType("HWA 20BT"));
        // None's token "0" never matches; unknown and null names are None.
        assertEquals(DeviceType.None, DeviceTypeUtil.getDeviceType("X100-0000"));
        assertEquals(DeviceType.None, DeviceTypeUtil.getDeviceType(null));
    }
}

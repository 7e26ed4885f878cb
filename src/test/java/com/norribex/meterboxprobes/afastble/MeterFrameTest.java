/*
 * Feeds raw notification bytes through the same chain the main screen wires up: the reassembler
 * joins chunks into whole frames, and the decoder turns each frame into a reading. The tests check
 * that one whole frame gives one reading, that a frame split over two calls gives nothing until it
 * is complete, and that bytes after a frame do not spoil it. A second reassembler class gets the
 * same chunk to show that both emit the same single frame.
 */
package com.norribex.meterboxprobes.afastble;

import static org.junit.Assert.assertEquals;

import com.clj.fastble.data.BleDevice;
import com.norribex.meterboxprobes.analysis.AlarmData;
import com.norribex.meterboxprobes.analysis.CalibrationData;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.ble.DT72AllBLE_Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Notifications of a meter through the reassembler and the decoder, as the main screen joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterFrameTest {
    /**
     * A fixed device whose identity the decoder callback checks, so a reading attributed to any
     * other device fails the test.
     */
    private final BleDevice device = new BleDevice(null, -50);
    private final List<FastBleBaseData> readings = new ArrayList<>();
    private FastBleDT72AllBLE_Unit unit;

    @Before
    public void setUp() {
        // Only the device-aware `onMeterData` collects readings; every other callback is left
        // empty.
        final FastMeterDataClass meterdata = new FastMeterDataClass();
        meterdata.setOnDataCallback(new FastBleMeterDataCallback() {
            public void onMeterData(BleDevice d, FastBleBaseData data) {
                assertEquals(device, d);
                readings.add(data);
            }
            public void onMeterData(FastBleBaseData data) {}
            public void onMeterCalibrationData(CalibrationData data) {}
            public void onMeterR1675AlarmData(AlarmData data) {}
            public void onMeterName(String name) {}
            public void onMeterByte(byte[] data) {}
            public void onMeterName(BleDevice d, String name, Class_DT72Device meterDevice, byte[] data) {}
            public void onMeterName(BleDevice d, String name) {}
        });
        unit = new FastBleDT72AllBLE_Unit();
        unit.setBluetoothDataCallback(new FastBleDT72AllBLE_Unit.FastBleBluetoothDataCallback() {
            public void onChangeBytes(BleDevice d, byte[] frame) {
                // Each completed frame goes straight into the decoder with its device, the join
                // that happens on the main screen.
                meterdata.LoadData(d, frame);
            }
            public void onChangeBytes(byte[] frame) {}
        });
    }

    @Test
    public void wholeFrameGivesOneReading() {
        unit.AddBytes(device, bytes(0xD5, 0xB1, 0x00, 0x0B, 0x00, 0x00, 0x01, 0x00,
                0x00, 0x00, 0xBC, 0x41, 0x01, 0x00, 0x22, 0x0D));

        assertEquals(1, readings.size());
        FastBleBaseData data = readings.get(0);
        assertEquals(Arrays.asList(23.5f), data.getValues());
        assertEquals(Arrays.asList("23.5(℃)"), data.getValueList());
        assertEquals(Arrays.asList("℃"), data.getUnitList());
        assertEquals(Arrays.asList(false), data.getHoldList());
    }

    @Test
    public void frameSplitOverTwoNotificationsGivesTwoChannels() {
        // Hold on; channel 1: 1.2345 with 2 decimals in m/s; channel 2: over range in %RH.
        byte[] frame = bytes(0xD5, 0xB1, 0x00, 0x12, 0x01, 0x00, 0x02, 0x00,
                0x19, 0x04, 0x9E, 0x3F, 0x02, 0x00, 0x26,
                0x00, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x2B, 0x0D);
        unit.AddBytes(device, Arrays.copyOfRange(frame, 0, 20));
        // The first 20 bytes are not a whole frame, so nothing may be decoded yet.
        assertEquals(0, readings.size());
        unit.AddBytes(device, Arrays.copyOfRange(frame, 20, 23));

        assertEquals(1, readings.size());
        FastBleBaseData data = readings.get(0);
        assertEquals(Arrays.asList("1.23(m/s)", "OL%RH"), data.getValueList());
        assertEquals(Arrays.asList(1.23f, 0f), data.getValues());
        assertEquals(Arrays.asList("m/s", "%RH"), data.getUnitList());
        assertEquals(Arrays.asList(true, true), data.getHoldList());

        // The next frame on the same device is read from a clean buffer.
        unit.AddBytes(device, bytes(0xD5, 0xB1, 0x00, 0x0B, 0x00, 0x00, 0x01, 0x00,
                0x00, 0x00, 0xBC, 0x41, 0xFE, 0x00, 0x22, 0x0D));
        assertEquals(2, readings.size());
        assertEquals(Arrays.asList("-OL℃"), readings.get(1).getValueList());
    }

    @Test
    public void startOfTheNextFrameAfterAFrameLeavesBothReassemblersWhole() {
        // 16 bytes of a whole frame followed by the first 3 bytes of another.
        byte[] chunk = bytes(0xD5, 0xB1, 0x00, 0x0B, 0x00, 0x00, 0x01, 0x00,
                0x00, 0x00, 0xBC, 0x41, 0x01, 0x00, 0x22, 0x0D, 0xD5, 0xB1, 0x00);
        unit.AddBytes(device, chunk);
        assertEquals(1, readings.size());
        assertEquals(Arrays.asList("23.5(℃)"), readings.get(0).getValueList());

        final List<byte[]> frames = new ArrayList<>();
        DT72AllBLE_Unit other = new DT72AllBLE_Unit();
        other.setBluetoothDataCallback(new DT72AllBLE_Unit.BluetoothDataCallback() {
            public void onChangeBytes(BleDevice d, byte[] frame) {
                frames.add(frame);
            }
            public void onChangeBytes(byte[] frame) {}
        });
        other.AddBytes(device, chunk);
        // This reassembler must also emit exactly one frame, 16 bytes long, with the trailing
        // bytes kept out of it.
        assertEquals(1, frames.size());
        assertEquals(16, frames.get(0).length);
    }

    /**
     * Narrows each int to a byte so bytes above 0x7F can be written without casts; 0xD5 becomes
     * -43.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}

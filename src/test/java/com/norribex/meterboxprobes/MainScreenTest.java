package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cem.com.reedprobes.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String REQUEST = "D50001B10D";
    private ActivityController<MainActivityFastBle> controller;
    private MainActivityFastBle activity;

    @Before
    public void start() {
        PlayedMeter.hostReady();
        controller = Robolectric.buildActivity(MainActivityFastBle.class).setup();
        activity = controller.get();
        PlayedMeter.idle(100);
    }

    /** Closing the screen releases the Bluetooth layer, a singleton that outlives a test. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private PlayedMeter connect(String name, String mac) {
        activity.findViewById(R.id.device_search).performClick();
        PlayedMeter meter = new PlayedMeter(name, mac);
        meter.advertise();
        PlayedMeter.idle(600);
        meter.accept();
        return meter;
    }

    @Test
    public void foundMeterIsConnectedAndAskedForDataUntilItAnswers() {
        PlayedMeter meter = connect("R1620-0042", "00:11:22:33:44:55");
        List<String> writes = meter.run(4500);
        assertTrue(BleManager.getInstance().isConnected(BleManager.getInstance().getAllConnectedDevice().get(0)));
        assertEquals("0100", writes.get(0));
        assertTrue(writes.size() >= 3);
        assertEquals(Collections.nCopies(writes.size() - 1, REQUEST), writes.subList(1, writes.size()));

        meter.send(PlayedMeter.reading(false, new float[]{23.5f}, new int[]{1}, new int[]{0x22}));
        meter.run(600);
        assertEquals(Collections.emptyList(), meter.run(4000));
    }

    @Test
    public void readingShowsInModeOneWholeOrSplit() {
        PlayedMeter meter = connect("R1620-0042", "00:11:22:33:44:55");
        meter.run(2500);
        meter.send(PlayedMeter.reading(false, new float[]{23.5f}, new int[]{1}, new int[]{0x22}));
        assertEquals(Arrays.asList("R1620-0042 23.5(℃)"), PlayedMeter.rows(activity.getWindow().getDecorView()));

        byte[] split = PlayedMeter.reading(true, new float[]{99999f}, new int[]{0xFF}, new int[]{0x2B});
        meter.send(Arrays.copyOfRange(split, 0, 10), Arrays.copyOfRange(split, 10, split.length));
        assertEquals(Arrays.asList("R1620-0042 OL%RH HOLD"), PlayedMeter.rows(activity.getWindow().getDecorView()));
    }
}

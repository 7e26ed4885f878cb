/*
 * Checks that DeviceListPopWindow edits the caller's own name and MAC lists in place and keeps
 * them in step. Each added meter goes to the front, so the preset Close row stays last, and
 * removal matches a row by name and MAC together.
 */
package com.norribex.meterboxprobes.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceListPopWindowTest {

    @Test
    public void metersGoOnTopAndLeaveInStepWithTheCloseRowLast() {
        ArrayList<String> names = new ArrayList<>(Arrays.asList("Close"));
        ArrayList<String> macs = new ArrayList<>(Arrays.asList(""));
        DeviceListPopWindow pop = new DeviceListPopWindow(Robolectric.buildActivity(Activity.class).setup().get());
        pop.setDeviceList(names, macs);

        pop.updateDeviceList("R1600-0001", "AA");
        pop.updateDeviceList("R1600-0001", "BB");
        pop.updateDeviceList("R1605-0002", "CC");
        // AA, BB and CC are added in turn, each at index 0, so the newest comes first: CC, BB, AA,
        // then Close.
        assertEquals(Arrays.asList("R1605-0002", "R1600-0001", "R1600-0001", "Close"), names);
        assertEquals(Arrays.asList("CC", "BB", "AA", ""), macs);

        // Two meters of the same name: the MAC picks the row.
        pop.updateRemoveDevice("R1600-0001", "AA");
        pop.updateRemoveDevice("R1605-0002", "CC");
        assertEquals(Arrays.asList("R1600-0001", "Close"), names);
        assertEquals(Arrays.asList("BB", ""), macs);
    }
}

/*
 * Shows the BLE search dialog on a bare activity, adds two found meters, and checks that the list
 * shows both and that a tap delivers the tapped meter. Only `BleDeviceSelect` records anything;
 * the other callbacks are empty, so any call to them is ignored.
 */
package com.norribex.meterboxprobes.afastble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.norribex.meterboxprobes.listener.OnBleSelectDeviceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cem.com.reedprobes.R;

@RunWith(RobolectricTestRunner.class)
public class BLESerchDeviceDialogTest {

    @Test
    public void foundMetersAreListedAndATapSelectsTheOneShown() {
        BLESerchDeviceDialog dialog = new BLESerchDeviceDialog(Robolectric.buildActivity(Activity.class).setup().get());
        final List<BleDevice> selected = new ArrayList<>();
        dialog.setOnBleSelectDeviceCallback(new OnBleSelectDeviceCallback() {
            public void SearchState(boolean searchState) {}
            public void DialogClose() {}
            public void onConnect(BleDevice bleDevice) {}
            public void onDisConnect(BleDevice bleDevice) {}
            public void onDetail(BleDevice bleDevice) {}
            public void BleDeviceSelect(BleDevice bleDevice) {
                selected.add(bleDevice);
            }
        });
        dialog.show();
        BleDevice first = meter("R1620-0042", "00:11:22:33:44:55");
        BleDevice second = meter("R1650-0007", "00:11:22:33:44:66");
        dialog.addDevice(first);
        dialog.addDevice(second);

        ListView list = dialog.findViewById(R.id.ble_searchListview);
        // The adapter must hold one row per added device, in the order added.
        assertEquals(2, list.getAdapter().getCount());
        // Creates the row views so `getChildAt(1)` exists; without this the list has no children.
        shadowOf(list).populateItems();
        assertEquals("R1650-0007", ((TextView) list.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());
        shadowOf(list).performItemClick(1);
        // Exactly the second meter, and nothing else, must reach the callback.
        assertEquals(Arrays.asList(second), selected);
    }

    private static BleDevice meter(String name, String mac) {
        // A shadow device with a fixed MAC and name stands in for a real scan result; -50 is its
        // signal strength.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return new BleDevice(device, -50);
    }
}

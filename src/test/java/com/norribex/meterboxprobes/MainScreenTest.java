/*
 * Checks the main screen against simulated meters (PlayedMeter) that advertise, accept a
 * connection, send readings and drop. The tests cover the search dialog and the connect-and-poll
 * exchange. They also cover the scan rule set after a permission grant, how readings appear in
 * each left-drawer mode, and the reset when the last meter disconnects. Rows are read from the
 * whole window, so they come from whichever mode's view is showing.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.hjq.permissions.XXPermissions;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.view.SearchDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cem.com.reedprobes.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MeterScreenCase {
    /**
     * The write the app repeats until a meter answers; the first test expects every write after
     * the first to equal it.
     */
    private static final String REQUEST = "D50001B10D";

    /** Picks a mode in the left drawer, as the toolbar's menu button opens it. */
    private void mode(int position) {
        main.findViewById(R.id.toolbar_left_view).performClick();
        ListView list = main.findViewById(R.id.main_left_listview);
        // getView builds a row for the click; position indexes leftArray, as the title check after
        // the 400 ms idle shows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        PlayedMeter.idle(400);
        assertEquals(main.getResources().getStringArray(R.array.leftArray)[position],
                ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    private List<String> rows() {
        return PlayedMeter.rows(main.getWindow().getDecorView());
    }

    /**
     * Builds a one-value reading with the first flag false; tests that pass true expect HOLD in
     * the row or use that meter as a held source.
     */
    private static byte[] reading(float value, int decimals, int unit) {
        return PlayedMeter.reading(false, new float[]{value}, new int[]{decimals}, new int[]{unit});
    }

    @Test
    public void foundMeterIsConnectedAndAskedForDataUntilItAnswers() {
        main.findViewById(R.id.device_search).performClick();
        PlayedMeter meter = new PlayedMeter("R1620-0042", "00:11:22:33:44:55");
        meter.advertise();
        SearchDialogFragment search = (SearchDialogFragment) main.getSupportFragmentManager().findFragmentByTag("SearchDialog");
        assertEquals(1, ((ListView) search.getView().findViewById(R.id.ble_searchListview)).getAdapter().getCount());
        // A 600 ms pause before the meter accepts the connection.
        PlayedMeter.idle(600);
        meter.accept();
        // Over 4500 ms the app writes "0100" first, then repeats REQUEST at least twice while no
        // reading has arrived.
        List<String> writes = meter.run(4500);
        assertTrue(BleManager.getInstance().isConnected(BleManager.getInstance().getAllConnectedDevice().get(0)));
        assertEquals("0100", writes.get(0));
        assertTrue(writes.size() >= 3);
        // nCopies(size - 1) compares every write after the first.
        assertEquals(Collections.nCopies(writes.size() - 1, REQUEST), writes.subList(1, writes.size()));

        meter.send(PlayedMeter.reading(false, new float[]{23.5f}, new int[]{1}, new int[]{0x22}));
        meter.run(600);
        // After the reading is handled in the 600 ms run, a further 4000 ms must bring no writes,
        // so polling stops once the meter answers.
        assertEquals(Collections.emptyList(), meter.run(4000));

        // Stopping the search (the spinning icon) ends the scan; the dialog says so.
        search.getView().findViewById(R.id.ble_search_refresh).performClick();
        PlayedMeter.idle(10);
        assertEquals(main.getString(R.string.ble_searchOver), ((TextView) search.getView().findViewById(R.id.ble_infoTitle)).getText().toString());
    }

    @Test
    public void scanRuleIsSetOnceThePermissionsAreGranted() {
        // The screen from @Before is destroyed and the scan rule reset to defaults, so the listing
        // below shows only a rule set by the restarted screen.
        controller.pause().stop().destroy();
        BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder().build());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        controller = Robolectric.buildActivity(MainActivityFastBle.class).setup();
        main = controller.get();
        PlayedMeter.idle(100);
        // XXPermissions tags its request fragment with that class's name; the grant is delivered
        // to it directly with request code 1.
        Fragment request = main.getFragmentManager().findFragmentByTag(XXPermissions.RequestFragment.class.getName());
        PlayedMeter.hostReady();
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_SCAN},
                new int[]{PackageManager.PERMISSION_GRANTED});

        main.findViewById(R.id.device_search).performClick();
        new PlayedMeter("R1620-0042", "00:11:22:33:44:55").advertise();
        new PlayedMeter("Headset-12", "00:11:22:33:44:99").advertise();
        SearchDialogFragment search = (SearchDialogFragment) main.getSupportFragmentManager().findFragmentByTag("SearchDialog");
        // Of two advertisers only the meter is listed, not the headset.
        assertEquals(1, ((ListView) search.getView().findViewById(R.id.ble_searchListview)).getAdapter().getCount());
    }

    @Test
    public void readingShowsInModeOneWholeOrSplit() {
        PlayedMeter meter = connect("R1620-0042", "00:11:22:33:44:55");
        meter.send(reading(23.5f, 1, 0x22));
        assertEquals(Arrays.asList("R1620-0042 23.5(℃)"), rows());

        // A held reading; the expected row shows OL with HOLD.
        byte[] split = PlayedMeter.reading(true, new float[]{99999f}, new int[]{0xFF}, new int[]{0x2B});
        // The packet is sent in two pieces split at byte 10 and must show the same row as a whole
        // packet would.
        meter.send(Arrays.copyOfRange(split, 0, 10), Arrays.copyOfRange(split, 10, split.length));
        assertEquals(Arrays.asList("R1620-0042 OL%RH HOLD"), rows());
    }

    @Test
    public void flowModeShowsTheComputedFlow() {
        // Flows below are expected with the coefficient at 0.5: 2.0 m/s gives 3600 m³/h and 3.0
        // m/s gives 5400, 1800 per m/s.
        MeterBoxPorConfig.getInstance().setCoefficient(0.5f);
        PlayedMeter meter = new PlayedMeter("R1600-0007", "00:11:22:33:44:07");
        PlayedMeter second = new PlayedMeter("R1600-0008", "00:11:22:33:44:08");
        PlayedMeter holding = new PlayedMeter("R1620-0042", "00:11:22:33:44:55");
        PlayedMeter.connect(main, meter, second, holding);
        holding.send(PlayedMeter.reading(true, new float[]{23.5f}, new int[]{1}, new int[]{0x22}));
        mode(1);
        meter.send(reading(2.0f, 1, 0x26));
        assertEquals(Arrays.asList("R1600-0007 2.0(m/s)", "R1600-0007 3600(m³/h)"), rows());

        // Two flow meters: each speed under its own name, the flow of the one that sent last.
        second.send(reading(3.0f, 1, 0x26));
        List<String> rows = rows();
        // containsAll because the order of the two speed rows is not fixed; the flow row comes
        // third.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("R1600-0007 2.0(m/s)", "R1600-0008 3.0(m/s)")));
        assertEquals("R1600-0008 5400(m³/h)", rows.get(2));
        View two = main.getSupportFragmentManager().findFragmentByTag("LeftTwoFragment").getView();
        // The header row of the two-meter table has four cells.
        assertEquals(4, Screens.table(two.findViewById(R.id.scrollable_panel)).get(0).size());
    }

    @Test
    public void eachModeShowsItsOwnMeters() {
        PlayedMeter r1660 = new PlayedMeter("R1660-0001", "00:11:22:33:44:01");
        PlayedMeter r1670 = new PlayedMeter("R1670-0002", "00:11:22:33:44:02");
        PlayedMeter.connect(main, r1660, r1670);
        r1660.send(reading(12.5f, 1, 0x2E));
        r1670.send(reading(18.0f, 0, 0x1E));
        assertEquals(2, rows().size());

        // Mode 2 lists only the R1660 meter and mode 3 only the R1670, with the wood label.
        mode(2);
        r1660.send(reading(12.5f, 1, 0x2E));
        r1670.send(reading(18.0f, 0, 0x1E));
        assertEquals(Arrays.asList("R1660-0001 12.5(kPa)"), rows());

        mode(3);
        r1660.send(reading(12.5f, 1, 0x2E));
        r1670.send(reading(18.0f, 0, 0x1E));
        assertEquals(Arrays.asList("R1670-0002 18.0(%) " + main.getString(R.string.mode_wood)), rows());

        mode(0);
        // Only one meter sends, yet two rows are expected, so mode 0 lists both connected meters
        // again.
        r1670.send(reading(18.0f, 0, 0x1E));
        assertEquals(2, rows().size());
    }

    @Test
    public void disconnectEmptiesTheListAndResetsTheScreen() {
        PlayedMeter meter = new PlayedMeter("R1620-0042", "00:11:22:33:44:55");
        PlayedMeter holding = new PlayedMeter("R1620-0043", "00:11:22:33:44:56");
        PlayedMeter.connect(main, meter, holding);
        holding.send(PlayedMeter.reading(true, new float[]{20.0f}, new int[]{1}, new int[]{0x22}));
        // The held meter drops first; the row and the device label then show only the remaining
        // meter.
        holding.drop();
        meter.send(reading(23.5f, 1, 0x22));
        assertEquals(Arrays.asList("R1620-0042 23.5(℃)"), rows());
        TextView deviceList = main.findViewById(R.id.device_list_tv);
        assertEquals("R1620-0042", deviceList.getText().toString());

        // When the last meter drops, the label reverts to the device_list text, the rows clear and
        // BleManager reports no connection.
        meter.drop();
        assertEquals(main.getString(R.string.device_list), deviceList.getText().toString());
        assertEquals(Collections.emptyList(), rows());
        assertTrue(BleManager.getInstance().getAllConnectedDevice().isEmpty());
    }
}

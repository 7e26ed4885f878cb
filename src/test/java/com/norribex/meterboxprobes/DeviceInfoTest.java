/*
 * Robolectric screen tests for the pages of a single meter. Each test connects a played meter to
 * the main screen and opens a page. It then compares the command lists that meter.run returns and
 * the texts the page shows after the meter's replies. resetFlags sets the static flags that some
 * tests change back after each test.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.norribex.meterboxprobes.base.AppConfig;
import com.norribex.meterboxprobes.ble.BleUtil;
import com.norribex.meterboxprobes.rightfragment.CalibrationActivity;
import com.norribex.meterboxprobes.rightfragment.FastDeviceInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cem.com.reedprobes.R;

public class DeviceInfoTest extends ScreenCase {
    /**
     * One reading frame, used to get a meter onto the main screen before its page is opened.
     */
    private static final byte[] READING = PlayedMeter.reading(false, new float[]{23.5f}, new int[]{1}, new int[]{0x22});

    @After
    public void resetFlags() {
        // Static flags outlive a test, so they go back to their defaults before the next one.
        AppConfig.r16 = false;
        AppConfig.test = false;
        AppConfig.currentFastBleBleDevice = null;
    }

    /** Info replies D5 B0 00 LEN: name length, name, firmware, cycle (big-endian), battery, serial length, serial. */
    private static final String INFO_R1675 = "D5B0001105" + "5231363735" + "03" + "0000020A" + "57" + "04" + "30303432" + "0D";
    private static final String INFO_R1650 = "D5B0001105" + "5231363530" + "02" + "00000064" + "32" + "04" + "30303037" + "0D";
    /** Alarm settings D5 C8 00 0B 02, on, one entry: float, decimals, mark, unit. */
    private static final String ALARM_ON_35 = "D5C8000B02010101" + "00000C42" + "01002B0D";

    /** Connects the meter, taps it in the main screen's meter list and opens its details. */
    private FastDeviceInfoActivity details(MainActivityFastBle main, PlayedMeter meter) {
        meter.send(READING);
        main.findViewById(R.id.device_list_tv).performClick();
        // The meter list opens as a popup window, and the test taps the first row of the latest
        // popup's list.
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return next(main, FastDeviceInfoActivity.class);
    }

    @Test
    public void detailsOfAMeterAreAskedForShownAndSet() {
        MainActivityFastBle main = main();
        PlayedMeter meter = connect(main, "R1675-0042", "00:11:22:33:44:55");
        FastDeviceInfoActivity screen = details(main, meter);
        // With no reply yet, the page repeats the info request at least three times and also sends
        // the second query.
        List<String> asked = meter.run(4600);
        assertTrue(Collections.frequency(asked, "D50001B00D") >= 3);
        assertTrue(asked.contains("D50001A20D"));
        meter.send(BleUtil.hex_dec(INFO_R1675), BleUtil.hex_dec("D50005A2000016440D"));
        // Once both replies are in, a further 3 s brings no command, and the latest dialog is
        // closed.
        assertEquals(Collections.emptyList(), meter.run(3000));
        assertFalse(dialog().isShowing());
        // The six fields come from the two replies just sent.
        assertEquals(Arrays.asList("R1675", "0042", "87%", "V3", "522(ms)", "600  S"), Arrays.asList(text(screen, R.id.device_info_name),
                text(screen, R.id.device_info_serial), text(screen, R.id.device_info_battery), text(screen, R.id.device_info_firmware),
                text(screen, R.id.device_info_cycle), text(screen, R.id.device_info_poweroff)));

        // Two entries are tried in turn: 30 is refused with a toast and sends nothing, while 120
        // sends one command, so the run shows only that one.
        for (String seconds : new String[]{"30", "120"}) {
            screen.findViewById(R.id.device_autooff).performClick();
            ((EditText) dialog().findViewById(R.id.edittxt_result)).setText(seconds);
            dialog().findViewById(R.id.btn_pos).performClick();
        }
        assertEquals(Arrays.asList("D50005A30000F0420D"), meter.run(500));
        assertEquals("The time must be at least 60 s", ShadowToast.getTextOfLatestToast());
        // The page shows the new time only once the meter acknowledges the command.
        meter.send(BleUtil.hex_dec("D5A30D"));
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        assertEquals("120  S", text(screen, R.id.device_info_poweroff));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.device_info_settings).getVisibility());
        screen.findViewById(R.id.device_info_settings).performClick();
        Dialog alarm = dialog();
        CompoundButton on = alarm.findViewById(R.id.setting_switch);
        EditText value = alarm.findViewById(R.id.edittxt_result);
        // Opening the alarm dialog sends one query, and ALARM_ON_35 answers it with the alarm on
        // at 35.0.
        assertEquals(Arrays.asList("D50002C8010D"), meter.run(2000));
        meter.send(BleUtil.hex_dec(ALARM_ON_35));
        assertTrue(on.isChecked());
        assertEquals("35.0", value.getText().toString());
        on.setChecked(false);
        value.setText("40");
        alarm.findViewById(R.id.btn_set).performClick();
        // The latest dialog stays up after set until the meter's reply arrives.
        assertEquals(Arrays.asList("D5C8000B020001000000204201002B0D"), meter.run(300));
        assertTrue(dialog().isShowing());
        meter.send(BleUtil.hex_dec("D5C8000B020001010000204201002B0D"));
        assertFalse(dialog().isShowing());
        // The two lower buttons send the same command, with 01 and 00 as the last data byte.
        alarm.findViewById(R.id.btn_neg).performClick();
        assertEquals(Arrays.asList("D50002C9010D"), meter.run(300));
        alarm.findViewById(R.id.btn_pos).performClick();
        assertEquals(Arrays.asList("D50002C9000D"), meter.run(300));
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(23);
        // The seek bar at 23 and the sheet choice from choose_tantou together decide the single
        // command that write_calibration sends.
        screen.findViewById(R.id.choose_tantou).performClick();
        sheet(2);
        screen.findViewById(R.id.write_calibration).performClick();
        assertEquals(Arrays.asList("D50005CE333313400D"), meter.run(300));
        // back() leaves the page so that the second meter can be opened from the main screen.
        back();

        PlayedMeter other = connect(main, "R1650-0007", "00:11:22:33:44:66");
        screen = details(main, other);
        other.send(BleUtil.hex_dec(INFO_R1650));
        // The page of the R1650 shows a clear button, and tapping it sends D50001CF0D.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clear).getVisibility());
        screen.findViewById(R.id.clear).performClick();
        assertTrue(other.run(300).contains("D50001CF0D"));
        // Losing the meter's connection finishes its page.
        other.drop();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void calibrationSendsThePointToTheChosenMeterAndShowsItsValues() {
        MainActivityFastBle main = main();
        PlayedMeter meter = connect(main, "R1620-0042", "00:11:22:33:44:55");
        meter.send(READING);
        // The calibration page is started straight from an intent, not through the main screen's
        // menus.
        CalibrationActivity calibration = start(CalibrationActivity.class, new Intent(main, CalibrationActivity.class));
        calibration.findViewById(R.id.calibration_text2).performClick();
        sheet(1);
        assertEquals("R1620-0042", text(calibration, R.id.calibration_text1));
        calibration.findViewById(R.id.calibration_text3).performClick();
        // Choosing 5 from the point sheet labels the page "Point 5", and the start command then
        // ends in 05.
        sheet(5);
        assertEquals("Point 5", text(calibration, R.id.calibration_text3));
        calibration.findViewById(R.id.calibration_text5).performClick();
        assertTrue(meter.run(700).contains("D50002C0050D"));
        meter.send(PlayedMeter.reading(false, new float[]{24.5f, 51f}, new int[]{1, 0}, new int[]{0x22, 0x2B}));
        // Each channel of a reading becomes number=value(unit) followed by a comma, the last one
        // included.
        assertEquals("1=24.5(℃),2=51.0(%RH),", text(calibration, R.id.calibration_text4));
    }

    @Test
    public void developerScreenShowsReadingsAndRawReplies() {
        // The developer entry on the toolbar depends on AppConfig.test, which resetFlags clears
        // afterwards.
        AppConfig.test = true;
        MainActivityFastBle main = main();
        PlayedMeter meter = connect(main, "R1675-0042", "00:11:22:33:44:55");
        main.findViewById(R.id.toolbar_right_view).performClick();
        TestActivity test = next(main, TestActivity.class);
        meter.send(READING);
        assertEquals("[23.5(℃)]", text(test, R.id.textView));
        meter.send(BleUtil.hex_dec(ALARM_ON_35));
        // A raw reply that is not a reading shows on the page as its upper-case hex.
        assertEquals(ALARM_ON_35, text(test, R.id.valuetv));

        ((EditText) test.findViewById(R.id.name)).setText("R1675-00042");
        test.findViewById(R.id.Button4).performClick();
        // Button4 sends the typed name and Button5 the typed serial, each as one command.
        assertTrue(meter.run(300).contains("D5000DD10B" + "52313637352D3030303432" + "0D"));
        ((EditText) test.findViewById(R.id.serial_id)).setText("0000000042");
        test.findViewById(R.id.Button5).performClick();
        assertTrue(meter.run(300).contains("D5000CC10A" + "30303030303030303432" + "0D"));
    }
}

/*
 * Exercises recording and flow-mode results on the main screen against played meters. Frames built
 * by PlayedMeter.reading arrive as notifications. The tests read back the stored database samples,
 * the chart, the results table, the live rows, and the CSV and PDF files the app shares. The
 * helpers here build frames with a fixed channel order and find the first view of a type in a
 * tree; connecting, tapping and waiting come from the base class and Screens.
 */
package com.norribex.meterboxprobes;

import static com.norribex.meterboxprobes.Screens.confirm;
import static com.norribex.meterboxprobes.Screens.open;
import static com.norribex.meterboxprobes.Screens.table;
import static com.norribex.meterboxprobes.Screens.tapSheetItem;
import static com.norribex.meterboxprobes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.view.RippleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import q.rorbin.badgeview.QBadgeView;

import cem.com.reedprobes.R;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends MeterScreenCase {
    private final DataBaseManger db = DataBaseManger.getInstance();

    /**
     * Three channels with one decimal each, in the order the samples later report as ℃, %RH and
     * m/s.
     */
    private static byte[] reading(float... values) {
        return PlayedMeter.reading(false, values, new int[]{1, 1, 1}, new int[]{0x22, 0x2B, 0x26});
    }

    @Test
    public void recordingSavesASampleEachTickAndFillsChartAndTable() throws Exception {
        PlayedMeter meter = connect("R1620-0042", "00:11:22:33:44:55");
        meter.send(reading(23.5f, 40.1f, 1.2f));
        tap(R.id.bottom_menu_second_imv);
        // Sheet row 0 is the heading, so row 1 is the first choice; the confirm step then names
        // the project Hall.
        tapSheetItem(1);
        assertEquals("TestProject", confirm("Hall"));
        waitForSample("23.5");
        meter.send(reading(24.0f, 41.0f, 1.5f));
        waitForSample("24.0");

        HistoryBean record = db.getAllHistoryDataBeans().get(0);
        assertEquals("Hall", record.getProjectName());
        List<DataBean> samples = samples();
        // Each sample stores every channel as an object of device name, unit and value text with
        // its one decimal, in channel order.
        assertEquals("[{\"device_name\":\"R1620-0042\",\"unit\":\"℃\",\"value\":\"23.5\"},"
                + "{\"device_name\":\"R1620-0042\",\"unit\":\"%RH\",\"value\":\"40.1\"},"
                + "{\"device_name\":\"R1620-0042\",\"unit\":\"m/s\",\"value\":\"1.2\"}]", samples.get(0).getJsonContent());
        // The newest sample carries the second reading's humidity, which shows that later frames
        // reach the store.
        assertTrue(samples.get(samples.size() - 1).getJsonContent().contains("\"value\":\"41.0\""));
        assertEquals("[{\"unit\":\"℃\"},{\"unit\":\"%RH\"},{\"unit\":\"m/s\"}]", samples.get(0).getUnitContent());
        assertTrue(((RippleLayout) main.findViewById(R.id.bottom_menu_play_rl)).isRippleAnimationRunning());

        // Chart: at most two chips are plotted.
        tap(R.id.top_radio_two);
        ViewGroup chips = main.findViewById(R.id.char_content);
        for (int i = 0; i < 3; i++) chips.getChildAt(i).performClick();
        LineChart chart = main.findViewById(R.id.charline);
        assertEquals(2, chart.getLineData().getDataSetCount());
        meter.send(reading(25.0f, 42.0f, 1.7f));
        waitForSample("25.0");
        // Records the point count after one more tick so the next tick can be shown to add a
        // point; the -1.0 reading also checks that a negative value is plotted.
        int points = chart.getLineData().getDataSetByIndex(0).getEntryCount();
        assertTrue(points >= 1);
        meter.send(reading(-1.0f, 42.0f, 1.7f));
        waitForSample("-1.0");
        assertTrue(chart.getLineData().getDataSetByIndex(0).getEntryCount() > points);

        // Table: a row per sample, newest first.
        tap(R.id.top_radio_three);
        List<List<String>> rows = table(main.findViewById(R.id.leftone_contentview).findViewById(R.id.scrollable_panel));
        // One more row than samples, because row 0 holds the column headings with the shortened
        // device name.
        assertEquals(samples().size() + 1, rows.size());
        assertEquals(Arrays.asList("R1620(042)", "R1620(042)", "R1620(042)"), rows.get(0).subList(1, 4));
        // Row 1 is the newest sample and the last row the oldest; column 0 is not compared.
        assertEquals(Arrays.asList("-1.0(℃)", "42.0(%RH)", "1.7(m/s)"), rows.get(1).subList(1, 4));
        assertEquals(Arrays.asList("23.5(℃)", "40.1(%RH)", "1.2(m/s)"), rows.get(rows.size() - 1).subList(1, 4));

        tap(R.id.bottom_menu_second_imv);
        assertFalse(((RippleLayout) main.findViewById(R.id.bottom_menu_play_rl)).isRippleAnimationRunning());
        // After stopping, the test waits in real time as well as idling the looper, so any further
        // tick gets a chance to land; the stored count must stay the same.
        int stored = samples().size();
        meter.send(reading(26.0f, 43.0f, 1.9f));
        Thread.sleep(1200);
        PlayedMeter.idle(10);
        assertEquals(stored, samples().size());
    }

    @Test
    public void closingTheMainScreenWhileRecordingEndsTheSampling() throws Exception {
        PlayedMeter meter = connect("R1620-0042", "00:11:22:33:44:55");
        meter.send(reading(23.5f, 40.1f, 1.2f));
        startRecording();
        waitForSample("23.5");
        // A tick that the timer has already handed over when the screen closes.
        Thread.sleep(1200);
        // Closes the main screen mid-recording, then lets the handed-over tick run. The test has
        // no assertion and passes as long as nothing throws.
        controller.pause().stop().destroy();
        Thread.sleep(1200);
        PlayedMeter.idle(10);
        controller = Robolectric.buildActivity(MainActivityFastBle.class).setup();
    }

    /**
     * Depth first: returns root itself if it is of the type, else the first match among its
     * children in child order, or null if there is none.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void flowModeCapturesFillTheResultsAndShareAsCsvAndPdf() throws Exception {
        PlayedMeter meter = connect("R1600-0042", "00:11:22:33:44:66");
        tap(R.id.toolbar_left_view);
        ListView modes = main.findViewById(R.id.main_left_listview);
        // Position 1 selects the second mode, whose fragment is looked up by its tag once the
        // looper has run.
        modes.performItemClick(null, 1, 1);
        PlayedMeter.idle(400);
        View two = main.getSupportFragmentManager().findFragmentByTag("LeftTwoFragment").getView();
        // One frame is reused throughout: speed 2.5, temperature 21.0, humidity 45.0. The results
        // below put its flow at 9000 = 2.5 × 1.0 × 3600.
        byte[] a = flow(2.5f, 21.0f, 45.0f);
        meter.send(a);

        // Single shots: the next reading after each press. The badge leaves the live rows and the results their room.
        two.findViewById(R.id.bottom_menu_third_imv).performClick();
        meter.send(a);
        View decor = main.getWindow().getDecorView();
        // Three channels plus the derived flow row make four live rows.
        assertEquals(4, PlayedMeter.rows(decor).size());
        assertTrue(two.findViewById(R.id.datalist_listview).getHeight() > 0);
        two.findViewById(R.id.top_radio_two).performClick();
        // Called only for its measure and layout pass, so the results panel has a real height to
        // check.
        PlayedMeter.rows(decor);
        View results = two.findViewById(R.id.scrollable_panel);
        assertTrue(results.getHeight() > 0);
        assertEquals(2, table(results).size());
        two.findViewById(R.id.top_radio_one).performClick();
        two.findViewById(R.id.bottom_menu_third_imv).performClick();
        meter.send(flow(3.5f, 22.0f, 50.0f));

        // Averaging of return air, set on the settings screen; stopped in French.
        two.findViewById(R.id.bottom_menu_setting_rl).performClick();
        Activity settings = open(main, VolumeFlowSetActivity.class).get();
        // The two radio taps set up averaging of return air, which the PDF below shows once; the
        // sizes and the free area are all set to 100.
        settings.findViewById(R.id.top_radio_two).performClick();
        settings.findViewById(R.id.top_radio_two2).performClick();
        ((TextView) settings.findViewById(R.id.unit_et)).setText("100");
        ((TextView) settings.findViewById(R.id.unit_et2)).setText("100");
        ((TextView) settings.findViewById(R.id.free_area_et)).setText("100");
        settings.findViewById(R.id.flow_ok).performClick();
        // A stop before any reading stores nothing; the settings end an averaging without a result.
        two.findViewById(R.id.bottom_menu_third_imv).performClick();
        two.findViewById(R.id.bottom_menu_third_imv).performClick();
        two.findViewById(R.id.bottom_menu_third_imv).performClick();
        meter.send(flow(9.0f, 9.0f, 9.0f));
        two.findViewById(R.id.bottom_menu_setting_rl).performClick();
        open(main, VolumeFlowSetActivity.class).get().finish();
        meter.send(flow(9.0f, 9.0f, 9.0f));
        // This averaging takes 2.0/20/40 and 3.0/22/50, giving 2.5, 21.0 and 45.0, the same values
        // as frame a.
        two.findViewById(R.id.bottom_menu_third_imv).performClick();
        meter.send(flow(2.0f, 20.0f, 40.0f));
        meter.send(flow(3.0f, 22.0f, 50.0f));
        Locale locale = Locale.getDefault();
        // The stop runs with the default locale set to France, and finally restores it; the row
        // still shows decimal points.
        Locale.setDefault(Locale.FRANCE);
        try {
            two.findViewById(R.id.bottom_menu_third_imv).performClick();
        } finally {
            Locale.setDefault(locale);
        }

        two.findViewById(R.id.top_radio_two).performClick();
        List<List<String>> rows = table(two.findViewById(R.id.scrollable_panel));
        // A heading, two single captures and one average, oldest first.
        assertEquals(4, rows.size());
        assertEquals(Arrays.asList("R1600(042)", "R1600(042)", "R1600(042)", "R1600(042)"), rows.get(0).subList(1, 5));
        // Flow is speed × 3600 here, so 3.5 gives 12600. The texts are pinned as shown, with or
        // without a trailing .0.
        assertEquals(Arrays.asList("2.5(m/s)", "21.0(℃)", "45.0(%RH)", "9000.0(m³/h)"), rows.get(1).subList(1, 5));
        assertEquals(Arrays.asList("3.5(m/s)", "22.0(℃)", "50.0(%RH)", "12600(m³/h)"), rows.get(2).subList(1, 5));
        assertEquals(Arrays.asList("2.5(m/s)", "21.0(℃)", "45.0(%RH)", "9000(m³/h)"), rows.get(3).subList(1, 5));
        View badge = find(two, QBadgeView.class);
        assertEquals(View.VISIBLE, badge.getVisibility());

        two.findViewById(R.id.bottom_menu_share_rl).performClick();
        tapSheetItem(2);
        List<String> csv = Screens.csv(Screens.shared(main).get(0));
        assertEquals("DateTime,m/s,℃,%RH,m³/h", csv.get(1));
        assertTrue(csv.get(2).endsWith(",2.5,21.0,45.0,9000.0"));
        assertTrue(csv.get(3).endsWith(",3.5,22.0,50.0,12600.0"));
        assertTrue(csv.get(4).endsWith(",2.5,21.0,45.0,9000.0"));

        two.findViewById(R.id.bottom_menu_share_rl).performClick();
        tapSheetItem(1);
        Activity report = open(main, ImportPdfActivity.class).get();
        report.findViewById(R.id.import_send).performClick();
        String text = Screens.pdfText(Screens.shared(report).get(0));
        assertTrue(text.contains("R1600-0042 3.5(m/s), 22.0(℃), 50.0(%RH), 12600(m³/h)"));
        assertTrue(text.contains("R1600-0042 2.5(m/s), 21.0(℃), 45.0(%RH), 9000.0(m³/h)"));
        // The air column is narrow: its words wrap. Two captures of supply air, the average of return air.
        assertEquals(3, text.split("Supply").length);
        assertEquals(2, text.split("Return").length);

        two.findViewById(R.id.bottom_menu_edit_rl).performClick();
        // Row 1 of the edit sheet clears the results, leaving only the heading.
        tapSheetItem(1);
        assertEquals(1, table(two.findViewById(R.id.scrollable_panel)).size());
        assertEquals(View.GONE, badge.getVisibility());

        // Opening a drawer (reported as the drawer does; the host draws no slide) clears the results:
        // the next capture is shared alone.
        main.onDrawerOpened(main.findViewById(R.id.main_left_listview));
        two.findViewById(R.id.bottom_menu_third_imv).performClick();
        meter.send(flow(4.0f, 20.0f, 40.0f));
        two.findViewById(R.id.bottom_menu_third_imv).performClick();
        two.findViewById(R.id.bottom_menu_share_rl).performClick();
        tapSheetItem(2);
        csv = Screens.csv(Screens.shared(main).get(0));
        // Two lines before the data, then one result: an average of the single 4.0 reading, 4.0 ×
        // 3600 = 14400.
        assertEquals(3, csv.size());
        assertTrue(csv.get(2).endsWith(",4.0,20.0,40.0,14400.0"));

        // A meter that drops takes the results with it.
        meter.drop();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SearchDialog")).dismiss();
        PlayedMeter.idle(100);
        meter = connect("R1600-0043", "00:11:22:33:44:67");
        meter.send(a);
        two.findViewById(R.id.bottom_menu_share_rl).performClick();
        // With the results gone, sharing shows only the no-record toast.
        assertEquals(main.getString(R.string.no_record_data), ShadowToast.getTextOfLatestToast());
    }

    private static byte[] flow(float speed, float temperature, float humidity) {
        // Speed, temperature, humidity: the order the table's m/s, ℃ and %RH columns take.
        return PlayedMeter.reading(false, new float[]{speed, temperature, humidity}, new int[]{1, 1, 1}, new int[]{0x26, 0x22, 0x2B});
    }
}

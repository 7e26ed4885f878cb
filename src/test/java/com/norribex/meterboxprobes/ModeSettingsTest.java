/*
 * Drives the mode list on the main screen through the shared screen helpers. One test opens a
 * mode's info screen and matches its five texts against string arrays. The other resets the
 * settings singleton and connects a played meter. It then edits the flow settings and checks what
 * they store and the flow row the main screen derives from a reading.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.leftfragment.LeftMenuInfoActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

import cem.com.reedprobes.R;

public class ModeSettingsTest extends ScreenCase {

    /**
     * Opens the left drawer from the toolbar and idles half a second so the list has laid out its
     * rows before a caller reads them with getChildAt.
     */
    private static ListView modes(MainActivityFastBle main) {
        main.findViewById(R.id.toolbar_left_view).performClick();
        PlayedMeter.idle(500);
        return main.findViewById(R.id.main_left_listview);
    }

    @Test
    public void infoIconShowsTheFiveTextsOfThatMode() {
        MainActivityFastBle main = main();
        modes(main).getChildAt(1).findViewById(R.id.item_info).performClick();
        LeftMenuInfoActivity info = next(main, LeftMenuInfoActivity.class);
        Resources res = info.getResources();
        int[] arrays = {R.array.leftArray, R.array.leftArray2, R.array.leftArray3, R.array.leftArray4, R.array.leftArray5};
        // Paired with arrays by index: entry 1 of each array must show in these views, so the
        // views are not in id order (leftArray3 goes to menu_info4).
        int[] views = {R.id.menu_info1, R.id.menu_info2, R.id.menu_info4, R.id.menu_info6, R.id.menu_info5};
        for (int i = 0; i < 5; i++) {
            assertEquals(res.getStringArray(arrays[i])[1], text(info, views[i]));
        }
        assertEquals("Air flow", text(info, R.id.menu_info1));
        info.findViewById(R.id.close).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void flowSettingsCheckTheSizesAndSaveTheAreaTheFlowColumnUses() throws Exception {
        MainActivityFastBle main = main();
        // A first launch: the settings singleton as a new process makes it.
        Field instance = MeterBoxPorConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the private static field by reflection so getInstance builds a new object, which
        // Init then loads from main.
        instance.set(null, null);
        MeterBoxPorConfig.getInstance().Init(main);
        PlayedMeter meter = connect(main, "R1600-0042", "00:11:22:33:44:55");
        ListView modes = modes(main);
        // Position 1 picks the second mode, the same row whose info icon the other test taps.
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        PlayedMeter.idle(1000);
        main.findViewById(R.id.bottom_menu_setting_rl).performClick();
        VolumeFlowSetActivity flow = next(main, VolumeFlowSetActivity.class);
        assertEquals(Arrays.asList("30", "40", "100", "cm"), Arrays.asList(text(flow, R.id.unit_et), text(flow, R.id.unit_et2),
                text(flow, R.id.free_area_et), text(flow, R.id.unit_tv)));

        flow.findViewById(R.id.top_radio_two).performClick();
        flow.findViewById(R.id.top_radio_two2).performClick();
        flow.findViewById(R.id.unit_iv).performClick();
        // Row 0 of the sheet is its heading, so sheet(2) on the next line picks cm, which is
        // stored as unit index 1.
        assertEquals(Arrays.asList("Select a unit", "mm", "cm", "in", "ft"), texts(dialog().findViewById(R.id.sheet_items)));
        sheet(2);
        EditText length = flow.findViewById(R.id.unit_et), width = flow.findViewById(R.id.unit_et2);
        View ok = flow.findViewById(R.id.flow_ok);
        width.setText("50");
        length.setText("150");
        // Width 50 with length 150 is rejected: OK hides and the length turns red. 80 × 50 is
        // accepted, 70 × 150 is rejected again, and 80 × 50 is restored before saving.
        assertEquals(View.INVISIBLE, ok.getVisibility());
        assertEquals(flow.getColor(R.color.actionsheet_red), length.getCurrentTextColor());
        length.setText("80");
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(flow.getColor(R.color.black), length.getCurrentTextColor());
        width.setText("150");
        length.setText("70");
        assertEquals(View.INVISIBLE, ok.getVisibility());
        width.setText("50");
        length.setText("80");
        assertEquals(View.VISIBLE, ok.getVisibility());
        ((EditText) flow.findViewById(R.id.free_area_et)).setText("80");

        flow.findViewById(R.id.free_area_info).performClick();
        next(flow, FreeAreaInfoActivity.class);
        back();
        ok.performClick();
        assertTrue(flow.isFinishing());
        MeterBoxPorConfig config = MeterBoxPorConfig.getInstance();
        assertEquals(Arrays.asList(1, 0, 1, 1, 80, 50, 80), Arrays.asList(config.getFlow_mode_one(), config.getFlow_mode_two(),
                config.getFlow_mode_three(), config.getFlow_unit_index(), config.getFlow_length(), config.getFlow_width(), config.getFlow_area()));
        // Worked: 80 cm × 50 cm is 0.4 m², and 80 in the free-area field scales it by 0.8 to 0.32
        // m².
        assertEquals(0.32f, config.getCoefficient(), 1e-6f);
        back();

        meter.send(PlayedMeter.reading(false, new float[]{1.25f}, new int[]{2}, new int[]{0x26}));
        // The flow row is speed × coefficient per hour: 1.25 m/s × 0.32 m² × 3600 s = 1440 m³/h.
        assertEquals(Arrays.asList("R1600-0042 1.25(m/s)", "R1600-0042 1440(m³/h)"), PlayedMeter.rows(main.getWindow().getDecorView()));
    }
}

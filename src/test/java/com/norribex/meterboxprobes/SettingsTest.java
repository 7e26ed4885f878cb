/*
 * Exercises the settings menu on the main screen's toolbar: language, sample rate, help and about.
 * Each test opens the menu with `menu()` and picks a row by list position, then checks the screen
 * that was started, what was stored, and how other screens react. The sample-rate test goes on to
 * record a live reading at the chosen rate, and the language test restarts the main screen to
 * check that the choice persists.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.leftfragment.LeftOneFragment;
import com.norribex.meterboxprobes.rightfragment.AboutActivity;
import com.norribex.meterboxprobes.rightfragment.FeedBackActivity;
import com.norribex.meterboxprobes.rightfragment.GuideActivity;
import com.norribex.meterboxprobes.rightfragment.LanguageActivity;
import com.norribex.meterboxprobes.rightfragment.PdfViewActivity;
import com.norribex.meterboxprobes.rightfragment.RateActivity;
import com.norribex.meterboxprobes.rightfragment.Store;
import com.norribex.meterboxprobes.view.RightArrayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cem.com.reedprobes.R;

public class SettingsTest extends ScreenCase {

    /**
     * Starts from the main screen each time, so every test gets a fresh menu.
     */
    private RightArrayActivity menu() {
        MainActivityFastBle main = main();
        main.findViewById(R.id.toolbar_right_view).performClick();
        return next(main, RightArrayActivity.class);
    }

    /**
     * Simulates a tap on a list row by position; position 0 is Language, matching the order
     * asserted below.
     */
    private static void row(Activity menu, int position) {
        ListView list = menu.findViewById(R.id.main_right_listview);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void toolbarMenuOpensLanguageRateHelpAndAbout() {
        RightArrayActivity menu = menu();
        assertEquals(Arrays.asList("Language", "Sample rate", "Help", "About"), texts(menu.findViewById(R.id.main_right_listview)));
        Class<?>[] screens = {LanguageActivity.class, RateActivity.class, PdfViewActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            row(menu, i);
            // Consumes each started intent, so the next row's click is checked against its own
            // screen while the same menu stays open.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void frenchIsStoredAndUsedByTheMainScreenEveryScreenAndTheNextStart() {
        RightArrayActivity menu = menu();
        row(menu, 0);
        LanguageActivity language = next(menu, LanguageActivity.class);
        RecyclerView rows = language.findViewById(R.id.language_recy);
        // Row 1 of the language list is French; the whole test depends on that order.
        assertEquals("Français", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        // Lets the recreation the language change triggers run through on the main looper.
        PlayedMeter.idle(100);
        assertEquals("fr-rFR", Store.getLanguageLocal(RuntimeEnvironment.getApplication()));
        MainActivityFastBle main = current(MainActivityFastBle.class);
        assertEquals("Rechercher", text(main, R.id.device_search));
        // After recreation exactly one LeftOneFragment must exist, not one from before and one
        // from after.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LeftOneFragment).count());
        row(menu, 1);
        assertEquals("Fréquence d'échantillonnage", text(next(menu, RateActivity.class), R.id.toolbar_title));
        while (current(MainActivityFastBle.class) != null) back();
        // Backing out until no main screen is current and then starting a new one shows that the
        // choice was stored rather than held in memory.
        assertEquals("Rechercher", text(main(), R.id.device_search));
    }

    @Test
    public void rateChosenFromTheSheetIsStoredAndTimesTheRecording() throws InterruptedException {
        RightArrayActivity menu = menu();
        row(menu, 1);
        RateActivity rate = next(menu, RateActivity.class);
        rate.findViewById(R.id.device_rate_value).performClick();
        // The heading counts as item 0, so `sheet(2)` below picks "2 s".
        assertEquals(Arrays.asList("Choose the sample rate", "1 s", "2 s", "3 s", "4 s", "5 s", "10 s", "15 s", "20 s", "30 s", "60 s",
                "90 s", "120 s"), texts(dialog().findViewById(R.id.sheet_items)));
        sheet(2);
        assertEquals("2", text(rate, R.id.device_rate_value));
        // The choice must reach both the displayed value and the shared config the recorder reads.
        assertEquals(2, MeterBoxPorConfig.getInstance().getREEPSample());
        // Two backs return from the rate screen and the menu to the main screen.
        back();
        back();

        MainActivityFastBle main = current(MainActivityFastBle.class);
        PlayedMeter meter = connect(main, "R1620-0042", "00:11:22:33:44:55");
        // The meter has to deliver a reading first, or the recorder would have no values to store.
        meter.send(PlayedMeter.reading(false, new float[]{23.5f}, new int[]{1}, new int[]{0x22}));
        main.findViewById(R.id.bottom_menu_second_imv).performClick();
        sheet(1);
        dialog().findViewById(R.id.btn_pos).performClick();
        // The timer samples at once and then every 2 s, on its own thread.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            PlayedMeter.idle(20);
        }
        // The second tap stops the recording, so no further rows are added before the count.
        main.findViewById(R.id.bottom_menu_second_imv).performClick();
        // Only one project exists in this test, so index 0 is the one just recorded.
        HistoryBean record = DataBaseManger.getInstance().getAllHistoryDataBeans().get(0);
        assertEquals(2, DataBaseManger.getInstance().findDataBeansByHistoryId("" + record.getId()).size());
    }

    @Test
    public void helpOpensTheEnglishPdfAndStaysOpenWhereItCannotRender() throws InterruptedException {
        // French is stored before the menu opens, yet the expected file below is the English one.
        Store.setLanguageLocal(RuntimeEnvironment.getApplication(), "fr-rFR");
        RightArrayActivity menu = menu();
        row(menu, 2);
        PdfViewActivity help = next(menu, PdfViewActivity.class);
        // The viewer decodes on a background thread; here it fails (no native pdfium).
        String error = null;
        // Polls for up to 50 × 50 ms, about 2.5 s, and keeps the last log line under the tag.
        for (int i = 0; i < 50 && error == null; i++) {
            Thread.sleep(50);
            PlayedMeter.idle(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PdfViewActivity.class.getSimpleName()")) error = item.msg;
        }
        assertEquals("onError: Cannot load Help_en.pdf", error);
        // A render failure must leave the help screen open, not close it.
        assertFalse(help.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersionAndLeadsToGuideAndFeedback() {
        RightArrayActivity menu = menu();
        row(menu, 3);
        AboutActivity about = next(menu, AboutActivity.class);
        assertTrue(texts(about).contains("MeterBox"));
        assertEquals("Version 1.0", text(about, R.id.about_version));

        about.findViewById(R.id.about_guide).performClick();
        GuideActivity guide = next(about, GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        ViewGroup dots = guide.findViewById(R.id.pointgroup);
        int[] titles = {R.string.guide_title1, R.string.guide_title2, R.string.guide_title3, R.string.guide_title4,
                R.string.guide_title5, R.string.guide_title6, R.string.guide_title7, R.string.guide_title8};
        int[] values = {R.string.guide_value1, R.string.guide_value2, R.string.guide_value3, R.string.guide_value4,
                R.string.guide_value5, R.string.guide_value6, R.string.guide_value7, R.string.guide_value8};
        // The pager must hold exactly 8 pages, one for each title/value pair in the arrays.
        assertEquals(8, pager.getAdapter().getCount());
        for (int page = 0; page < 8; page++) {
            pager.setCurrentItem(page);
            // Lets the page change settle so the bottom texts and dots have been updated.
            PlayedMeter.idle(500);
            assertEquals(guide.getString(titles[page]), text(guide, R.id.guide_bottom_title));
            assertEquals(guide.getString(values[page]), text(guide, R.id.guide_bottom_value));
            // Exactly one dot, the one for the current page, is selected.
            for (int d = 0; d < 8; d++) assertEquals(d == page, dots.getChildAt(d).isSelected());
        }
        back();

        about.findViewById(R.id.about_feedback).performClick();
        FeedBackActivity feedback = next(about, FeedBackActivity.class);
        ((TextView) feedback.findViewById(R.id.feedback_hint)).setText("Works well");
        feedback.findViewById(R.id.feedback_ok).performClick();
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }
}

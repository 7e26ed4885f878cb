/*
 * These tests drive the saved-recordings screens: the history list, the record table and the edit
 * screen. Each test stores recordings through Screens.recording or a live recording, then works
 * the activities with Robolectric. It then checks both the views and the DataBaseManger store they
 * write to. The main screen comes from MeterScreenCase, which starts it before each test and
 * destroys it after.
 */
package com.norribex.meterboxprobes;

import static com.norribex.meterboxprobes.Screens.confirm;
import static com.norribex.meterboxprobes.Screens.open;
import static com.norribex.meterboxprobes.Screens.recording;
import static com.norribex.meterboxprobes.Screens.swipe;
import static com.norribex.meterboxprobes.Screens.table;
import static com.norribex.meterboxprobes.Screens.tapSheetItem;
import static com.norribex.meterboxprobes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.view.RippleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cem.com.reedprobes.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends MeterScreenCase {
    /**
     * The same singleton the activities use, so the queries here see exactly what the screens
     * saved or deleted.
     */
    private final DataBaseManger db = DataBaseManger.getInstance();

    /**
     * Reads the name label of each row view currently attached, top to bottom; getChildCount
     * counts laid-out children only, not every adapter item.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.history_name)).getText().toString());
        }
        return names;
    }

    /**
     * Blocks until the list has laid out exactly count rows, so callers read the rows only after
     * the list has loaded its items.
     */
    private static ListView listed(Activity history, int count) {
        ListView list = history.findViewById(R.id.historyListView);
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    /**
     * "Old" is stored before the recording starts, so the recording named "TestProject" is the
     * newer of the two.
     */
    @Test
    public void historyAsksToStopThenListsNewestFirstDeletesOnSwipeAndOpensOnTap() {
        HistoryBean old = recording("Old", "2024-01-01 10:00:00", new String[]{"2024-01-01 10:00:01", "A", "V", "1.0"});
        PlayedMeter meter = connect("R1620-0042", "00:11:22:33:44:55");
        meter.send(PlayedMeter.reading(false, new float[]{23.5f}, new int[]{1}, new int[]{0x22}));
        startRecording();
        tap(R.id.bottom_menu_history_rl);
        // Tapping history while recording starts nothing yet: a dialog comes up first and must be
        // confirmed.
        assertNull(shadowOf(main).peekNextStartedActivity());
        confirm(null);
        // Confirming stops the recording, seen as the play button's ripple no longer running.
        assertFalse(((RippleLayout) main.findViewById(R.id.bottom_menu_play_rl)).isRippleAnimationRunning());
        Activity history = open(main, HistoryActivity.class).get();
        ListView list = listed(history, 2);
        // Newest first: TestProject was created after Old, so it heads the list.
        assertEquals(Arrays.asList("TestProject", "Old"), names(list));

        View row = list.getChildAt(1);
        // Vertical middle of the second row, the "Old" record.
        float y = row.getTop() + row.getHeight() / 2f;
        // A 280 px leftward drag starting 20 px from the right edge; the next gesture starts and
        // ends at one point, a tap at that edge of the dragged row.
        swipe(list, list.getWidth() - 20, list.getWidth() - 300, y);
        swipe(list, list.getWidth() - 20, list.getWidth() - 20, y);
        assertEquals(Arrays.asList("TestProject"), names(listed(history, 1)));
        // Deleting removes the project and all of its samples.
        assertNull(db.findProject(old.getId()));
        // findDataBeansByHistoryId takes the id as a String, hence the + "".
        assertTrue(db.findDataBeansByHistoryId(old.getId() + "").isEmpty());

        // Tapping the one row left opens that record; only TestProject remains, so index 0 of
        // getAllHistoryDataBeans is its id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The -1 default makes the check fail if no "historyId" extra was sent.
        assertEquals(db.getAllHistoryDataBeans().get(0).getId(), opened.getLongExtra("historyId", -1));
    }

    /**
     * Hall has two samples: the first holds only device B, the second holds A and B.
     */
    @Test
    public void recordTableHasAColumnPerDeviceAndARowPerSampleNewestFirst() {
        HistoryBean hall = recording("Hall", "2024-05-01 10:00:00",
                new String[]{"2024-05-01 10:00:01", "B", "mA", "3.0"},
                new String[]{"2024-05-01 10:00:02", "A", "V", "0.5", "B", "mA", "3.5"});
        // The record screen is started directly with the id extra, without the list.
        Activity info = Robolectric.buildActivity(HistoryInfoActivity.class,
                new Intent().putExtra("historyId", hall.getId())).setup().get();
        // Three rows: one header plus one per sample.
        waitFor(() -> table(info.findViewById(R.id.scrollable_panel)).size() == 3);
        List<List<String>> rows = table(info.findViewById(R.id.scrollable_panel));
        // Cells 1 and 2 of the header are the device columns; cell 0 is left out of the check.
        assertEquals(Arrays.asList("A", "B"), rows.get(0).subList(1, 3));
        // The newest sample comes first, each cell formatted as value(unit).
        assertEquals(Arrays.asList("2024-05-01 10:00:02", "0.5(V)", "3.5(mA)"), rows.get(1));
        // The older sample had no A reading, so its A cell is empty rather than shifted.
        assertEquals(Arrays.asList("2024-05-01 10:00:01", "", "3.0(mA)"), rows.get(2));
    }

    @Test
    public void editSavesNameNoteAndPhotoAndTheListShowsTheNewName() throws Exception {
        HistoryBean hall = recording("Hall", "2024-05-01 10:00:00", new String[]{"2024-05-01 10:00:01", "A", "V", "0.5"});
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        // Hall is the only record, so one row is expected.
        ListView list = listed(history.get(), 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity info = open(history.get(), HistoryInfoActivity.class).get();
        info.findViewById(R.id.edit_tv).performClick();
        Activity edit = open(info, HistoryEditActivity.class).get();
        EditText name = edit.findViewById(R.id.projectnametv);
        // The edit screen opens prefilled with the stored name.
        assertEquals("Hall", name.getText().toString());
        name.setText("Hall B");
        ((EditText) edit.findViewById(R.id.noteets)).setText("north wall");

        // Camera: the photo is written where the app asked, then viewed full size.
        edit.findViewById(R.id.photoImageView).performClick();
        // Item 1 of the photo sheet starts the camera; item 0 shows the photo full size and item 2
        // opens the gallery.
        tapSheetItem(1);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera: it writes a 40x30 JPEG to the file behind the Uri the app
        // passed as EXTRA_OUTPUT.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(Screens.file(photo))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result Intent is empty because the photo already sits at the output Uri.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        edit.findViewById(R.id.photoImageView).performClick();
        tapSheetItem(0);
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing());
        // The first child of the dialog's content view is the full-size image; the wait covers its
        // drawable being set after the dialog shows.
        ImageView full = (ImageView) ((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> full.getDrawable() != null);
        full.performClick();

        // Gallery: the picked file replaces it.
        File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "wall.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.findViewById(R.id.photoImageView).performClick();
        tapSheetItem(2);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        edit.findViewById(R.id.savebtn).performClick();
        // Lets the save run for 600 ms before checking that the screen is finishing.
        PlayedMeter.idle(600);
        assertTrue(edit.isFinishing());
        HistoryBean saved = db.findProject(hall.getId());
        assertEquals("Hall B", saved.getProjectName());
        assertEquals("north wall", saved.getNote());
        // The saved path is the gallery file, since the pick replaced the camera photo.
        assertEquals(picked.getAbsolutePath(), saved.getImagePath());
        // The list activity is still alive under its own controller and must show the new name.
        waitFor(() -> names(list).equals(Arrays.asList("Hall B")));
        // MeterScreenCase destroys only the main screen, so this extra controller is closed here.
        history.pause().stop().destroy();
    }

    /**
     * No record has id 999; picking a photo and saving must still close the screen and create no
     * record under that id.
     */
    @Test
    public void editOfARecordThatIsGoneTakesAPhotoAndClosesOnSave() throws Exception {
        Activity edit = Robolectric.buildActivity(HistoryEditActivity.class, new Intent().putExtra("historyId", 999L)).setup().get();
        File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "wall.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.findViewById(R.id.photoImageView).performClick();
        tapSheetItem(2);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        edit.findViewById(R.id.savebtn).performClick();
        PlayedMeter.idle(600);
        assertTrue(edit.isFinishing());
        assertNull(db.findProject(999L));
    }
}

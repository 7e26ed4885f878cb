/*
 * Helpers for Robolectric screen tests that act as the user and read back what the app produced.
 * Dialog, sheet, swipe and screen-start helpers click or dispatch events and then run the main
 * looper, so the resulting UI work has happened before a test asserts. `storageReady` fixes one
 * external-storage root, and `documents`, `file` and `shared` resolve exported CSV and PDF files
 * under that root. `csv`, `pdfText` and `pdfImages` then read those files. `recording` writes a
 * project and its samples straight into the database, the way the app's own recording path stores
 * them.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataBeanType;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.bean.UnitInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import cem.com.reedprobes.R;

/** What a user does on the screens, and what the tests read back: tables, dialogs, shared files. */
public class Screens {

    /** Lets worker threads and AsyncTasks run in real time while the main looper runs what they post. */
    public static void waitFor(BooleanSupplier done) {
        // Checks the condition before each 20 ms sleep, for at most 250 rounds, so a condition
        // that is already true costs nothing and the whole wait is capped at about 5 s.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The sleep only lets background threads progress; anything they posted to the main
            // thread runs only when the paused main looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition was still false after the last round.
        assertTrue("waited 5 s", done.getAsBoolean());
    }

    /** Taps item index (0 = first, heading included) of the action sheet on top. */
    public static void tapSheetItem(int index) {
        // The heading is child 0 of this container, so the first real option is index 1; in the
        // sample-rate sheet, index 2 is "2 s".
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items);
        items.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the name dialog on top (when text is not null) and taps its positive button. */
    public static String confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView edit = dialog.findViewById(R.id.edittxt_result);
        // Read before any edit, so the caller gets the name the dialog suggested; passing null
        // confirms that suggestion unchanged.
        String shown = edit.getText().toString();
        if (text != null) edit.setText(text);
        dialog.findViewById(R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** Starts the screen the given one asked for, as the system would. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // `getNextStartedActivity` removes the intent from the queue, so each started screen can
        // be opened only once and the next call sees the following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the captured intent hands its extras to the new screen; `setup()` takes it
        // through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The rows of a table (ScrollablePanel), header first, each a list of cell texts. */
    public static List<List<String>> table(View panel) {
        // A fixed 4000×4000 exact measure and layout makes the panel's recycling lists create
        // their row and cell views, which do not exist before a layout pass.
        panel.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 4000, 4000);
        List<List<String>> rows = new ArrayList<>();
        collectRows(panel, rows);
        return rows;
    }

    /**
     * Walks the tree depth-first in child order, so rows come out in the order the views are laid
     * out.
     */
    private static void collectRows(View view, List<List<String>> rows) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        // A LinearLayout whose first child is a TextView is taken as a row, and the walk does not
        // descend into it.
        if (group instanceof LinearLayout && group.getChildCount() > 0 && group.getChildAt(0) instanceof TextView) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                // Every child of such a row is cast to TextView, so a row holding any other kind
                // of view throws ClassCastException.
                row.add(((TextView) group.getChildAt(i)).getText().toString());
            }
            rows.add(row);
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            collectRows(group.getChildAt(i), rows);
        }
    }

    /**
     * Waits for the share chooser the screen opens: its mail Intent must reach a mail app and its
     * FileProvider Uris must lead to files; returns those files.
     */
    public static List<File> shared(Activity from) throws Exception {
        // The share intent is started only after the files are written off the main thread, so
        // this polls until a started activity appears.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE, "message/rfc822");
        // With MATCH_DEFAULT_ONLY, only filters carrying CATEGORY_DEFAULT match, so without this
        // category the query below would always come back empty.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // Passes only if the send intent's action is ACTION_SEND_MULTIPLE and its type matches
        // message/rfc822.
        assertFalse("a mail app takes it", app.getPackageManager().queryIntentActivities(send, PackageManager.MATCH_DEFAULT_ONLY).isEmpty());
        List<File> files = new ArrayList<>();
        // Each attached Uri must map back to a file that exists on disk.
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            files.add(file(uri));
            assertTrue(uri.toString(), files.get(files.size() - 1).exists());
        }
        return files;
    }

    /** The file behind a Uri of the app's FileProvider (root "external" of file_paths.xml). */
    public static File file(Uri uri) {
        // The part after "/external/" is read as a path relative to the external storage root.
        assertTrue(uri.getPath().startsWith("/external/"));
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
        // Round-trips the file through the provider, so a Uri with the wrong authority or root
        // fails here instead of producing a wrong file.
        assertEquals(uri, FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "cem.com.reedprobes.provider", file));
        return file;
    }

    /**
     * One external storage for all tests, emptied before each: as on a device the public folders
     * lie under it (Robolectric keeps them apart), and FileProvider keeps the root it first saw.
     */
    public static void storageReady() {
        // A fixed path under the build directory, so the root FileProvider caches on first use
        // stays valid across tests.
        File root = new File("target/external-storage").getAbsoluteFile();
        // On the first run the folder does not exist yet, so the walk throws, that error is
        // ignored, and `mkdirs` below creates the folder.
        try (Stream<Path> files = Files.walk(root.toPath())) {
            // Reverse path order lists children before their parents, so each directory is already
            // empty when its turn to be deleted comes.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException ignored) {
        }
        root.mkdirs();
        // Setting the private and public roots to the same folder puts public folders such as
        // Documents under the provider's "external" root.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
    }

    public static File documents(String folder) {
        // Resolves to `<root>/Documents/MeterBox/<folder>` once `storageReady` has run.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MeterBox/" + folder);
    }

    public static List<String> csv(File file) throws IOException {
        // Returns the raw lines, header included, without splitting them into fields.
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    public static String pdfText(File file) throws IOException {
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, and a newline after each page keeps text from adjacent pages
        // apart.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /** A finger going down at fromX and up at toX on the row at y, in steps. */
    public static void swipe(View view, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        // Every event shares the DOWN time, as the events of one gesture must.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Four moves at quarter steps: from 400 to 0 the finger passes 300, 200, 100 and 0, 10 ms
        // apart, before lifting at +50 ms.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, y, 0));
        // Advancing the main looper clock by 1 s lets delayed posts and settle animations started
        // by the swipe finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A recording stored as LeftOneFragment stores one; each sample is {time, device, unit, value, device, unit, value, ...}. */
    public static HistoryBean recording(String name, String created, String[]... samples) {
        HistoryBean record = new HistoryBean();
        record.setProjectName(name);
        record.setCreateTime(created);
        record.setHistoryType(DataBeanType.Standard);
        // Saved first, because its database id becomes each sample's history id.
        record.save();
        Gson gson = new Gson();
        for (String[] sample : samples) {
            List<DeviceInfo> devices = new ArrayList<>();
            List<UnitInfo> units = new ArrayList<>();
            List<DataInfo> values = new ArrayList<>();
            // Reads triples after the time: for {"t", "A", "℃", "1", "B", "%", "2"}, i is 1 and
            // then 4, giving two devices. A sample with a partial triple throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 1; i < sample.length; i += 3) {
                DeviceInfo device = new DeviceInfo();
                device.setDevice_name(sample[i]);
                devices.add(device);
                UnitInfo unit = new UnitInfo();
                unit.setUnit(sample[i + 1]);
                units.add(unit);
                DataInfo value = new DataInfo();
                value.setDevice_name(sample[i]);
                value.setUnit(sample[i + 1]);
                value.setValue(sample[i + 2]);
                values.add(value);
            }
            DataBean bean = new DataBean();
            bean.setHistoryId(record.getId() + "");
            bean.setTime(sample[0]);
            bean.setDatatype(DataBeanType.Standard);
            // The counts are stored next to the JSON lists built from the same triples, so they
            // always agree.
            bean.setDeviceSize(devices.size());
            bean.setUnitSize(units.size());
            bean.setDeviceContent(gson.toJson(devices));
            bean.setUnitContent(gson.toJson(units));
            bean.setJsonContent(gson.toJson(values));
            bean.save();
        }
        return record;
    }

    /** How many images the PDF's pages draw. */
    public static int pdfImages(File file) throws IOException {
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        int images = 0;
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            // A page with no XObject dictionary contributes zero.
            PdfDictionary objects = reader.getPageResources(page).getAsDict(PdfName.XOBJECT);
            for (PdfName name : objects == null ? Collections.<PdfName>emptySet() : objects.getKeys()) {
                // Counts only direct XObjects whose Subtype is Image; form XObjects are skipped,
                // images nested inside them are not found, and an image used on two pages counts
                // twice.
                if (PdfName.IMAGE.equals(objects.getAsStream(name).getAsName(PdfName.SUBTYPE))) images++;
            }
        }
        reader.close();
        return images;
    }
}

/*
 * Robolectric tests for exporting measurements. A saved recording can be exported from
 * HistoryInfoActivity as a PDF or a CSV, and a live recording from the main screen as a PDF
 * report, a CSV or a chart JPEG. Each test drives the screens by taps and sheet choices, waits for
 * the save toast, then checks the files handed to the share intent: their folder, their 14-digit
 * name, and their text or rows. Other tests put a plain file where an export folder belongs, or
 * feed a broken picture, and check that the failure is reported and nothing is shared. Contacts
 * answers the address-book queries made by the report screen.
 */
package com.norribex.meterboxprobes;

import static com.norribex.meterboxprobes.Screens.csv;
import static com.norribex.meterboxprobes.Screens.documents;
import static com.norribex.meterboxprobes.Screens.open;
import static com.norribex.meterboxprobes.Screens.pdfText;
import static com.norribex.meterboxprobes.Screens.recording;
import static com.norribex.meterboxprobes.Screens.shared;
import static com.norribex.meterboxprobes.Screens.tapSheetItem;
import static com.norribex.meterboxprobes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.view.RippleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cem.com.reedprobes.R;

@RunWith(RobolectricTestRunner.class)
public class ExportTest extends MeterScreenCase {

    /** The address book: one contact with a phone and an e-mail. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers by the end of the URI path. Phone lookups get one row with a name and a
            // number, e-mail lookups one address row, and any other query one id row with 7, the
            // id the contact pick returns later.
            if (uri.getPath().endsWith("/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{"Ann Lee", "555-0100"});
                return phones;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{uri.getPath().endsWith("/emails") ? ContactsContract.CommonDataKinds.Email.DATA : ContactsContract.Contacts._ID});
            cursor.addRow(new Object[]{uri.getPath().endsWith("/emails") ? "ann@example.org" : "7"});
            return cursor;
        }

        /**
         * Writes and type lookups do nothing; the provider only serves reads.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** An R1620 sending 23.5 ℃ and 40.1 %RH, recorded until its first sample is stored. */
    private PlayedMeter recordingMeter() {
        PlayedMeter meter = connect("R1620-0042", "00:11:22:33:44:55");
        // Two channels, so the live CSV and the report both carry two columns.
        meter.send(PlayedMeter.reading(false, new float[]{23.5f, 40.1f}, new int[]{1, 1}, new int[]{0x22, 0x2B}));
        startRecording();
        waitForSample("23.5");
        return meter;
    }

    private static String toast() {
        // String.valueOf turns the absence of a toast into "null", so waitFor can compare without
        // a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A 40×30 bitmap compressed at JPEG quality 90 gives a real picture file that decoders
            // accept.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void recordExportsAsPdfAndCsv() throws Exception {
        // Two samples over two devices, the first with only B, so the CSV must leave A empty on
        // that row.
        HistoryBean hall = recording("Hall", "2024-05-01 10:00:00",
                new String[]{"2024-05-01 10:00:01", "B", "mA", "3.0"},
                new String[]{"2024-05-01 10:00:02", "A", "℃", "21.5", "B", "mA", "3.5"});
        // The page finds the record through its id in the historyId extra.
        Activity info = Robolectric.buildActivity(HistoryInfoActivity.class, new Intent().putExtra("historyId", hall.getId())).setup().get();
        info.findViewById(R.id.import_tv).performClick();
        // On this sheet, item 0 is the PDF export and item 1, below, is the CSV.
        tapSheetItem(0);
        Activity pdf = open(info, HistoryPdfActivity.class).get();
        // Wait for the saved toast first; only after it is the file present in importpdf.
        waitFor(() -> toast().equals(pdf.getString(R.string.share_save_ok)));
        // The preview cannot render here (no native pdfium): the screen stays and the load error is logged.
        waitFor(() -> !ShadowLog.getLogsForTag("PDFView").isEmpty());
        File[] built = documents("importpdf").listFiles();
        assertEquals(1, built.length);
        // Names are exactly 14 digits plus the extension, here .pdf.
        assertTrue(built[0].getName().matches("\\d{14}\\.pdf"));
        pdf.findViewById(R.id.toolbar_right_title).performClick();
        assertEquals(Arrays.asList(built[0]), shared(pdf));
        // The PDF writes the unit as °C, while the CSV below keeps ℃.
        String text = pdfText(built[0]);
        for (String part : new String[]{"Hall", "DataTime", "A", "B", "2024-05-01 10:00:01", "3.0(mA)", "21.5(°C)", "3.5(mA)"}) {
            assertTrue(part, text.contains(part));
        }

        info.findViewById(R.id.import_tv).performClick();
        tapSheetItem(1);
        // The CSV export shares straight away, without a preview screen.
        File csv = shared(info).get(0);
        assertEquals(documents("historyexcel"), csv.getParentFile());
        assertTrue(csv.getName().matches("\\d{14}\\.csv"));
        assertTrue(ShadowToast.showedToast(info.getString(R.string.share_save_ok) + "\n" + csv.getPath()));
        // Rows are the device names, then the units, then one line per time, with an empty cell
        // where a device sent nothing, as in the first sample.
        assertEquals(Arrays.asList("Device Name,A,B", "DateTime,℃,mA", "2024-05-01 10:00:01,,3.0", "2024-05-01 10:00:02,21.5,3.5"), csv(csv));
    }

    @Test
    public void liveCsvThatCannotBeWrittenIsReportedAndNotShared() throws Exception {
        recordingMeter();
        // A plain file named like the export folder makes the live CSV save fail.
        documents("importexcel").getParentFile().mkdirs();
        assertTrue(documents("importexcel").createNewFile());
        tap(R.id.bottom_menu_share_rl);
        tapSheetItem(2);
        waitFor(() -> toast().equals(main.getString(R.string.share_save_fail)));
        // A null next started activity means that no share chooser or other screen was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void recordCsvThatCannotBeWrittenIsNotShared() throws Exception {
        HistoryBean hall = recording("Hall", "2024-05-01 10:00:00", new String[]{"2024-05-01 10:00:01", "B", "mA", "3.0"});
        File folder = documents("historyexcel");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        Activity info = Robolectric.buildActivity(HistoryInfoActivity.class, new Intent().putExtra("historyId", hall.getId())).setup().get();
        info.findViewById(R.id.import_tv).performClick();
        tapSheetItem(1);
        // Wait for the latest dialog to close, so the failed save has finished before checking
        // that nothing was started.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(info).peekNextStartedActivity());
    }

    @Test
    public void recordPdfPreviewShowsOnceReadAccessIsGrantedBelowApi33() {
        HistoryBean hall = recording("Hall", "2024-05-01 10:00:00", new String[]{"2024-05-01 10:00:01", "B", "mA", "3.0"});
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 32 to take the storage-permission branch. It is restored in
        // finally, because it is a static field that later tests share.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Activity pdf = Robolectric.buildActivity(HistoryPdfActivity.class, new Intent().putExtra("historyId", hall.getId())).setup().get();
            waitFor(() -> shadowOf(pdf).getLastRequestedPermission() != null);
            // The PDF screen asks for read access with request code 9 while that access is denied.
            assertEquals(9, shadowOf(pdf).getLastRequestedPermission().requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Granting alone does not resume the screen, so the result callback is called by hand
            // with the same code 9.
            pdf.onRequestPermissionsResult(9, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            waitFor(() -> toast().equals(pdf.getString(R.string.share_save_ok)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void liveRecordingExportsPdfReportCsvAndChartImage() throws Exception {
        PlayedMeter meter = recordingMeter();

        // PDF report: it stops the recording.
        tap(R.id.bottom_menu_share_rl);
        tapSheetItem(1);
        // Choosing the PDF report stops the recording, so the ripple on the record button is off.
        assertFalse(((RippleLayout) main.findViewById(R.id.bottom_menu_play_rl)).isRippleAnimationRunning());
        Activity report = open(main, ImportPdfActivity.class).get();
        // Registered under the contacts authority, so the screen's lookups of the picked contact
        // reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        report.findViewById(R.id.company_info_contacts).performClick();
        Intent pick = shadowOf(report).getNextStartedActivity();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // The pick result carries contact id 7, which Contacts returns for its id query, so the
        // phone and e-mail lookups fill the report.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        type(report, R.id.company_edit2, "Acme Air Ltd");
        type(report, R.id.custom_edit1, "City Hall");
        type(report, R.id.history_name, "Job 7");
        type(report, R.id.notes_info_edit, "Filters changed");
        report.findViewById(R.id.company_info_choose).performClick();
        // Item 1 of the picture sheet leads to an ACTION_PICK album intent.
        tapSheetItem(1);
        Intent album = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(report).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(documents("album/logo.jpg")))));
        assertEquals(View.VISIBLE, report.findViewById(R.id.company_info_iv).getVisibility());
        report.findViewById(R.id.image_info_take).performClick();
        Intent camera = shadowOf(report).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera app runs here, so the test writes the picture itself to the EXTRA_OUTPUT
        // location before reporting success.
        picture(Screens.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent());
        report.findViewById(R.id.inpreview_info_text).performClick();
        // Preview builds the PDF; the saved toast marks it as written, and the pdf view becomes
        // visible.
        waitFor(() -> toast().equals(report.getString(R.string.share_save_ok)));
        assertEquals(View.VISIBLE, report.findViewById(R.id.pdfview).getVisibility());
        report.findViewById(R.id.import_send).performClick();
        List<File> sent = shared(report);
        // Reports go to importpdf, the same folder that holds record PDFs.
        assertEquals(documents("importpdf"), sent.get(0).getParentFile());
        // Two embedded images: the album logo and the camera photo.
        assertEquals(2, Screens.pdfImages(sent.get(0)));
        String text = pdfText(sent.get(0));
        for (String part : new String[]{"Ann Lee", "555-0100", "ann@example.org", "Acme Air Ltd", "City Hall", "Job 7", "Filters changed", "R1620-0042", "23.5(℃)", "40.1(%RH)"}) {
            assertTrue(part, text.contains(part));
        }

        // CSV: one row per sample of the new recording, each with its own values.
        startRecording();
        waitForSample("23.5");
        // A new reading, so the last row differs from the first.
        meter.send(PlayedMeter.reading(false, new float[]{24.0f, 41.0f}, new int[]{1, 1}, new int[]{0x22, 0x2B}));
        waitForSample("24.0");
        tap(R.id.bottom_menu_share_rl);
        tapSheetItem(2);
        // Live CSVs land in importexcel, apart from historyexcel, which records use.
        File csv = shared(main).get(0);
        assertEquals(documents("importexcel"), csv.getParentFile());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.share_save_ok) + "\n" + csv.getPath()));
        List<String> lines = csv(csv);
        // Both columns carry the same device name, one per channel, with each channel's unit below
        // it.
        assertEquals(Arrays.asList("Device Name,R1620-0042,R1620-0042", "DateTime,℃,%RH"), lines.subList(0, 2));
        assertTrue(lines.get(2).endsWith(",23.5,40.1"));
        assertTrue(lines.get(lines.size() - 1).endsWith(",24.0,41.0"));
        // Each row has the time its sample arrived.
        assertFalse(lines.get(2).substring(0, 19).equals(lines.get(lines.size() - 1).substring(0, 19)));

        // Chart image, from the chart tab.
        startRecording();
        waitForSample("24.0");
        // Switch to the chart tab before choosing sheet item 3, the chart image.
        tap(R.id.top_radio_two);
        tap(R.id.bottom_menu_share_rl);
        tapSheetItem(3);
        Activity image = open(main, ImportBitmapActivity.class).get();
        image.findViewById(R.id.toolbar_right_title).performClick();
        File jpeg = shared(image).get(0);
        assertEquals(documents("importbtimap"), jpeg.getParentFile());
        assertTrue(jpeg.getName().matches("\\d{14}\\.jpg"));
        // FFD8 are the two bytes every JPEG file begins with, so the file is a real JPEG and also
        // decodes to a bitmap with a width.
        assertEquals("FFD8", PlayedMeter.hex(Arrays.copyOf(Files.readAllBytes(jpeg.toPath()), 2)));
        assertTrue(BitmapFactory.decodeFile(jpeg.getPath()).getWidth() > 0);
    }

    /** Real decoding: a missing or broken picture decodes to nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cancelledPhotoIsLeftOutAndFailedSavesAreReported() throws Exception {
        // Native graphics make BitmapFactory return null for the text file, and the report then
        // ends with the fail toast.
        recordingMeter();

        // A cancelled camera leaves the customer without a photo; a picked image that is no picture
        // stops the report, and nothing is offered to share.
        tap(R.id.bottom_menu_share_rl);
        tapSheetItem(1);
        Activity report = open(main, ImportPdfActivity.class).get();
        report.findViewById(R.id.custom_info_choose).performClick();
        tapSheetItem(0);
        // A cancelled result with no data intent; the report still builds and shares after it.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        report.findViewById(R.id.inpreview_info_text).performClick();
        waitFor(() -> toast().equals(report.getString(R.string.share_save_ok)));
        report.findViewById(R.id.import_send).performClick();
        // The report without a customer photo still carries the meter name.
        assertTrue(pdfText(shared(report).get(0)).contains("R1620-0042"));

        report.findViewById(R.id.image_info_add).performClick();
        File notes = documents("album/notes.jpg");
        notes.getParentFile().mkdirs();
        // Plain text saved under a .jpg name and picked as the album image.
        Files.write(notes.toPath(), "not a picture".getBytes());
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        report.findViewById(R.id.inpreview_info_text).performClick();
        waitFor(() -> toast().equals(report.getString(R.string.share_save_fail)));
        // After the failed build, the share action on the toolbar stays invisible.
        assertEquals(View.INVISIBLE, report.findViewById(R.id.toolbar_right_title).getVisibility());

        // The chart image, with a file where its folder belongs: the save fails and says so.
        startRecording();
        waitForSample("23.5");
        tap(R.id.top_radio_two);
        tap(R.id.bottom_menu_share_rl);
        tapSheetItem(3);
        Activity image = open(main, ImportBitmapActivity.class).get();
        // The folder file is created only after the screen has opened, so opening succeeds and
        // only the save fails.
        assertTrue(documents("importbtimap").createNewFile());
        // The earlier saved toast is cleared, so waitFor sees only the fail toast of this save.
        ShadowToast.reset();
        image.findViewById(R.id.toolbar_right_title).performClick();
        waitFor(() -> toast().equals(image.getString(R.string.share_save_fail)));
        // No dialog is left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

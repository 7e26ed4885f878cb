/*
 * Collects company, customer, file, photo and note details on one screen. It builds a PDF report
 * from them together with device readings passed in the launching intent, then previews or shares
 * it. Taps in onClick toggle form sections, open camera, gallery or contact pickers, or start a
 * build. Picker results return through onActivityResult, and on releases before Android 13 storage
 * and contact permissions detour through onRequestPermissionsResult, which resumes the step that
 * asked. Each build runs buildPdf on a worker thread between a START and a RESULT message on the
 * handler, which shows the progress dialog and then either previews the file in pdfView or passes
 * it to sharePdf; the picture paths and sharePath are the state these steps share.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.LoadLocalImageUtil;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.tjy.Tools.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImportPdfActivity extends BaseActivity implements View.OnClickListener, OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {

    private TextView import_send,toolbartitle,toolbarLeftTitle,toolbarRightTitle;
    private TextView text1, text2, text3, text4, text5, text6;
    private LinearLayout company_info_ll, custom_info_ll, file_info_ll;
    /**
     * Device details read once from the launching intent in initIntent, each null if its extra was
     * absent. buildPdf prints deviceFirstNames, serialValues and firmware as three side-by-side
     * columns, one line per entry, so their lines match up only when the three lists hold the same
     * devices in the same order.
     */
    private ArrayList<String> deviceFirstNames;
    /**
     * deviceNames and deviceValues fill the readings table in buildPdf. With isLeftTwo false each
     * name sits beside the value at the same position; with isLeftTwo true only the first name is
     * used, repeated once per value.
     */
    private ArrayList<String> deviceNames;
    private ArrayList<String> deviceValues;
    private ArrayList<String> serialValues;
    private ArrayList<String> firmware;
    /**
     * One entry per reading line in the isLeftTwo layout: 0 prints Supply air and any other value
     * prints Return air in the fourth column.
     */
    private ArrayList<Integer> flow_mode_threes;
    /**
     * Section headings from pdf_titlearray. buildPdf reads indexes 0, 2, 3 and 4 outside any inner
     * try, so the array needs at least five entries or the lookup throws and the whole build fails
     * through the outer catch.
     */
    private String[] titleArray;
    private EditText history_name, notes_info_edit, device_id, custom_edit1, custom_edit2, custom_edit3, custom_edit4, custom_edit5, custom_edit6, company_edit1, company_edit2, company_edit3, company_edit4, company_edit5, company_edit6, company_edit7, company_edit8, company_edit9;
    private ImageView custom_info_iv, company_info_iv, image_info_iv;
    private TextView inpreview_info_text, company_info_contacts, company_info_delete, company_info_choose, custom_info_contacts, custom_info_delete, custom_info_choose, image_info_add, image_info_take;
    /**
     * imagePath, customPath and companyPath hold the free photo, the customer picture and the
     * company logo. Camera requests set them before the camera returns; gallery results set them
     * from the returned Uri. A null or empty path means no picture, and buildPdf then leaves that
     * table cell blank.
     */
    private String imagePath;
    /**
     * Folder name built in initView from the app name plus /importpdf. The same folder is passed
     * to BitmapUtil for both camera photos and generated PDFs.
     */
    private String SAVE_PDF_PATH;
    private RelativeLayout image_info_ll;
    private String customPath;
    private String companyPath;
    /**
     * Handler message codes. Every build posts a START from the main thread before the worker
     * begins and a RESULT from the worker after buildPdf returns; the SAVE pair ends in a preview,
     * the SEND pair ends in sharing.
     */
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SEND_START = 3;
    private static final int PDF_SEND_RESULT = 4;
    private PDFView pdfView;
    /**
     * Attachment list for the share intent. sharePdf empties or creates it and then adds one Uri,
     * so at the moment the intent is sent it holds only the current PDF.
     */
    public ArrayList<Uri> dataPathStrings;
    /**
     * Chooses the readings layout in buildPdf. true gives one line per value, labelled with the
     * first device name, plus a flow-mode column; false pairs each name with its value. Defaults
     * to false when the extra is absent.
     */
    private boolean isLeftTwo;
    /**
     * Progress dialog shown on each START message and dismissed on the matching RESULT message.
     * initProgress makes it non-cancelable, so only those messages close it.
     */
    private ProgressDialog myDialog;
    private ActionSheetDialog actionSheetDialog;
    private int widowsscreenWidth;
    /**
     * An empty sharePath means no PDF has been built yet on this screen, or the last build failed.
     */
    private String sharePath = "", shareName = "";
    /**
     * Bold 10 and 20 point fonts, rebuilt on the main thread before each build. The worker reads
     * them safely because Thread.start is called after the assignments, and starting a thread
     * makes earlier writes visible to it.
     */
    private Font fonts10, fonts20;

    /**
     * Remember which picture a pending camera request (101 company, 102 customer, 103 photo) or
     * gallery request (201, 202, 203) is for. A permission grant in onRequestPermissionsResult
     * uses them to resume the right action, and the same numbers become the activity request codes
     * routed in onActivityResult. Zero means nothing has been chosen yet.
     */
    private int requestCameraCode = 0;
    private int requestAlbumCode = 0;
  private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the init methods run, because each of them looks up its
        // views by id and the click handlers and buildPdf use those views without null checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.importpdf_layout);
        initIntent();
        initBarAndDrawer();
        initView();
    }

    /**
     * Reads the device lists and layout flag from the intent extras. Any exception is swallowed
     * and leaves the affected fields null; buildPdf then prints an empty placeholder table for a
     * null deviceFirstNames or deviceNames, and drops a section whose other lists are null.
     */
    private void initIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                deviceFirstNames = intent.getStringArrayListExtra("pdfDeviceNameKey");
                serialValues = intent.getStringArrayListExtra("pdfSerialNameKey");
                firmware = intent.getStringArrayListExtra("pdfFirmwareKey");
                deviceNames = intent.getStringArrayListExtra("pdfNameKey");
                deviceValues = intent.getStringArrayListExtra("pdfValueKey");
                isLeftTwo = intent.getBooleanExtra("lefttwo", false);
                flow_mode_threes = intent.getIntegerArrayListExtra("pdfVolumeFlowStateThreeKey");
            }
        } catch (Exception e) {

        }
    }

      private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        toolbartitle.setText(R.string.share_pdf_title);
        toolbarLeftTitle = (TextView) findViewById(R.id.toolbar_left_title);
        // The left title acts as a back button in two steps. While the preview is visible, a tap
        // only hides it; a tap with the preview hidden, or before pdfView exists, closes the
        // activity.
        toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pdfView != null) {
                    if (pdfView.getVisibility() == View.VISIBLE) {
                        pdfView.setVisibility(View.INVISIBLE);
                        return;
                    }
                }

                finish();
            }
        });
        toolbarRightTitle = (TextView) findViewById(R.id.toolbar_right_title);
        // Shares whatever file sharePath names, without building a new one. The title is made
        // visible by the SAVE_START message and hidden again when that build fails, so it is
        // normally reachable only after a preview build.
        toolbarRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePdf();

            }
        });

        setSupportActionBar(toolbar);
        // The visible title text lives in toolbar_title, so the action bar's own title is cleared
        // and only the custom text shows.
        getSupportActionBar().setTitle(null);
    }

    private void initView() {
        titleArray = getResources().getStringArray(R.array.pdf_titlearray);
        // The resulting folder is the app name followed by /importpdf. Camera photos and PDFs both
        // go under it, so a change here moves both.
        SAVE_PDF_PATH = getResources().getString(R.string.app_name) + "/importpdf";
        import_send = (TextView) findViewById(R.id.import_send);
        import_send.setOnClickListener(this);
        inpreview_info_text = (TextView) findViewById(R.id.inpreview_info_text);
        inpreview_info_text.setOnClickListener(this);
        pdfView = (PDFView) findViewById(R.id.pdfview);
        initCompany();
        initCustom();
        //历史记录
        initFile();
        initImage();
        initNote();
        // initProgress must run during setup, because the handler calls myDialog.isShowing and
        // show without a null check on every START and RESULT message.
        initProgress();


    }

    /**
     * Wires the company section. The header text toggles company_info_ll, delete clears the
     * fields, and choose opens the logo picker. company_edit1 to company_edit8 feed the top right
     * block of the PDF, and company_edit9 feeds the footer table.
     */
    private void initCompany() {
        text1 = (TextView) findViewById(R.id.company_info_text1);
        text1.setOnClickListener(this);
        company_info_ll = (LinearLayout) findViewById(R.id.company_info_ll);
        company_info_contacts = (TextView) findViewById(R.id.company_info_contacts);
        company_info_delete = (TextView) findViewById(R.id.company_info_delete);
        company_info_choose = (TextView) findViewById(R.id.company_info_choose);
        company_info_delete.setOnClickListener(this);
        company_info_choose.setOnClickListener(this);
        company_edit1 = (EditText) findViewById(R.id.company_edit1);
        company_edit2 = (EditText) findViewById(R.id.company_edit2);
        company_edit3 = (EditText) findViewById(R.id.company_edit3);
        company_edit4 = (EditText) findViewById(R.id.company_edit4);
        company_edit5 = (EditText) findViewById(R.id.company_edit5);
        company_edit6 = (EditText) findViewById(R.id.company_edit6);
        company_edit7 = (EditText) findViewById(R.id.company_edit7);
        company_edit8 = (EditText) findViewById(R.id.company_edit8);
        company_edit9 = (EditText) findViewById(R.id.company_edit9);
        company_info_iv = (ImageView) findViewById(R.id.company_info_iv);
    }

    /**
     * Moves each caret to the end of its text after a contact fill, so further typing continues
     * after the filled value. company_edit9 is left alone because contact fills and
     * clearCompanyContact never change it.
     */
    private void updateCompanySelection() {
        company_edit1.setSelection(company_edit1.getText().toString().length());
        company_edit2.setSelection(company_edit2.getText().toString().length());
        company_edit3.setSelection(company_edit3.getText().toString().length());
        company_edit4.setSelection(company_edit4.getText().toString().length());
        company_edit5.setSelection(company_edit5.getText().toString().length());
        company_edit6.setSelection(company_edit6.getText().toString().length());
        company_edit7.setSelection(company_edit7.getText().toString().length());
        company_edit8.setSelection(company_edit8.getText().toString().length());
    }

    /**
     * Same caret move for the six customer fields, called after a contact is copied in under
     * request code 301.
     */
    private void updateCustomSelection() {
        custom_edit1.setSelection(custom_edit1.getText().toString().length());
        custom_edit2.setSelection(custom_edit2.getText().toString().length());
        custom_edit3.setSelection(custom_edit3.getText().toString().length());
        custom_edit4.setSelection(custom_edit4.getText().toString().length());
        custom_edit5.setSelection(custom_edit5.getText().toString().length());
        custom_edit6.setSelection(custom_edit6.getText().toString().length());
    }


    /**
     * Wires the customer section the same way as initCompany. custom_edit1 to custom_edit6 become
     * the lines of the customer column in the PDF.
     */
    private void initCustom() {
        text2 = (TextView) findViewById(R.id.custom_info_text1);
        text2.setOnClickListener(this);
        custom_info_ll = (LinearLayout) findViewById(R.id.custom_info_ll);
        custom_info_contacts = (TextView) findViewById(R.id.custom_info_contacts);
        custom_info_delete = (TextView) findViewById(R.id.custom_info_delete);
        custom_info_choose = (TextView) findViewById(R.id.custom_info_choose);
        custom_info_delete.setOnClickListener(this);
        custom_info_choose.setOnClickListener(this);
        custom_edit1 = (EditText) findViewById(R.id.custom_edit1);
        custom_edit2 = (EditText) findViewById(R.id.custom_edit2);
        custom_edit3 = (EditText) findViewById(R.id.custom_edit3);
        custom_edit4 = (EditText) findViewById(R.id.custom_edit4);
        custom_edit5 = (EditText) findViewById(R.id.custom_edit5);
        custom_edit6 = (EditText) findViewById(R.id.custom_edit6);
        custom_info_iv = (ImageView) findViewById(R.id.custom_info_iv);
    }

    /**
     * history_name and device_id become optional rows in the customer table. Each one adds both a
     * label and a value line only when it is non-empty.
     */
    private void initFile() {
        text3 = (TextView) findViewById(R.id.file_info_text1);
        text3.setOnClickListener(this);
        file_info_ll = (LinearLayout) findViewById(R.id.file_info_ll);
        history_name = (EditText) findViewById(R.id.history_name);
        device_id = (EditText) findViewById(R.id.device_id);
    }


    /**
     * Wires the free photo section. add opens the gallery with code 203 and take opens the camera
     * with code 103; the chosen picture is printed near the end of the PDF.
     */
    private void initImage() {
        text4 = (TextView) findViewById(R.id.image_info_text1);
        text4.setOnClickListener(this);
        image_info_ll = (RelativeLayout) findViewById(R.id.image_info_ll);
        image_info_add = (TextView) findViewById(R.id.image_info_add);
        image_info_take = (TextView) findViewById(R.id.image_info_take);
        image_info_add.setOnClickListener(this);
        image_info_take.setOnClickListener(this);
        image_info_iv = (ImageView) findViewById(R.id.image_info_iv);
    }

    /**
     * The notes text is printed as typed into a single-cell table. An empty note still produces an
     * empty box.
     */
    private void initNote() {
        text5 = (TextView) findViewById(R.id.notes_info_text1);
        text5.setOnClickListener(this);
        notes_info_edit = (EditText) findViewById(R.id.notes_info_edit);
    }


    /**
     * Offers camera or gallery for the customer picture, using codes 102 and 202. From Android 13
     * on, no storage permission is asked. Below that, the code is stored first, and if the
     * permission is missing the action resumes in onRequestPermissionsResult after a grant, under
     * 5 for the camera and 4 for the gallery.
     */
    private void customChooseDialog(final Context context) {
        actionSheetDialog = new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.photo_dia_camera), R.color.sheetdialog_text_color,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestCameraCode = 102;
                            // takePhotos returns the target path right away. A photo exists at
                            // that path only after the camera returns RESULT_OK under 102; a
                            // cancel clears customPath in onActivityResult.
                            customPath = BitmapUtil.takePhotos(ImportPdfActivity.this,SAVE_PDF_PATH,requestCameraCode);
                        } else {
                            if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                requestCameraCode = 102;
                                PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                            } else {
                                requestCameraCode = 102;
                                customPath = BitmapUtil.takePhotos(ImportPdfActivity.this,SAVE_PDF_PATH,requestCameraCode);
                            }
                        }

                    }
                }).addSheetItem(getString(R.string.photo_dia_file), R.color.sheetdialog_text_color,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestAlbumCode = 202;
                            // The picked image's path arrives later in onActivityResult under 202,
                            // which overwrites customPath and refreshes the thumbnail.
                            BitmapUtil.openPhotos(context, requestAlbumCode);
                        } else {
                            if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                requestAlbumCode = 202;
                                PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                            } else {
                                requestAlbumCode = 202;
                                BitmapUtil.openPhotos(context, requestAlbumCode);
                            }
                        }

                    }
                });
        actionSheetDialog.show();

    }


    /**
     * Same flow as customChooseDialog, for the company logo, with camera code 101 and gallery code
     * 201. The results land in companyPath.
     */
    public void companyChooseDialog(final Context context) {
        actionSheetDialog = new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.photo_dia_camera), R.color.sheetdialog_text_color,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestCameraCode = 101;
                            companyPath = BitmapUtil.takePhotos(ImportPdfActivity.this,SAVE_PDF_PATH,requestCameraCode);
                        } else {
                            if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                requestCameraCode = 101;
                                PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);

                            } else {
                                requestCameraCode = 101;
                                companyPath = BitmapUtil.takePhotos(ImportPdfActivity.this,SAVE_PDF_PATH,requestCameraCode);
                            }

                        }

                    }
                }).addSheetItem(getString(R.string.photo_dia_file), R.color.sheetdialog_text_color,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestAlbumCode = 201;
                            BitmapUtil.openPhotos(context, requestAlbumCode);
                        } else {
                            if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                requestAlbumCode = 201;
                                PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                            } else {
                                requestAlbumCode = 201;
                                BitmapUtil.openPhotos(context, requestAlbumCode);
                            }
                        }

                    }
                });
        actionSheetDialog.show();
    }


    /**
     * Each case resumes the action that asked for the permission: 5 the camera, 4 the gallery, 10
     * a preview build, 9 the preview of a finished file. On denial, if PermissionUtil reports that
     * no rationale should be shown, an alert is raised and nothing resumes. Otherwise the same
     * permission is requested again under the same code, so the loop repeats until the user grants
     * or reaches the alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // camera
            case 5: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // requestCameraCode still holds the value set when the camera option was
                    // tapped. The returned path is stored in the matching field before the camera
                    // starts, so onActivityResult can read it. A value outside 101 to 103 starts
                    // no camera.
                    if (requestCameraCode == 101) {
                        companyPath = BitmapUtil.takePhotos(ImportPdfActivity.this,SAVE_PDF_PATH,requestCameraCode);
                    } else if (requestCameraCode == 102) {
                        customPath = BitmapUtil.takePhotos(ImportPdfActivity.this,SAVE_PDF_PATH,requestCameraCode);
                    }else if(requestCameraCode == 103){
                        imagePath  = BitmapUtil.takePhotos(ImportPdfActivity.this,SAVE_PDF_PATH,requestCameraCode);
                    }

                } else {
                    if(!PermissionUtil.shouldShowRequestPermissionRationale(ImportPdfActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.shouldShowRequestAlert(ImportPdfActivity.this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                        return;
                    }

                    PermissionUtil.requestActivityPermission(ImportPdfActivity.this,new
                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},5);

                }
                break;
            }

            // album
            case 4: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // requestAlbumCode carries 201, 202 or 203 from the tap that asked. It is
                    // reused as the gallery request code, so onActivityResult routes the picked
                    // image to the right field.
                    BitmapUtil.openPhotos(ImportPdfActivity.this,requestAlbumCode);
                } else {
                    if(!PermissionUtil.shouldShowRequestPermissionRationale(ImportPdfActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE)){
                        PermissionUtil.shouldShowRequestAlert(ImportPdfActivity.this,R.string.permission_read_external,R.string.permission_ok,R.string.permission_cancel);
                        return ;
                    }

                    PermissionUtil.requestActivityPermission(ImportPdfActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},4);

                }
                break;
            }
            // save pdf
            case 10: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    inpreviewPdf();
                } else {
                    if(!PermissionUtil.shouldShowRequestPermissionRationale(ImportPdfActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        PermissionUtil.shouldShowRequestAlert(ImportPdfActivity.this,R.string.permission_read_external,R.string.permission_ok,R.string.permission_cancel);
                        return ;
                    }
                    PermissionUtil.requestActivityPermission(ImportPdfActivity.this,new
                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},10);

                }
                break;
            }
            // preview pdf
            case 9: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // sharePath was set by the build whose RESULT message asked for this
                    // permission. displayFromFile skips loading when no file exists at that path.
                    displayFromFile(new File(sharePath));
                } else {
                    if(!PermissionUtil.shouldShowRequestPermissionRationale(ImportPdfActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE)){
                        PermissionUtil.shouldShowRequestAlert(ImportPdfActivity.this,R.string.permission_read_external,R.string.permission_ok,R.string.permission_cancel);
                        return ;
                    }
                    PermissionUtil.requestActivityPermission(ImportPdfActivity.this,new
                            String[]{Manifest.permission.READ_EXTERNAL_STORAGE},9);

                }
                break;
            }
            default: {
                // Other codes, including 8 from the contact buttons, go to the superclass. No
                // contact picker is opened from here, so after granting READ_CONTACTS the contact
                // button has to be tapped again.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Routes returned pictures and contacts by request code, but only on RESULT_OK. Camera codes
     * 101 to 103 reuse the path stored when the camera started, gallery codes 201 to 203 resolve
     * it from the returned Uri, and 300 and 301 copy a picked contact into the company or customer
     * fields. super is called last in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    resultCompanyImage(companyPath);
                    break;
                case 201:
                    // The gallery Uri is turned into a file path because buildPdf decodes pictures
                    // with BitmapFactory.decodeFile, which needs a path rather than a Uri.
                    companyPath = BitmapUtil.getRealPathFromURI(ImportPdfActivity.this, data.getData());
                    resultCompanyImage(companyPath);
                    break;
                case 102:
                    resultCustomImage(customPath);
                    break;
                case 202:
                    customPath = BitmapUtil.getRealPathFromURI(ImportPdfActivity.this, data.getData());
                    resultCustomImage(customPath);

                    break;
                case 103:
                    resultImageImage(imagePath);
                    break;
                case 203:
                    imagePath = BitmapUtil.getRealPathFromURI(ImportPdfActivity.this, data.getData());
                    resultImageImage(imagePath);
                    break;
                case 300:
                    // The fields are cleared first, so values from an earlier contact do not
                    // remain when the new one has no phone or email. The picked row's _ID is then
                    // used to query the phone and email tables for that contact.
                    clearCompanyContact();
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    cursor.close();

                    ContentResolver contentResolver = getContentResolver();
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);

                    // Each phone row overwrites the same two fields, so for a contact with three
                    // numbers only the last row returned is kept. With no phone rows, both name
                    // and number stay empty, because the name is read from the phone rows too.
                    while (phoneCursor.moveToNext()) {
                        String contactName = phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                        String contactNumber = phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        company_edit1.setText(contactName);
                        company_edit4.setText(contactNumber);
                    }
                    phoneCursor.close();

                    Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
                    // The last email row wins in the same way, and company_edit5 stays empty when
                    // the contact has no email.
                    while (emailCursor.moveToNext()) {
                        String contactEmail = emailCursor.getString(emailCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        company_edit5.setText(contactEmail);
                    }
                    emailCursor.close();
                    // Runs after all setText calls, so the caret sits at the end of each filled
                    // value.
                    updateCompanySelection();
                    break;
                case 301:
                    // Same steps as case 300, but for the customer: the name goes to custom_edit1,
                    // the number to custom_edit5 and the email to custom_edit6, with the last row
                    // winning in each.
                    clearCustomContact();
                    Uri customUri = data.getData();
                    Cursor customCursor = getContentResolver().query(customUri, null, null, null, null);
                    customCursor.moveToFirst();
                    String customContactId = customCursor.getString(customCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    customCursor.close();

                    ContentResolver customResolver = getContentResolver();
                    Cursor customPhoneCursor = customResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(customContactId)}, null);

                    while (customPhoneCursor.moveToNext()) {
                        String customName = customPhoneCursor.getString(customPhoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                        String customNumber = customPhoneCursor.getString(customPhoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        custom_edit1.setText(customName);
                        custom_edit5.setText(customNumber);
                    }
                    customPhoneCursor.close();

                    Cursor customEmailCursor = customResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(customContactId)}, null);
                    while (customEmailCursor.moveToNext()) {
                        String customEmail = customEmailCursor.getString(customEmailCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        custom_edit6.setText(customEmail);
                    }
                    customEmailCursor.close();
                    updateCustomSelection();
                    break;
            }
        } else if (requestCode == 101) {
            // A cancelled camera leaves no photo at the path takePhotos returned.
            companyPath = null;
        } else if (requestCode == 102) {
            customPath = null;
        } else if (requestCode == 103) {
            imagePath = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empties company fields 1 to 8, both for the delete button and before a contact fill.
     * company_edit9, which feeds the footer, keeps its text.
     */
    private void clearCompanyContact() {
        company_edit1.setText("");
        company_edit2.setText("");
        company_edit3.setText("");
        company_edit4.setText("");
        company_edit5.setText("");
        company_edit6.setText("");
        company_edit7.setText("");
        company_edit8.setText("");
    }

    /**
     * Empties all six customer fields, both for the delete button and before a contact fill with
     * code 301.
     */
    private void clearCustomContact() {
        custom_edit1.setText("");
        custom_edit2.setText("");
        custom_edit3.setText("");
        custom_edit4.setText("");
        custom_edit5.setText("");
        custom_edit6.setText("");
    }

    /**
     * Shows the logo thumbnail. A non-empty path is loaded and cropped to fill the view; a null or
     * empty path shows the edit_phone2 placeholder scaled to fit. The view is made visible in both
     * cases.
     */
    protected void resultCompanyImage(String resource_absolutePath) {
        company_info_iv.setVisibility(View.VISIBLE);
        if (resource_absolutePath != null && !resource_absolutePath.equals("")) {
            company_info_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LoadLocalImageUtil.getInstance().displayImage(2, resource_absolutePath, company_info_iv);
        } else {
            company_info_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LoadLocalImageUtil.getInstance().displayImage(R.mipmap.edit_phone2, company_info_iv);
        }
    }

    /**
     * Same thumbnail logic as resultCompanyImage, for the customer picture view.
     */
    protected void resultCustomImage(String resource_absolutePath) {
        custom_info_iv.setVisibility(View.VISIBLE);
        if (resource_absolutePath != null && !resource_absolutePath.equals("")) {
            custom_info_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LoadLocalImageUtil.getInstance().displayImage(2, resource_absolutePath, custom_info_iv);
        } else {
            custom_info_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LoadLocalImageUtil.getInstance().displayImage(R.mipmap.edit_phone2, custom_info_iv);
        }
    }

    /**
     * Same thumbnail logic, for the free photo view. It is also reached with a null path when a
     * gallery lookup returns none.
     */
    protected void resultImageImage(String resource_absolutePath) {
        image_info_iv.setVisibility(View.VISIBLE);
        if (resource_absolutePath != null && !resource_absolutePath.equals("")) {
            image_info_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LoadLocalImageUtil.getInstance().displayImage(2, resource_absolutePath, image_info_iv);
        } else {
            image_info_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LoadLocalImageUtil.getInstance().displayImage(R.mipmap.edit_phone2, image_info_iv);
        }
    }

    @Override
    public void onClick(View v) {
        // Each section header toggles its section between VISIBLE and GONE, so a second tap
        // restores the first state.
        switch (v.getId()) {
            case R.id.company_info_text1:
                company_info_ll.setVisibility(company_info_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.custom_info_text1:
                custom_info_ll.setVisibility(custom_info_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.file_info_text1:
                file_info_ll.setVisibility(file_info_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.image_info_text1:
                image_info_ll.setVisibility(image_info_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.notes_info_text1:
                notes_info_edit.setVisibility(notes_info_edit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.company_info_contacts:
                // From Android 13 on, the picker opens without asking. Below that, READ_CONTACTS
                // is requested with code 8 and the tap returns without opening the picker; a
                // picked contact returns under 300.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intent intentContact = new Intent(Intent.ACTION_PICK);
                    intentContact.setData(ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intentContact, 300);
                } else {
                    if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.READ_CONTACTS)) {
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 8);
                        return;
                    } else {
                        Intent intentContact = new Intent(Intent.ACTION_PICK);
                        intentContact.setData(ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intentContact, 300);
                    }

                }
                break;
            case R.id.custom_info_contacts:
                // Same as the company contact button, but the result returns under 301 and fills
                // the customer fields.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intent intentContact = new Intent(Intent.ACTION_PICK);
                    intentContact.setData(ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intentContact, 301);
                } else {
                    if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.READ_CONTACTS)) {
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 8);
                        return;
                    } else {
                        Intent intentContact = new Intent(Intent.ACTION_PICK);
                        intentContact.setData(ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intentContact, 301);
                    }
                }

                break;
            case R.id.company_info_choose:
                companyChooseDialog(ImportPdfActivity.this);

                break;
            case R.id.company_info_delete:
                clearCompanyContact();
                break;
            case R.id.custom_info_delete:
                clearCustomContact();
                break;
            case R.id.custom_info_choose:
                customChooseDialog(ImportPdfActivity.this);
                break;
            case R.id.image_info_add:
                // Same gallery flow as the choose dialogs. 203 marks the free photo, and the path
                // arrives in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestAlbumCode = 203;
                    BitmapUtil.openPhotos(ImportPdfActivity.this, requestAlbumCode);
                } else {
                    if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestAlbumCode = 203;
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                    } else {
                        requestAlbumCode = 203;
                        BitmapUtil.openPhotos(ImportPdfActivity.this, requestAlbumCode);
                    }
                }
                break;
            case R.id.image_info_take:
                // Same camera flow as the choose dialogs, with 103. imagePath holds the target
                // path until the camera returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestCameraCode = 103;
                    imagePath = BitmapUtil.takePhotos(ImportPdfActivity.this,SAVE_PDF_PATH,requestCameraCode);
                } else {
                    if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestCameraCode = 103;
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    } else {
                        requestCameraCode = 103;
                        imagePath = BitmapUtil.takePhotos(ImportPdfActivity.this,SAVE_PDF_PATH,requestCameraCode);
                    }
                }

                break;
            case R.id.inpreview_info_text:
                // Below Android 13, a missing storage permission is requested with code 10, and
                // case 10 starts the build after a grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    log.e("生成PDF===");
                    inpreviewPdf();
                } else {
                    if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                    } else {
                        log.e("生成PDF===");
                        inpreviewPdf();
                    }

                }
                break;
            case R.id.import_send:
                // When a file has already been built on this screen, it is shared as is; otherwise
                // sendPdf builds first and its RESULT message shares. Edits made after a build are
                // therefore not in the shared file until another preview build.
                if (!TextUtils.isEmpty(sharePath)) {
                    sharePdf();
                } else {
                    sendPdf();
                }

                break;
        }
    }

    /**
     * Writes the report in order: company header table, title, customer table, device table,
     * readings table, notes, photo table and footer. Every table is 500 points wide with locked
     * width, and setWidths gives relative shares; {100, 150, 150, 150} sums to 550, giving about
     * 90.9, 136.4, 136.4 and 136.4 points. Most tables sit in their own try with an empty catch,
     * so a failure there drops only that block; a failure outside those tries ends the build
     * through the outer catch.
     */
    private void buildPdf() {
        Document document = new Document();
        FileOutputStream out = null;
        try {
            long time = System.currentTimeMillis();
            Date day = new Date(time);
            // The name is the local time to the second, a 14-digit stamp plus .pdf, so builds in
            // different seconds get different files.
            SimpleDateFormat countDateformat = new SimpleDateFormat("yyyyMMddHHmmss");
            String strPdfFile = countDateformat.format(day) + ".pdf";
            shareName = strPdfFile;
            // sharePath is set before any content is written. From here on, import_send shares
            // this file instead of building a new one, unless the build below fails and clears it.
            sharePath = BitmapUtil.getRealFilePath(ImportPdfActivity.this,SAVE_PDF_PATH,shareName,Environment.DIRECTORY_DOCUMENTS);
            out = new FileOutputStream(sharePath);
            // The writer must be attached to the document before open, so that open and every
            // later add are written to the stream.
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            //paragraph
            Paragraph paraElements = new Paragraph();
            paraElements.setIndentationLeft(400);
            // Only non-empty company fields get a line, so blank fields leave no gaps; filling
            // only fields 1 and 4 gives a two-line block.
            if (company_edit1.getText().toString() != null && !company_edit1.getText().toString().equals("")) {
                paraElements.add(new Chunk(company_edit1.getText().toString(), fonts10));
                paraElements.add(Chunk.NEWLINE);
            }
            if (company_edit2.getText().toString() != null && !company_edit2.getText().toString().equals("")) {
                paraElements.add(new Chunk(company_edit2.getText().toString(), fonts10));
                paraElements.add(Chunk.NEWLINE);
            }
            if (company_edit3.getText().toString() != null && !company_edit3.getText().toString().equals("")) {
                paraElements.add(new Chunk(company_edit3.getText().toString(), fonts10));
                paraElements.add(Chunk.NEWLINE);
            }
            if (company_edit4.getText().toString() != null && !company_edit4.getText().toString().equals("")) {
                paraElements.add(new Chunk(company_edit4.getText().toString(), fonts10));
                paraElements.add(Chunk.NEWLINE);
            }
            if (company_edit5.getText().toString() != null && !company_edit5.getText().toString().equals("")) {
                paraElements.add(new Chunk(company_edit5.getText().toString(), fonts10));
                paraElements.add(Chunk.NEWLINE);
            }
            if (company_edit6.getText().toString() != null && !company_edit6.getText().toString().equals("")) {
                paraElements.add(new Chunk(company_edit6.getText().toString(), fonts10));
                paraElements.add(Chunk.NEWLINE);
            }
            if (company_edit7.getText().toString() != null && !company_edit7.getText().toString().equals("")) {
                paraElements.add(new Chunk(company_edit7.getText().toString(), fonts10));
                paraElements.add(Chunk.NEWLINE);
            }
            if (company_edit8.getText().toString() != null && !company_edit8.getText().toString().equals("")) {
                paraElements.add(new Chunk(company_edit8.getText().toString(), fonts10));
                paraElements.add(Chunk.NEWLINE);
            }
            Image image = null;
            Bitmap bitmap = null;
            //图片
            if (companyPath != null && !companyPath.equals("")) {
                // If the file cannot be decoded, decodeFile returns null and compress throws. This
                // step is outside the inner try, so the build goes to the outer catch and
                // sharePath is cleared. Quality 30 of 100 keeps the embedded JPEG small.
                bitmap = BitmapFactory.decodeFile(companyPath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                byte[] bytes = baos.toByteArray();
                image = Image.getInstance(bytes);
                // scaleAbsolute draws the picture at 100 by 200 points whatever its own aspect
                // ratio, so a square photo appears stretched to twice its width.
                image.scaleAbsolute(100, 200);
            }
           try{
               // The logo goes in the first column and the company lines in the third. With no
               // logo, that cell is empty and four blank paragraphs of 10-point leading add space
               // below the table.
               if (image != null) {
                   PdfPTable table1 = new PdfPTable(4);
                   int width2[] = {100, 150, 150, 150};
                   table1.setTotalWidth(500);
                   table1.setLockedWidth(true);
                   table1.setWidths(width2);
                   // Border 0 means no lines, so the header table prints without a frame.
                   table1.getDefaultCell().setBorder(0);
                   table1.addCell(image);
                   table1.addCell("");
                   table1.addCell(paraElements);
                   table1.addCell("");
                   document.add(table1);
               } else {
                   PdfPTable table1 = new PdfPTable(4);
                   int width2[] = {100, 150, 150, 150};
                   table1.setTotalWidth(500);
                   table1.setLockedWidth(true);
                   table1.setWidths(width2);
                   table1.getDefaultCell().setBorder(0);
                   table1.addCell("");
                   table1.addCell("");
                   table1.addCell(paraElements);
                   table1.addCell("");
                   document.add(table1);
                   document.add(new Paragraph(10f, " "));
                   document.add(new Paragraph(10f, " "));
                   document.add(new Paragraph(10f, " "));
                   document.add(new Paragraph(10f, " "));
               }
           }catch (Exception e){

           }
            document.add(new Paragraph(10f, " "));
            Paragraph p1 = new Paragraph();
            // The main title is titleArray[0] in the 20-point font, followed by two line breaks.
            p1.add(new Chunk(titleArray[0], fonts20));
            p1.add(Chunk.NEWLINE);
            p1.add(Chunk.NEWLINE);
            document.add(p1);
            Paragraph paraElements2 = new Paragraph();
            paraElements2.setIndentationLeft(400);
            // Customer lines follow the same rule as the company block: only non-empty fields get
            // a line.
            if (custom_edit1.getText().toString() != null && !custom_edit1.getText().toString().equals("")) {
                paraElements2.add(new Chunk(custom_edit1.getText().toString(), fonts10));
                paraElements2.add(Chunk.NEWLINE);
            }
            if (custom_edit2.getText().toString() != null && !custom_edit2.getText().toString().equals("")) {
                paraElements2.add(new Chunk(custom_edit2.getText().toString(), fonts10));
                paraElements2.add(Chunk.NEWLINE);
            }
            if (custom_edit3.getText().toString() != null && !custom_edit3.getText().toString().equals("")) {
                paraElements2.add(new Chunk(custom_edit3.getText().toString(), fonts10));
                paraElements2.add(Chunk.NEWLINE);
            }
            if (custom_edit4.getText().toString() != null && !custom_edit4.getText().toString().equals("")) {
                paraElements2.add(new Chunk(custom_edit4.getText().toString(), fonts10));
                paraElements2.add(Chunk.NEWLINE);
            }
            if (custom_edit5.getText().toString() != null && !custom_edit5.getText().toString().equals("")) {
                paraElements2.add(new Chunk(custom_edit5.getText().toString(), fonts10));
                paraElements2.add(Chunk.NEWLINE);
            }
            if (custom_edit6.getText().toString() != null && !custom_edit6.getText().toString().equals("")) {
                paraElements2.add(new Chunk(custom_edit6.getText().toString(), fonts10));
                paraElements2.add(Chunk.NEWLINE);
            }
            //相同
            Paragraph paraElements4 = new Paragraph();
            paraElements4.setIndentationLeft(400);
            if (custom_edit1.getText().toString() != null && !custom_edit1.getText().toString().equals("")) {
                paraElements4.add(new Chunk(custom_edit1.getText().toString(), fonts10));
                paraElements4.add(Chunk.NEWLINE);
            }
            if (custom_edit2.getText().toString() != null && !custom_edit2.getText().toString().equals("")) {
                paraElements4.add(new Chunk(custom_edit2.getText().toString(), fonts10));
                paraElements4.add(Chunk.NEWLINE);
            }
            if (custom_edit3.getText().toString() != null && !custom_edit3.getText().toString().equals("")) {
                paraElements4.add(new Chunk(custom_edit3.getText().toString(), fonts10));
                paraElements4.add(Chunk.NEWLINE);
            }
            if (custom_edit4.getText().toString() != null && !custom_edit4.getText().toString().equals("")) {
                paraElements4.add(new Chunk(custom_edit4.getText().toString(), fonts10));
                paraElements4.add(Chunk.NEWLINE);
            }
            if (custom_edit5.getText().toString() != null && !custom_edit5.getText().toString().equals("")) {
                paraElements4.add(new Chunk(custom_edit5.getText().toString(), fonts10));
                paraElements4.add(Chunk.NEWLINE);
            }
            if (custom_edit6.getText().toString() != null && !custom_edit6.getText().toString().equals("")) {
                paraElements4.add(new Chunk(custom_edit6.getText().toString(), fonts10));
                paraElements4.add(Chunk.NEWLINE);
            }
            //并列
            Paragraph paraElements5 = new Paragraph();
            // Label column of the customer table. It always starts with pdf_title5, then adds the
            // file-number and device labels only under the same non-empty tests used for
            // paraElements6, so each label shares a line with its value.
            paraElements5.add(new Chunk(getString(R.string.pdf_title5), fonts10));
            paraElements5.add(Chunk.NEWLINE);
            if (history_name.getText().toString() != null && !history_name.getText().toString().equals("")) {
                paraElements5.add(new Chunk(getString(R.string.pdf_file_info_num), fonts10));
                paraElements5.add(Chunk.NEWLINE);
            }
            if (device_id.getText().toString() != null && !device_id.getText().toString().equals("")) {
                paraElements5.add(new Chunk(getString(R.string.pdf_file_info_device), fonts10));
                paraElements5.add(Chunk.NEWLINE);
            }
            //第二列
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String str = formatter.format(date);
            // Value column matching paraElements5: the timestamp first, then history_name and
            // device_id when they are non-empty.
            Paragraph paraElements6 = new Paragraph();
            // The timestamp chunk has no font argument, so it uses the default font rather than
            // fonts10. The same str is reused in the footer table, so both show the same instant.
            paraElements6.add(new Chunk(str));
            paraElements6.add(Chunk.NEWLINE);
            if (history_name.getText().toString() != null && !history_name.getText().toString().equals("")) {
                paraElements6.add(new Chunk(history_name.getText().toString(), fonts10));
                paraElements6.add(Chunk.NEWLINE);
            }
            if (device_id.getText().toString() != null && !device_id.getText().toString().equals("")) {
                paraElements6.add(new Chunk(device_id.getText().toString(), fonts10));
                paraElements6.add(Chunk.NEWLINE);
            }

            Paragraph paraElements3 = new Paragraph();
            paraElements3.add(Chunk.NEWLINE);
            paraElements3.add(new Chunk(getString(R.string.pdf_title6), fonts10));
            paraElements3.add(Chunk.NEWLINE);
            // The pdf_title6 heading is written before the customer table, so it appears above the
            // customer picture and details.
            document.add(paraElements3);

            document.add(new Paragraph(10f, " "));
            Image customImage = null;
            if (customPath != null && !customPath.equals("")) {
                // The logo's pixels are already copied into JPEG bytes inside its Image, so the
                // bitmap can be recycled before the customer picture is decoded into the same
                // variable.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeFile(customPath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                byte[] bytes = baos.toByteArray();
                customImage = Image.getInstance(bytes);
                customImage.scaleAbsolute(100, 200);
            }
            //第三个数组
            try {
                // Columns are picture, customer lines, labels and values. Without a picture, the
                // first cell is empty and four spacer paragraphs follow.
                if (customImage != null) {
                    PdfPTable table2 = new PdfPTable(4);
                    int width5[] = {100, 150, 150, 150};
                    table2.setTotalWidth(500);
                    table2.setLockedWidth(true);
                    table2.setWidths(width5);
                    // In iText, the border value is a bit mask in which 1 is TOP, so these cells
                    // draw only a top line.
                    table2.getDefaultCell().setBorder(1);
                    table2.addCell(customImage);
                    table2.addCell(paraElements2);
                    table2.addCell(paraElements5);
                    table2.addCell(paraElements6);
                    document.add(table2);
                } else {
                    PdfPTable table2 = new PdfPTable(4);
                    int width5[] = {100, 150, 150, 150};
                    table2.setTotalWidth(500);
                    table2.setLockedWidth(true);
                    table2.setWidths(width5);
                    table2.getDefaultCell().setBorder(1);
                    table2.addCell("");
                    table2.addCell(paraElements2);
                    table2.addCell(paraElements5);
                    table2.addCell(paraElements6);
                    document.add(table2);
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                }
            } catch (Exception e) {

            }

            //添加第四个
            document.add(new Paragraph(13f, " "));
            Paragraph p2 = new Paragraph();
            // Device section heading from titleArray[2], with 13-point spacers above and below.
            p2.add(new Chunk(titleArray[2], fonts10));
            document.add(p2);
            document.add(new Paragraph(13f, " "));

            //第五个
            try {
                log.e("`===========`" + deviceFirstNames);
                // Three columns of names, serials and firmware, one line per list entry. Widths
                // {20, 20, 10, 10} over 500 points give about 166.7, 166.7, 83.3 and 83.3. A null
                // serialValues or firmware throws inside this try and drops the whole device
                // table.
                if (deviceFirstNames != null && deviceFirstNames.size() > 0) {
                    Paragraph paraElements8 = new Paragraph();
                    paraElements8.setIndentationLeft(400);
                    for (String deviceName : deviceFirstNames) {
                        paraElements8.add(new Chunk(deviceName, fonts10));
                        paraElements8.add(Chunk.NEWLINE);
                    }

                    Paragraph paraElements9 = new Paragraph();
                    paraElements9.setIndentationLeft(400);
                    for (String serialValue : serialValues) {
                        paraElements9.add(new Chunk(serialValue, fonts10));
                        paraElements9.add(Chunk.NEWLINE);
                    }

                    Paragraph paraElements10 = new Paragraph();
                    paraElements10.setIndentationLeft(400);
                    for (String firmwareVersion : firmware) {
                        paraElements10.add(new Chunk(firmwareVersion, fonts10));
                        paraElements10.add(Chunk.NEWLINE);
                    }

                    PdfPTable table3 = new PdfPTable(4);
                    int width6[] = {20, 20, 10, 10};
                    table3.setTotalWidth(500);
                    table3.setLockedWidth(true);
                    table3.setWidths(width6);
                    table3.getDefaultCell().setBorder(1);

                    table3.addCell(paraElements8);
                    table3.addCell(paraElements9);
                    table3.addCell(paraElements10);
                    table3.addCell("");
                    document.add(table3);
                } else {
                    // With no device names, a single empty bordered cell and four spacers keep the
                    // section's place in the layout.
                    PdfPTable table3 = new PdfPTable(1);
                    int width6[] = {10};
                    table3.setTotalWidth(500);
                    table3.setLockedWidth(true);
                    table3.setWidths(width6);
                    table3.getDefaultCell().setBorder(1);
                    table3.addCell("");
                    document.add(table3);
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                }

            } catch (Exception e) {

            }

            document.add(new Paragraph(10f, " "));
            Paragraph p43 = new Paragraph();
            // This heading chunk has no font argument, so titleArray[3] prints in iText's default
            // font rather than fonts10.
            p43.add(new Chunk(titleArray[3]));
            document.add(p43);
            document.add(new Paragraph(10f, " "));
            //第六个
            try {
                if (deviceNames != null && deviceNames.size() > 0) {
                    // One line per value, each labelled with deviceNames.get(0). Square brackets
                    // are stripped from the value, so [12.5] prints as 12.5. Widths {20, 50, 10,
                    // 10} sum to 90, giving about 111.1, 277.8, 55.6 and 55.6 points.
                    if (isLeftTwo) {
                        Paragraph paraElements9 = new Paragraph();
                        paraElements9.setIndentationLeft(400);
                        Paragraph paraElements10 = new Paragraph();
                        paraElements10.setIndentationLeft(400);
                        for (String deviceValue : deviceValues) {
                            paraElements9.add(new Chunk(deviceNames.get(0), fonts10));
                            paraElements9.add(Chunk.NEWLINE);
                            paraElements10.add(new Chunk(deviceValue.replace("[", "").replace("]", ""), fonts10));
                            paraElements10.add(Chunk.NEWLINE);
                        }
                        Paragraph paraElements11 = new Paragraph();
                        paraElements11.setIndentationLeft(400);

                        // Flow-mode lines fill the fourth column, leaving the third empty; they
                        // match the value lines only when flow_mode_threes has one entry per
                        // value. A null list throws here and drops the readings table.
                        for (int i : flow_mode_threes) {
                            if (i == 0) {
                                paraElements11.add(new Chunk("Supply air", fonts10));
                            } else {
                                paraElements11.add(new Chunk("Return air", fonts10));
                            }
                            paraElements11.add(Chunk.NEWLINE);
                        }


                        PdfPTable table4 = new PdfPTable(4);
                        int width7[] = {20, 50, 10, 10};
                        table4.setTotalWidth(500);
                        table4.setLockedWidth(true);
                        table4.setWidths(width7);
                        table4.getDefaultCell().setBorder(1);

                        table4.addCell(paraElements9);
                        table4.addCell(paraElements10);
                        table4.addCell("");
                        table4.addCell(paraElements11);
                        document.add(table4);

                    } else {
                        // Names and values go side by side in two columns, each printed unchanged,
                        // and the last two columns stay empty.
                        Paragraph paraElements9 = new Paragraph();
                        paraElements9.setIndentationLeft(400);
                        for (String deviceName : deviceNames) {
                            paraElements9.add(new Chunk(deviceName, fonts10));
                            paraElements9.add(Chunk.NEWLINE);
                        }
                        Paragraph paraElements10 = new Paragraph();
                        paraElements10.setIndentationLeft(400);
                        for (String deviceValue : deviceValues) {
                            paraElements10.add(new Chunk(deviceValue, fonts10));
                            paraElements10.add(Chunk.NEWLINE);
                        }


                        PdfPTable table4 = new PdfPTable(4);
                        int width7[] = {20, 20, 10, 10};
                        table4.setTotalWidth(500);
                        table4.setLockedWidth(true);
                        table4.setWidths(width7);
                        table4.getDefaultCell().setBorder(1);

                        table4.addCell(paraElements9);
                        table4.addCell(paraElements10);
                        table4.addCell("");
                        table4.addCell("");
                        document.add(table4);
                    }
                } else {
                    // With no reading names, a single empty bordered cell and four spacers stand
                    // in for the readings table.
                    PdfPTable table3 = new PdfPTable(1);
                    int width6[] = {1};
                    table3.setTotalWidth(500);
                    table3.setLockedWidth(true);
                    table3.setWidths(width6);
                    table3.getDefaultCell().setBorder(1);
                    table3.addCell("");
                    document.add(table3);
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                }

            } catch (Exception e) {

            }


            document.add(new Paragraph(10f, " "));
            Paragraph p5 = new Paragraph();
            // The notes heading comes from titleArray[4]. These steps sit outside any inner try,
            // so a failure here fails the whole build.
            p5.add(new Chunk(titleArray[4], fonts10));
            document.add(p5);
            document.add(new Paragraph(10f, " "));
            Paragraph paraElements56 = new Paragraph();
            paraElements56.add(new Chunk(notes_info_edit.getText().toString(), fonts10));

            PdfPTable table6 = new PdfPTable(1);
            int width8[] = {1};
            table6.setTotalWidth(500);
            table6.setLockedWidth(true);
            table6.setWidths(width8);
            table6.getDefaultCell().setBorder(1);
            table6.addCell(paraElements56);
            document.add(table6);

            document.add(new Paragraph(10f, " "));

            Image image2 = null;
            //图片
            if (imagePath != null && !imagePath.equals("")) {
                // The previous picture's bitmap, either the customer picture or the logo, is
                // recycled before decoding the photo into the same variable. A file that cannot be
                // decoded throws outside the inner try and fails the build.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeFile(imagePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                byte[] bytes = baos.toByteArray();
                image2 = Image.getInstance(bytes);
                image2.setAbsolutePosition(50, 50);
                image2.scaleAbsolute(100, 200);
            }

            try{

                // The photo goes alone in the first of four borderless columns. Without a photo,
                // an empty row and four spacers are written instead.
                if (image2 != null) {
                    PdfPTable table9 = new PdfPTable(4);
                    int width9[] = {100, 150, 150, 150};
                    table9.setTotalWidth(500);
                    table9.setLockedWidth(true);
                    table9.setWidths(width9);
                    table9.getDefaultCell().setBorder(0);
                    table9.addCell(image2);
                    table9.addCell("");
                    table9.addCell("");
                    table9.addCell("");
                    document.add(table9);
                } else {
                    PdfPTable table9 = new PdfPTable(4);
                    int width9[] = {100, 150, 150, 150};
                    table9.setTotalWidth(500);
                    table9.setLockedWidth(true);
                    table9.setWidths(width9);
                    table9.getDefaultCell().setBorder(0);
                    table9.addCell("");
                    table9.addCell("");
                    table9.addCell("");
                    table9.addCell("");
                    document.add(table9);
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                }
            }catch (Exception e){

            }


            // Footer row: the pdf_title5 label, the same timestamp str used in the customer table,
            // company_edit9 in fonts10 or an empty cell, and a blank cell. Like the notes, it sits
            // outside any inner try.
            PdfPTable table10 = new PdfPTable(4);
            int width10[] = {100, 150, 150, 150};
            table10.setTotalWidth(500);
            table10.setLockedWidth(true);
            table10.setWidths(width10);
            table10.getDefaultCell().setBorder(1);
            table10.addCell(getString(R.string.pdf_title5));
            table10.addCell(str);
            if (company_edit9.getText().toString() != null && !company_edit9.getText().toString().equals("")) {
                table10.addCell(new Phrase(company_edit9.getText().toString(), fonts10));
            } else {
                table10.addCell("");
            }
            table10.addCell("");
            document.add(table10);

            // Every picture is already held as JPEG bytes by its Image, so the last decoded bitmap
            // can be freed before the document is closed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // Close the document before the writer, so the trailer is written and the stream is
            // flushed. If anything above throws, neither is reached: the catch closes the stream
            // and clears sharePath, so the partial file is neither previewed nor shared.
            document.close();
            writer.close();
        } catch (Exception e) {
            log.e(e.toString());
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            sharePath = "";
        }
    }

    /**
     * Posts SAVE_START, builds the fonts on the calling main thread, then runs buildPdf on a new
     * thread. A font failure is only logged, and the build still runs with whatever fonts10 and
     * fonts20 hold.
     */
    private void inpreviewPdf() {

        // sendEmptyMessage only queues the message, so the dialog appears when the main thread
        // next handles messages, after this method has returned.
        handler.sendEmptyMessage(PDF_SAVE_START);
        try {
            // The ,1 suffix selects the font at index 1 inside the .ttc collection. IDENTITY_H
            // writes text by Unicode glyph ids, so characters outside the Latin range in the
            // fields can be encoded.
            BaseFont bfChinese = BaseFont.createFont("assets/subFolder/simsun.ttc,1", BaseFont.IDENTITY_H, false);
            fonts10 = new Font(bfChinese, 10f, Font.BOLD);
            fonts20 = new Font(bfChinese, 20f, Font.BOLD);
        } catch (Exception e) {
            log.e(e.toString());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildPdf();
                // The handler was created on the main thread, so this message is handled there
                // even though it is sent from the worker. It is sent whether or not buildPdf
                // finished the file; a failed build has cleared sharePath.
                handler.sendEmptyMessage(PDF_SAVE_RESULT);

            }
        }).start();

    }


    /**
     * Same steps as inpreviewPdf, but with the SEND pair. The dialog shows without revealing the
     * preview, and a successful build goes straight to sharePdf.
     */
    private void sendPdf() {
        handler.sendEmptyMessage(PDF_SEND_START);
        try {
            BaseFont bfChinese = BaseFont.createFont("assets/subFolder/simsun.ttc,1", BaseFont.IDENTITY_H, false);
            fonts10 = new Font(bfChinese, 10f, Font.BOLD);
            fonts20 = new Font(bfChinese, 20f, Font.BOLD);
        } catch (Exception e) {
            log.e(e.toString());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildPdf();
                handler.sendEmptyMessage(PDF_SEND_RESULT);
            }
        }).start();
    }

    /**
     * Loads a bundled asset into pdfView with the same listeners and swipe settings that
     * displayFromFile uses.
     */
    private void displayFromAssets(String assetFileName) {
        pdfView.fromAsset(assetFileName)
                .defaultPage(1)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(false)
                // allows to block changing pages using swipe
                .enableSwipe(true)
                .load();
    }

    /**
     * Loads the file only when it is non-null and exists; otherwise pdfView is left as it was. The
     * media scan afterwards registers the new PDF, so other apps that browse media storage can see
     * it.
     */
    private void displayFromFile(File file) {
        if (file != null) {
            if (file.exists()) {
                pdfView.fromFile(file)
                        .defaultPage(1)
                        .onPageChange(this)
                        .onLoad(this)
                        .onDraw(this)
                        .showMinimap(false)
                        .swipeVertical(false)
                        // allows to block changing pages using swipe
                        .enableSwipe(true)
                        .load();
                MediaScannerConnection.scanFile(ImportPdfActivity.this,new String[]{file.toString()}, null, null);
            }
        }
    }

    /**
     * Sends the file at sharePath as the only attachment of an ACTION_SEND_MULTIPLE intent, with
     * shareName as the body text.
     */
    private void sharePdf() {
        Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
        it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        if(dataPathStrings == null || dataPathStrings.isEmpty()) dataPathStrings = new ArrayList<>();
        else dataPathStrings.clear();

        log.e("=======" + sharePath);
        File file = new File(sharePath);
        Uri textUri = null;
        //判断版本是否在6.0以上
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            textUri = FileProvider.getUriForFile(ImportPdfActivity.this, "cem.com.reedprobes.provider", file);

        }else{
            textUri = Uri.fromFile(file);
        }


        dataPathStrings.add(textUri);
        it.putExtra(Intent.EXTRA_TEXT, shareName);
        MediaScannerConnection.scanFile(ImportPdfActivity.this,new String[]{file.toString()}, null, null);
        it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        it.setType("image/*");
        it.setType("message/rfc822");
        // A chooser is shown, so the user picks the receiving app each time instead of a default
        // app taking the intent.
        startActivity(Intent.createChooser(it, "MeterboxProbe send email"));
    }


    /**
     * The activity registers itself as these PDFView listeners in displayFromFile and
     * displayFromAssets. The bodies are empty, so page loads, page changes and drawing need no
     * extra handling.
     */
    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }


    /**
     * The dialog can't be dismissed by touch or back, so it stays up until a RESULT message
     * arrives. buildPdf catches every Exception, so a RESULT follows both a normal build and one
     * that fails with an exception.
     */
    private void initProgress() {
        myDialog = new ProgressDialog(ImportPdfActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
        Drawable drawable = getResources().getDrawable(R.drawable.progress_ocr, null);
        myDialog.setIndeterminateDrawable(drawable);
        myDialog.setMessage(getString(R.string.share_pdf_save));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
    }

    /**
     * 处理PDF生成与发送的进度消息
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The preview area and the share title are revealed as soon as the build starts,
                // so the empty pdfView shows behind the dialog while the worker runs.
                case PDF_SAVE_START:
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    if (pdfView != null) {
                        pdfView.setVisibility(View.VISIBLE);
                    }
                    if(toolbarRightTitle != null && toolbarRightTitle.getVisibility() != View.VISIBLE) {
                        toolbarRightTitle.setVisibility(View.VISIBLE);
                    }
                    break;
                case PDF_SAVE_RESULT:
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    if (TextUtils.isEmpty(sharePath)) {
                        // The build failed: there is nothing to preview or share.
                        pdfView.setVisibility(View.INVISIBLE);
                        toolbarRightTitle.setVisibility(View.INVISIBLE);
                        Toast.makeText(ImportPdfActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // From Android 13 on, the file is previewed at once. Below that,
                    // READ_EXTERNAL_STORAGE is checked and, if missing, requested with code 9,
                    // whose grant previews the file in onRequestPermissionsResult. The success
                    // toast shows in both branches, even while that request is still pending.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        log.e("预览PDF==" + sharePath);
                        displayFromFile(new File(sharePath));
                        Toast.makeText(ImportPdfActivity.this, R.string.share_save_ok, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            PermissionUtil.requestActivityPermission(ImportPdfActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 9);
                        } else {
                            log.e("预览PDF==" + sharePath);
                            displayFromFile(new File(sharePath));
                        }
                        Toast.makeText(ImportPdfActivity.this, R.string.share_save_ok, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Unlike SAVE_START, this leaves pdfView and the share title as they were, because
                // a send build goes straight to sharing without a preview.
                case PDF_SEND_START:
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    break;
                case PDF_SEND_RESULT:
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    if (TextUtils.isEmpty(sharePath)) {
                        Toast.makeText(ImportPdfActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Shares the file that buildPdf has just finished writing at sharePath.
                    sharePdf();
                    break;
            }
            // Returning false lets the Handler pass the message on to its own handleMessage, which
            // does nothing in a plain Handler.
            return false;
        }
    });
}

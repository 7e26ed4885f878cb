/*
 * Lets the user edit one stored history record: its project name, note and picture. initView reads
 * the "historyId" extra, loads the record through DataBaseManger, fills the fields and shows its
 * image. Tapping the picture opens a sheet to view it large, take a photo or pick one from the
 * gallery; the chosen path travels through BmpSourcePath and returns in onActivityResult, with
 * onRequestPermissionsResult resuming either action once access is granted. Save writes the text
 * onto the bean, stores it, posts an AddHistoryEvent and closes the page half a second later.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.bean.AddHistoryEvent;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.LoadLocalImageUtil;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.norribex.meterboxprobes.view.ActionSheetDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * History modification page
 */
public class HistoryEditActivity extends BaseActivity implements View.OnClickListener{

    private ImageView photoImageView;
    private EditText projectNameEdit,noteEdit;
    private TextView time,save;
    private HistoryBean historyBean;
    //The path of the picture
    private String BmpSourcePath;
    private DataBaseManger dataBaseManger;
    /**
     * Relative folder, built in initView, that is handed to BitmapUtil.takePhotos for new camera
     * pictures.
     */
    private String SAVE_HISTROY_PATH;
    /**
     * When set and not yet recycled, this bitmap is recycled in onActivityResult before a new
     * picture is shown.
     */
    protected Bitmap showimage;
    /**
     * Kept current by the two text watchers.
     */
    private String name,note;

    private long beanId; //data base id
    private int widowsscreenWidth; //The width of the screen
    private TextView toolbartitle;
    private ImageView toolbarLeftView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_edit_layout);
        initView();
        initBarAndDrawer();
    }

    /**
     * The record is looked up only after beanId is read from the intent, and the watchers are
     * attached before the fields are filled, so name and note also receive the loaded text.
     */
    private void initView() {
        SAVE_HISTROY_PATH = getResources().getString(org.litepal.R.string.app_name) + "/history";
        dataBaseManger = DataBaseManger.getInstance();
        photoImageView = (ImageView)findViewById(R.id.photoImageView);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widowsscreenWidth = dm.widthPixels;
        // Unbounded specs ask the image view for its own preferred size before the first layout
        // pass.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        photoImageView.measure(width, height);

        projectNameEdit = (EditText)findViewById(R.id.projectnametv);
        noteEdit = (EditText)findViewById(R.id.noteets);
        time = (TextView)findViewById(R.id.datetv);
        save = (TextView)findViewById(R.id.savebtn);
        // With no extra, beanId keeps its default 0 and findProject is called with 0; historyBean
        // may then be null, which every later use checks. With an extra of 42, row 42 is loaded.
        if (getIntent().getLongExtra("historyId",-1) != -1){
            beanId = getIntent().getLongExtra("historyId",-1);
        }
         historyBean = dataBaseManger.findProject(beanId);
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is the same value resultImage passes to displayImage for a file path.
                showPhotoChooseDialog(HistoryEditActivity.this,2);
            }
        });
        //Save modified information and return to the history interface
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read straight from the EditTexts. The name and note fields kept by
                // the text watchers play no part in saving. With no matching row there is nothing
                // to save.
                if (historyBean != null) {
                    historyBean.setProjectName(""+projectNameEdit.getText().toString());
                    historyBean.setNote(""+noteEdit.getText().toString());
                    dataBaseManger.saveOrUpdateProject(historyBean);
                }
                // The event is posted even when no record was found, so listeners refresh either
                // way.
                EventBus.getDefault().post(new AddHistoryEvent("updateHistory"));
                // The page closes 500 ms after the event is posted rather than at once; the
                // Handler runs the close on the thread that created it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },500);
            }
        });
        projectNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                name = editable.toString();
            }
        });
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                note = editable.toString();
            }
        });
        if (historyBean != null){
            projectNameEdit.setText(historyBean.getProjectName());
            // The project name must be non-null here, since its length is taken; the note is
            // checked separately and falls back to an empty field.
            projectNameEdit.setSelection(historyBean.getProjectName().length());
            if (historyBean.getNote() != null){
                noteEdit.setText(historyBean.getNote());
                noteEdit.setSelection(historyBean.getNote().length());
            }else {
                noteEdit.setText("");
            }

            time.setText(historyBean.getCreateTime());
            BmpSourcePath = historyBean.getImagePath();
            // With no stored path resultImage is not called, so the view keeps the image set by
            // its layout.
            if (BmpSourcePath != null && !BmpSourcePath.equals("")){
                resultImage(BmpSourcePath);
            }
        }
    }

    /**
     * Displays the pop-up interface of the picture selection
     * @param context
     * @param type type passed on to the big image view
     */
    public void showPhotoChooseDialog(final Context context, final int type){

        // Offers three items in order: large view, camera and gallery. The camera uses request
        // code 100 and, below Android 13, write permission code 5; the gallery uses request code
        // 200 and read permission code 4. These codes must match the ones handled in
        // onRequestPermissionsResult and onActivityResult.
        new ActionSheetDialog(context).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.photo_dia_bigimg), R.color.sheetdialog_text_color,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Viewing does nothing while there is no picture path.
                                if( BmpSourcePath != null &&!BmpSourcePath.equals("")){
                                    BitmapUtil.showBigImg(context,type,BmpSourcePath);
                                }
                            }
                        }).addSheetItem(getString(R.string.photo_dia_camera), R.color.sheetdialog_text_color,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 及以上
                            // takePhotos returns the target file path before the capture happens;
                            // the result then arrives with code 100, where only the display is
                            // refreshed.
                            BmpSourcePath = BitmapUtil.takePhotos(HistoryEditActivity.this, SAVE_HISTROY_PATH, 100);
                        } else {
                            if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                PermissionUtil.requestActivityPermission(HistoryEditActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        5);
                            } else {
                                BmpSourcePath = BitmapUtil.takePhotos(HistoryEditActivity.this, SAVE_HISTROY_PATH, 100);
                            }
                        }
                    }
                }).addSheetItem(getString(R.string.photo_dia_file), R.color.sheetdialog_text_color,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 及以上
                            BitmapUtil.openPhotos(context,200);
                        } else {
                            if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                PermissionUtil.requestActivityPermission(HistoryEditActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        4);
                            } else {
                                BitmapUtil.openPhotos(context,200);
                            }
                        }
                    }
                })
                .show();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Codes 4 and 5 are the ones requested from the photo sheet. On a grant the interrupted
        // action runs. On a denial, when the helper reports no rationale is needed an alert is
        // shown; otherwise the same request is repeated, so each further denial comes back here.
        switch (requestCode) {
            //Album
            case 4:
                // An empty results array, as when the request is interrupted, is treated as a
                // denial.
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    BitmapUtil.openPhotos(HistoryEditActivity.this,200);
                }
                else {
                    if (!PermissionUtil.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionUtil.shouldShowRequestAlert(this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    } else {
                        PermissionUtil.requestActivityPermission(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                4);
                    }
                }
                break;
            //camera
            case 5:
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    BmpSourcePath = BitmapUtil.takePhotos(this, SAVE_HISTROY_PATH,100);
                } else {
                    if (!PermissionUtil.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.shouldShowRequestAlert(this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    } else {
                        PermissionUtil.requestActivityPermission(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                5);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, results);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the old bitmap is recycled first. For code 100 the path is already in
        // BmpSourcePath from takePhotos; for code 200 the returned content URI is turned into a
        // file path. Either way the path is set on the bean, which is written only when Save is
        // tapped, and the picture is redrawn.
        if (resultCode == RESULT_OK) {
            if (showimage != null) {
                if (!showimage.isRecycled()) {
                    showimage.recycle();
                }
            }
            switch (requestCode) {
                case 100:
                    break;
                case 200:
                    // Example: a gallery pick returns a content URI in data, which
                    // getRealPathFromURI resolves to the file path that is then stored and shown.
                    BmpSourcePath = BitmapUtil.getRealPathFromURI(HistoryEditActivity.this, data.getData());
                    break;
                default:
                    break;
            }
            if (historyBean != null) {
                historyBean.setImagePath(BmpSourcePath);
            }
            resultImage(BmpSourcePath);
        } else if (requestCode == 100 && historyBean != null) {
            // A cancelled camera wrote no file, so the current picture stays the one shown.
            BmpSourcePath = historyBean.getImagePath();
        }
        // Called after the local handling for every result, whatever its code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the picture at the given path, or the placeholder image when there is none
     * @param bmpSourcePath
     */
    protected void resultImage(String bmpSourcePath) {

        // A real path is shown cropped to fill the view; the placeholder is fitted inside it
        // instead so it is never cut off.
        if( bmpSourcePath != null && !bmpSourcePath.equals("")) {
            photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LoadLocalImageUtil.getInstance().displayImage(2,bmpSourcePath, photoImageView);
        }else {
            photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);;
            LoadLocalImageUtil.getInstance().displayImage(R.mipmap.edit_phone2,photoImageView);
        }

    }
    /**
     *  dp to px
     * @param dp
     * @return
     */
    private int dp2px(int dp){
        // Example: at a density of 2.0, dp2px(16) gives 32. applyDimension returns a float, and
        // the cast drops any fraction, so 1.5 density and 15 dp give 22.
        return  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }
    /**
     * setSupportActionBar must run before getSupportActionBar, which would otherwise return null.
     * The default title is then cleared so only the custom title view shows text.
     */
    private void initBarAndDrawer(){
        // tool bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = findViewById(R.id.toolbar_title);
        toolbarLeftView = findViewById(R.id.toolbar_left_view);
        toolbarLeftView.setOnClickListener(this);
        toolbartitle.setText(R.string.history_edit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

    }
    @Override
    public void onClick(View v) {
        // Only the toolbar's left view is registered with this listener. It closes the page
        // without saving, so edits to the name and note are not written.
        switch (v.getId()){
            case R.id.toolbar_left_view:
                finish();
                break;
            default:
                break;
        }

    }

}

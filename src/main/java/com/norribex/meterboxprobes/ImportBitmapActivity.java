/*
 * Shows a bitmap passed as bytes in the "pdfBitmapKey" extra, then on the toolbar's right title
 * saves it as a timestamped JPEG and opens a share chooser for it. Below API 33 a save first needs
 * WRITE_EXTERNAL_STORAGE, requested with code 5, and onRequestPermissionsResult restarts the save
 * once it is granted. The save runs on a worker thread that sets sharePath and then posts
 * BITMAP_SAVE_RESULT. The handler then closes the progress dialog on the main thread and shares
 * the file or reports failure.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.tjy.Tools.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImportBitmapActivity extends BaseActivity {
    private static final int BITMAP_SAVE_START=1;
    private static final int BITMAP_SAVE_RESULT=2;
    private Toolbar toolbar;
    private TextView toolbarLeftTitle,toolbartitle,toolbarRightTitle;
    private Bitmap inpreviewBitmap;
    private ImageView inpreview_image;
    /**
     * One pattern names every saved image as a 14-digit yyyyMMddHHmmss stamp plus ".jpg".
     */
    private SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
    private ProgressDialog myDialog;
    /**
     * Written by the save thread and read on the main thread after the result message; null marks
     * a failed save.
     */
    private String sharePath;
    private ArrayList<Uri> dataPathStrings;
    private String SAVE_BITMAP_PATH;
    /**
     * The handler is created during construction on the main thread, so dialog and toast calls
     * here run there.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case BITMAP_SAVE_START:
                    if(!myDialog.isShowing()){
                        myDialog.show();
                    }
                    break;
                // sharePath is assigned before this message is sent, so shareBitmap sees the saved
                // file; a failed save sends it with sharePath null.
                case BITMAP_SAVE_RESULT:
                    if(myDialog.isShowing()){
                        myDialog.dismiss();
                    }
                    if(sharePath==null){
                        Toast.makeText(ImportBitmapActivity.this,R.string.share_save_fail,Toast.LENGTH_SHORT).show();
                        break;
                    }
                    shareBitmap();
                    Toast.makeText(ImportBitmapActivity.this,R.string.share_save_ok,Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.importbitmap_layout);
        // initIntent runs before initView so the bitmap exists when the image view is filled.
        // initProgress must run before any tap can send BITMAP_SAVE_START.
        initIntent();
        initBarAndDrawer();
        initView();
        initProgress();
    }

    private void initIntent() {
        // The extra must be present: bytes.length fails on a missing array. Bytes that cannot be
        // decoded leave the bitmap null, and initView then shows no image.
        byte[] bytes = getIntent().getByteArrayExtra("pdfBitmapKey");
        inpreviewBitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle=(TextView)findViewById(R.id.toolbar_title);
        toolbartitle.setText(R.string.share_pdf_title);
        toolbarLeftTitle=(TextView)findViewById(R.id.toolbar_left_title);
        toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarRightTitle=(TextView)findViewById(R.id.toolbar_right_title);
        toolbarRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 33 the save starts at once. Below that, a missing write permission is
                // requested with code 5, and the save waits for onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    setBitmapSaveStart();
                } else {
                    if(!PermissionUtil.selfPermissionGranted(ImportBitmapActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        PermissionUtil.requestActivityPermission(ImportBitmapActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},5);
                    }else{
                        setBitmapSaveStart();
                    }
                }
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
    }
    private void initView(){
        // Relative folder name built from the app_name string resource, passed to
        // BitmapUtil.saveMyBitmap.
        SAVE_BITMAP_PATH=getResources().getString(org.litepal.R.string.app_name)+"/importbtimap";
        inpreview_image=(ImageView)findViewById(R.id.inpreview_image);
        if(inpreviewBitmap!=null){
            inpreview_image.setImageBitmap(inpreviewBitmap);
        }
    }
    private void initProgress() {
        // Not cancellable, so only the BITMAP_SAVE_RESULT case closes it.
        myDialog = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);
        myDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ocr));
        myDialog.setMessage(getString(R.string.share_bitmap_save));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
    }
    private void setBitmapSaveStart() {
        // The start message shows the dialog while the worker writes the file; both paths of the
        // worker end with the result message.
        handler.sendEmptyMessage(BITMAP_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // saveMyBitmap returns the full path of the written file, which shareBitmap
                    // turns into a URI.
                    sharePath= BitmapUtil.saveMyBitmap(ImportBitmapActivity.this,SAVE_BITMAP_PATH, format.format(new Date())+".jpg", inpreviewBitmap);
                    handler.sendEmptyMessage(BITMAP_SAVE_RESULT);
                } catch (Exception e) {
                    // The result message still closes the non-cancellable dialog, and reports the failure.
                    sharePath=null;
                    handler.sendEmptyMessage(BITMAP_SAVE_RESULT);
                }
            }
        }).start();
    }
    private void shareBitmap() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        // The list is reused across shares. Clearing it makes sure only the newest image is
        // attached.
        if(dataPathStrings==null || dataPathStrings.isEmpty()){
            dataPathStrings=new ArrayList<>();
        }else{
            dataPathStrings.clear();
        }
        log.e("======="+sharePath);
        Uri uri;
        File shareFile=new File(sharePath);
        // From API 24 a FileProvider content URI with this authority is shared; older versions
        // share a plain file URI.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            uri = FileProvider.getUriForFile(ImportBitmapActivity.this, "cem.com.reedprobes.provider", shareFile);
        }else{
            uri= Uri.fromFile(shareFile);
        }
        dataPathStrings.add(uri);
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        sendIntent.setType("image/*");
        // The second setType replaces the first, so the intent's type is message/rfc822.
        sendIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(sendIntent, "MeterboxProbe send email"));
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // On a grant the save starts. On a denial, if
                // PermissionUtil.shouldShowRequestPermissionRationale returns false, an alert
                // built from the permission strings is shown; if it returns true, the permission
                // is requested again with code 5.
                if(grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    setBitmapSaveStart();
                }else{
                    if(!PermissionUtil.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        PermissionUtil.shouldShowRequestAlert(this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    }else{
                        PermissionUtil.requestActivityPermission(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},5);
                    }
                }
                break;
            default:
                // Any other request code is passed to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Image and file helpers that share getRealFilePath, which puts a name under a public external
 * directory and makes its folders first. takePhotos and saveMyBitmap use it with the Documents
 * directory. Camera and gallery go through startActivityForResult, so their results come back to
 * the calling activity's onActivityResult under the given request code.
 */
package com.norribex.meterboxprobes.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image and file helpers: camera and gallery, paths under the public folders, JPEG saving and a
 * full-size view.
 */
public class BitmapUtil {

    // Starts the camera writing into a new file of relFolder (under Documents); returns its path.
    public static String takePhotos(Activity activity, String relFolder, int requestCode) {
        // The name is the current time in milliseconds plus ".jpg", for example 12345.jpg.
        File file = new File(getRealFilePath(activity, relFolder, System.currentTimeMillis() + ".jpg", Environment.DIRECTORY_DOCUMENTS));
        // FileProvider turns the file into a content URI for the camera app to write to. The
        // authority must match a FileProvider the app declares.
        Uri uri = FileProvider.getUriForFile(activity, "cem.com.reedprobes.provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app could not write to the app's URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        // The path is returned before the photo exists. The caller keeps it to read the file when
        // the result arrives.
        return file.getAbsolutePath();
    }

    public static void openPhotos(Context context, int requestCode) {
        // The context must be an Activity, or the cast below throws ClassCastException.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file URI already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the content provider for the DATA column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        // Gives null when the query returns no rows.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    // Absolute path of fileName in relFolder under the public directory envDir; folders are made.
    public static String getRealFilePath(Context context, String relFolder, String fileName, String envDir) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(envDir), relFolder);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    public static String saveMyBitmap(Context context, String relFolder, String fileName, Bitmap bitmap) throws IOException {
        String path = getRealFilePath(context, relFolder, fileName, Environment.DIRECTORY_DOCUMENTS);
        // Try-with-resources closes the stream even if compress throws, and IOException reaches
        // the caller.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    // Shows the image full screen; a tap closes it.
    public static void showBigImg(Context context, int type, String path) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        LoadLocalImageUtil.getInstance().displayImage(type, path, imageView);
        dialog.show();
    }
}

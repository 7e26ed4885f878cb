package com.norribex.meterboxprobes.util;

import android.widget.ImageView;

import com.norribex.meterboxprobes.ProbesApplication;

/**
 * Shows local images through the app's image loader (type 2 = a file path).
 */
public class LoadLocalImageUtil {
    private static final LoadLocalImageUtil instance = new LoadLocalImageUtil();

    public static LoadLocalImageUtil getInstance() {
        return instance;
    }

    public void displayImage(int type, String path, ImageView imageView) {
        ProbesApplication.mImageLoader.displayImage(type == 2 ? "file://" + path : path, imageView);
    }

    // Through the loader too, so a file still loading for this view does not replace it later.
    public void displayImage(int drawableRes, ImageView imageView) {
        ProbesApplication.mImageLoader.displayImage("drawable://" + drawableRes, imageView);
    }
}

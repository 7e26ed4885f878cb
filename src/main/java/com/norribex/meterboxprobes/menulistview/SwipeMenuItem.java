package com.norribex.meterboxprobes.menulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a row's swipe menu: background, width in px, title (string id), its size in sp and color. */
public class SwipeMenuItem {
    final Context context;
    Drawable background;
    int width;
    int titleSize;
    int titleColor;
    int title;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}

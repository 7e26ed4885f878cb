// Stand-in for android-pdfview's OnDrawListener (android-pdfview is not served): draws over a shown page (counted from 1).
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}

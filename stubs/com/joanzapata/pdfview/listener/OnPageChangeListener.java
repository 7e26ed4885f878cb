// Stand-in for android-pdfview's OnPageChangeListener (android-pdfview is not served): page counts from 1.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}

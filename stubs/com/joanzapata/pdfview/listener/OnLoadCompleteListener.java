// Stand-in for android-pdfview's OnLoadCompleteListener (android-pdfview is not served).
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}

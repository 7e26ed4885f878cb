// Stand-in for android-pdfview's PDFView (android-pdfview is not served): hands the work on to the served barteksc viewer.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

/**
 * A FrameLayout wrapping the barteksc viewer, whereas android-pdfview's PDFView is itself a
 * SurfaceView.
 */
public class PDFView extends FrameLayout {
    private static final String TAG = "PDFView";
    private final com.github.barteksc.pdfviewer.PDFView mViewer;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewer = new com.github.barteksc.pdfviewer.PDFView(context, null);
        addView(mViewer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public Configurator fromFile(File file) {
        return new Configurator(mViewer.fromFile(file));
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(mViewer.fromAsset(assetName));
    }

    /** Pages count from 1 here and from 0 in the viewer underneath. */
    public class Configurator {
        private final com.github.barteksc.pdfviewer.PDFView.Configurator mConfigurator;

        Configurator(com.github.barteksc.pdfviewer.PDFView.Configurator configurator) {
            mConfigurator = configurator;
        }

        public Configurator defaultPage(int page) {
            mConfigurator.defaultPage(page - 1);
            return this;
        }

        public Configurator onPageChange(final OnPageChangeListener listener) {
            mConfigurator.onPageChange((page, pageCount) -> listener.onPageChanged(page + 1, pageCount));
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mConfigurator.onLoad(listener::loadComplete);
            return this;
        }

        public Configurator onDraw(final OnDrawListener listener) {
            mConfigurator.onDraw((canvas, pageWidth, pageHeight, page) -> listener.onLayerDrawn(canvas, pageWidth, pageHeight, page + 1));
            return this;
        }

        /** The viewer underneath has no minimap. */
        public Configurator showMinimap(boolean showMinimap) {
            // The flag is ignored, so no minimap ever shows, while android-pdfview draws one when
            // it is true.
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            mConfigurator.swipeHorizontal(!swipeVertical);
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            mConfigurator.enableSwipe(enableSwipe);
            return this;
        }

        /** Load and page errors are logged; the screen stays as it is. */
        public void load() {
            mConfigurator.onError(t -> Log.e(TAG, "cannot load the PDF", t))
                    .onPageError((page, t) -> Log.e(TAG, "cannot load page " + (page + 1), t))
                    .load();
        }
    }
}

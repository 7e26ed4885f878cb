// Stand-in for MPAndroidChart's Utils (MPAndroidChart is not served): dp to pixels, and drawing an axis label at its anchor.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Anchor (0.5, 0) puts the top centre of the text at x, y; the text turns by angleDegrees around that point. */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        c.save();
        c.rotate(angleDegrees, x, y);
        c.drawText(text, x - paint.measureText(text) * anchor.x, y - (fm.descent - fm.ascent) * anchor.y - fm.ascent, paint);
        c.restore();
        paint.setTextAlign(align);
    }
}

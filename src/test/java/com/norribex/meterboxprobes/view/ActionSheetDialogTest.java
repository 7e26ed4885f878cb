/*
 * Shows an ActionSheetDialog with a heading and two items under Robolectric, then taps its item
 * views. A listener must receive a position counted from 1 with the heading included, and any tap
 * must close the sheet, even a tap on the heading, which has no listener.
 */
package com.norribex.meterboxprobes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cem.com.reedprobes.R;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetDialogTest {

    private final ArrayList<Integer> clicks = new ArrayList<>();
    /**
     * One listener and one list serve both sheets, so clicks accumulates across the two showSheet
     * calls.
     */
    private final ActionSheetDialog.OnSheetItemClickListener record = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            clicks.add(which);
        }
    };

    private Dialog showSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ActionSheetDialog(activity).builder()
                .addSheetItem("heading", R.color.black, null)
                .addSheetItem("meter A", R.color.actionsheet_blue, record)
                .addSheetItem("meter B", R.color.actionsheet_blue, record)
                .show();
        // Robolectric records shown dialogs; the latest one is the sheet just shown.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void itemsReportTheirPositionCountingTheHeadingAndClose() {
        Dialog dialog = showSheet();
        ViewGroup items = dialog.findViewById(R.id.sheet_items);
        // Child 2 is meter B, the third item added. Counting from 1 with the heading as 1 gives
        // position 3.
        items.getChildAt(2).performClick();
        assertEquals(1, clicks.size());
        assertEquals(3, (int) clicks.get(0));
        assertFalse(dialog.isShowing());

        // The heading has no listener: a tap only closes the sheet.
        dialog = showSheet();
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(R.id.sheet_items)).getChildAt(0).performClick();
        // The size is still one, the click from the first sheet, so the heading tap reached no
        // listener.
        assertEquals(1, clicks.size());
        assertFalse(dialog.isShowing());
    }
}

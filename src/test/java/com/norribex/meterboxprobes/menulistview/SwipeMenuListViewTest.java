/*
 * Drives a SwipeMenuListView with synthetic touch gestures under Robolectric. A left swipe on a
 * row must scroll it open by the full width of its two 100-pixel menu buttons. A tap on an open
 * button must report the row and button index and close the row again. A tap on a plain row must
 * reach the ordinary item-click listener. The touch helper sends a down, four moves and an up,
 * then runs the main looper for a second so scroll animations settle before each assertion.
 */
package com.norribex.meterboxprobes.menulistview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cem.com.reedprobes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    @Test
    public void swipeOpensTheMenuAndTapsReportRowAndItem() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                for (int i = 0; i < 2; i++) {
                    SwipeMenuItem item = new SwipeMenuItem(activity);
                    item.setWidth(100);
                    item.setTitleSize(12);
                    item.setTitleColor(Color.BLACK);
                    item.setTitle(R.string.swipe_delete);
                    menu.addMenuItem(item);
                }
            }
        });
        // The listener writes the row position and the button index here; -1 means it was never
        // called.
        final int[] menuClick = {-1, -1};
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                menuClick[0] = position;
                menuClick[1] = index;
                return false;
            }
        });
        final int[] itemClick = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick[0] = position;
            }
        });
        activity.setContentView(list);
        // Runs pending layout so the list has a width and its child rows exist before touch
        // positions are computed from them.
        shadowOf(Looper.getMainLooper()).idle();
        int width = list.getWidth();
        // Child 1 is the row for "b"; y is its vertical middle in list coordinates.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;

        // Swipes from 20 to 220 pixels inside the right edge, a leftward move of 200. That equals
        // two items of width 100, so the row is expected to rest fully open at scroll 200.
        touch(list, width - 20, width - 220, y);
        assertEquals(200, row.getScrollX());
        // The second button now lies at the right edge.
        touch(list, width - 50, width - 50, y);
        assertArrayEquals(new int[]{1, 1}, menuClick);
        assertEquals(0, row.getScrollX());

        View third = list.getChildAt(2);
        // A tap with no horizontal travel near the left of the third row must count as an item
        // click, not a swipe.
        touch(list, 50, 50, third.getTop() + third.getHeight() / 2f);
        assertEquals(2, itemClick[0]);
    }

    /** A finger going down at fromX and up at toX, moving in steps. */
    private static void touch(View view, float fromX, float toX, float y) {
        // All events share one down time, and event times step by 10 ms so the moves read as one
        // continuous gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Linear steps from fromX to toX. For fromX=width-20 and toX=width-220, step 2 gives
            // width-120, half way.
            float x = fromX + (toX - fromX) * step / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, y, 0));
        // Lets delayed messages such as scroll animations on the main looper finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

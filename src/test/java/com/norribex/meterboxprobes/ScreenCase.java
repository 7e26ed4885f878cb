package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cem.com.reedprobes.R;

/** Opens screens as the app does (the Intent a tap fired) and closes them after each test, newest first. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenCase {
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    /** Starts a screen over the one on top, which pauses and stops as on a device. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (!open.isEmpty()) open.get(0).pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        open.add(0, controller);
        PlayedMeter.idle(100);
        return controller.get();
    }

    /** The newest open screen of class cls (a recreated screen is a new instance). */
    protected <T extends Activity> T current(Class<T> cls) {
        for (ActivityController<? extends Activity> controller : open) {
            if (cls.isInstance(controller.get())) return cls.cast(controller.get());
        }
        return null;
    }

    /** Closes the screen on top; the one below it comes back. */
    protected void back() {
        open.remove(0).pause().stop().destroy();
        if (!open.isEmpty()) open.get(0).restart().resume();
        PlayedMeter.idle(100);
    }

    /** The main screen on a host with Bluetooth on. */
    protected MainActivityFastBle main() {
        PlayedMeter.hostReady();
        return start(MainActivityFastBle.class, null);
    }

    /** Searches from the main screen, connects the meter it finds and closes the search dialog. */
    protected static PlayedMeter connect(FragmentActivity main, String name, String mac) {
        PlayedMeter meter = new PlayedMeter(name, mac);
        PlayedMeter.connect(main, meter);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SearchDialog")).dismiss();
        PlayedMeter.idle(100);
        return meter;
    }

    /** Starts the screen that from started last, which must be of class cls. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Taps row i (0 = the heading) of the action sheet on screen. */
    protected static void sheet(int i) {
        Screens.tapSheetItem(i);
        PlayedMeter.idle(100);
    }

    /** The texts of the visible TextViews under a screen or view, in layout order. */
    protected static List<String> texts(Object screen) {
        List<String> texts = new ArrayList<>();
        collect(screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void closeAll() {
        while (!open.isEmpty()) back();
    }
}

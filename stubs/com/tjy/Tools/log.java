package com.tjy.Tools;

import android.util.Log;

/**
 * Stand-in for the com.tjy.Tools logging helper (no public artifact): static e(String) over
 * android.util.Log.
 */
public class log {
    private static final String TAG = "meterbox";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

/*
 * Static wrappers over the AndroidX ContextCompat and ActivityCompat permission calls. The answer
 * to a request comes back to the activity's onRequestPermissionsResult under the requestCode
 * passed here. shouldShowRequestAlert gives the user a way to the app's settings page to grant a
 * permission by hand.
 */
package com.norribex.meterboxprobes.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests; an alert leads to the app's settings page once the
 * system no longer asks.
 */
public class PermissionUtil {

    public static boolean selfPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestActivityPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void shouldShowRequestAlert(final Activity activity, int msgRes, int okRes, int cancelRes) {
        new AlertDialog.Builder(activity)
                .setMessage(msgRes)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds a package: URI from the activity's own package name, so the
                        // settings screen opens on this app's details page. The cancel button has
                        // no listener and only closes the alert, and all three int arguments are
                        // string resource ids.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(cancelRes, null)
                .show();
    }
}

/*
 * Shows the about screen with the installed version and routes taps: the guide and feedback rows
 * each open their own screen, and any other clicked view closes this one.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;

/** Right menu "About": the app's name and version, and the way to the guide and to feedback. */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        // The toolbar's left title has no case of its own in onClick, so it reaches the default
        // branch and acts as back.
        findViewById(R.id.toolbar_left_title).setOnClickListener(this);
        findViewById(R.id.about_guide).setOnClickListener(this);
        findViewById(R.id.about_feedback).setOnClickListener(this);
        try {
            // versionName is read for this app's own package and formatted into the about_version
            // string.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_guide:
                startActivity(new Intent(this, GuideActivity.class));
                break;
            case R.id.about_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            // Only toolbar_left_title reaches here, being the only other view given this listener.
            default:
                finish();
                break;
        }
    }
}

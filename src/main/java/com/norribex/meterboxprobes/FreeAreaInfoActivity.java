/*
 * Shows the free-area explanation layout and closes when the toolbar's left title is tapped. The
 * base class applies the stored language before the layout is set.
 */
package com.norribex.meterboxprobes;

import android.os.Bundle;
import android.view.View;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;

/** Explains the free-area percentage asked for on the air-flow settings screen. */
public class FreeAreaInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freearea_layout);
        findViewById(R.id.toolbar_left_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the screen that started this one without setting a result.
                finish();
            }
        });
    }
}

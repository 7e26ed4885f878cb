/*
 * Shows a feedback form whose OK button only displays an informational toast; the entered text is
 * never read or sent, and the text watcher on the input does nothing.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;

public class FeedBackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        EditText feedback_hint= (EditText) findViewById(R.id.feedback_hint);
        feedback_hint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.feedback_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(FeedBackActivity.this,R.string.feedback_hint_info,Toast.LENGTH_LONG).show();
            }
        });
        // The toolbar's left view goes back through onBackPressed, so the normal back handling of
        // the activity applies.
        findViewById(R.id.toolbar_left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}

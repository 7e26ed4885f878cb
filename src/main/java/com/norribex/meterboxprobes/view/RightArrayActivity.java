/*
 * Shows a settings-style list whose labels come from the rightArray string array, and opens a
 * different screen for each of the first four rows. initView wires the toolbar, whose left title
 * works as a back button through onClick, and fills the list through RightViewAdapter.
 */
package com.norribex.meterboxprobes.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.adapter.RightViewAdapter;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.rightfragment.AboutActivity;
import com.norribex.meterboxprobes.rightfragment.LanguageActivity;
import com.norribex.meterboxprobes.rightfragment.PdfViewActivity;
import com.norribex.meterboxprobes.rightfragment.RateActivity;

public class RightArrayActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbartitle, toolbarLeftTitle;
    private String[] rightArray;
    private ListView rightListView;
    private RecyclerView mRecy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rightarray_layout);

        initView();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarLeftTitle = (TextView) findViewById(R.id.toolbar_left_title);
        toolbarLeftTitle.setOnClickListener(this);

        setSupportActionBar(toolbar);
        // Clears the action bar's own title, leaving the toolbar_title TextView as the only
        // heading text.
        getSupportActionBar().setTitle(null);
        rightArray = getResources().getStringArray(R.array.rightArray);

        rightListView = (ListView) findViewById(R.id.main_right_listview);
        // Dividers are white and 30 pixels tall, so rows are separated by blank gaps.
        rightListView.setDivider(new ColorDrawable(Color.WHITE));
        rightListView.setDividerHeight(30);
        RightViewAdapter adapter = new RightViewAdapter(this, rightArray);
        rightListView.setAdapter(adapter);

        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions map by order to the array entries: 0 Language, 1 Rate, 2 PdfView, 3
                // About. Any further entry in the array would appear in the list but do nothing
                // when tapped.
                switch (position) {
                    case 0:
                        startActivity(new Intent(RightArrayActivity.this, LanguageActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(RightArrayActivity.this, RateActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(RightArrayActivity.this, PdfViewActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(RightArrayActivity.this, AboutActivity.class));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left toolbar title is registered with this listener, and it leaves the screen
        // the same way as the system back action.
        if (v.getId() == R.id.toolbar_left_title) {
            onBackPressed();
        }
    }
}

package com.norribex.meterboxprobes.leftfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.adapter.DataListAdapter;
import com.norribex.meterboxprobes.base.BaseSupportFragment;

/**
 * Mode 3, for DT72I meters: lists the name and display value of each reading. The main screen
 * hands over names, values and units on every reading and ends with setConnectState, which
 * refreshes the list.
 */
public class LeftThreeFragment extends BaseSupportFragment {
    private DataListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.leftfour_contentview_layout, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DataListAdapter(getContext());
        list.setAdapter(adapter);
        show();
        return list;
    }

    @Override
    public void setConnectState(boolean connectState) {
        super.setConnectState(connectState);
        show();
    }

    private void show() {
        if (adapter != null && currentNames != null && currentValues != null) {
            adapter.updateData(currentNames, currentValues);
        }
    }
}

package com.norribex.meterboxprobes.leftfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseSupportFragment;

/** Mode of left-menu position 4, reached only with AppConfig.test2: not built yet, a blank page. */
public class LeftFiveFragment extends BaseSupportFragment {

    public static LeftFiveFragment newInstance() {
        return new LeftFiveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_left_blank, container, false);
    }
}

package com.norribex.meterboxprobes.leftfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.view.LeftFourContentView;

/**
 * Mode 4, for DT72MR moisture meters: lists the readings, measured on wood or on building
 * material as chosen at the top. The main screen hands over names and values on every reading and
 * ends with setConnectState, which refreshes the list.
 */
public class LeftFourFragment extends BaseSupportFragment {
    private LeftFourContentView contentView;
    private OnWoodOrBuildCallBack onWoodOrBuildCallBack;
    private boolean wood = true;

    public interface OnWoodOrBuildCallBack {
        void onWoodMode();

        void onBuildMode();
    }

    public void setOnWoodOrBuildCallBack(OnWoodOrBuildCallBack onWoodOrBuildCallBack) {
        this.onWoodOrBuildCallBack = onWoodOrBuildCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_four, container, false);
        contentView = view.findViewById(R.id.leftfour_contentview);
        RadioGroup woodBuildGroup = view.findViewById(R.id.wood_build_group);
        woodBuildGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                wood = checkedId == R.id.wood_radio;
                if (onWoodOrBuildCallBack != null) {
                    if (wood) {
                        onWoodOrBuildCallBack.onWoodMode();
                    } else {
                        onWoodOrBuildCallBack.onBuildMode();
                    }
                }
                show();
            }
        });
        show();
        return view;
    }

    @Override
    public void setConnectState(boolean connectState) {
        super.setConnectState(connectState);
        show();
    }

    /** Clears the list (the last meter has gone). */
    public void reset() {
        if (contentView != null) {
            contentView.reset();
        }
    }

    private void show() {
        if (contentView != null && currentNames != null && currentValues != null) {
            contentView.addValue(currentNames, currentValues, wood);
        }
    }
}

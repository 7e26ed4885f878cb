/*
 * Fragment that inflates the fragment_left_nine layout. It finds a segmented group of three radio
 * tabs and four bottom-menu items, then hides the second tab and the stop item. Instances come
 * from newInstance. onCreateView fills the view fields through initView, and no listeners are
 * attached here.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.view.SegmentedGroup;

public class LeftNineFragment extends BaseSupportFragment {

    private SegmentedGroup top_radiogroup;
    private RadioButton top_radio_one, top_radio_two, top_radio_three;
    private RelativeLayout bottom_menu_setting_rl, bottom_menu_edit_rl, bottom_menu_stop_rl, bottom_menu_share_rl;

    /**
     * Gives the fragment an empty argument bundle, so getArguments returns a bundle rather than
     * null.
     */
    public static LeftNineFragment newInstance() {
        Bundle args = new Bundle();
        LeftNineFragment fragment = new LeftNineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_left_nine, container, false);
        // The lookups must search the freshly inflated view, because the fragment's own view is
        // not set until onCreateView returns.
        initView(view);
        return view;
    }

    private void initView(View view) {
        top_radiogroup = view.findViewById(R.id.top_radiogroup);
        top_radio_one = view.findViewById(R.id.top_radio_one);
        top_radio_two = view.findViewById(R.id.top_radio_two);
        top_radio_three = view.findViewById(R.id.top_radio_three);

        bottom_menu_setting_rl = view.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_edit_rl = view.findViewById(R.id.bottom_menu_edit_rl);
        bottom_menu_stop_rl = view.findViewById(R.id.bottom_menu_stop_rl);
        bottom_menu_share_rl = view.findViewById(R.id.bottom_menu_share_rl);
        // GONE removes the second tab and the stop item from the layout, so the remaining tabs and
        // menu items fill their space.
        top_radio_two.setVisibility(View.GONE);
        bottom_menu_stop_rl.setVisibility(View.GONE);
    }

    /**
     * Only calls the superclass, so the view fields stay assigned after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

}

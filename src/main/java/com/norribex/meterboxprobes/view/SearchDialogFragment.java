/*
 * Presents a dialog that lists Bluetooth LE devices and forwards user actions to the hosting
 * activity. The scan toggle, dialog close, connect, disconnect and detail events are passed on
 * only when the activity implements OnBleSelectDeviceCallback. The activity feeds scan results
 * back through the public list methods, which change the DeviceAdapter, and ends a scan with
 * onScanFinished. A rotating refresh icon is the scanning indicator. It spins while a scan is
 * taken to be active and is cleared on toggle-off, scan finish or dismiss.
 */
package com.norribex.meterboxprobes.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.adapter.DeviceAdapter;
import com.norribex.meterboxprobes.listener.OnBleSelectDeviceCallback;
import com.clj.fastble.data.BleDevice;

public class SearchDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener, DeviceAdapter.OnDeviceClickListener {

    private String content;
    private TextView devInfo;
    private ListView deviveListview;
    private DeviceAdapter adapter;
    private ImageView refreshImv;
    private Animation animation;
    private BleDevice userLastSelect;

    public SearchDialogFragment() {
        // Required empty public constructor
    }


    /**
     * Passes the text through the arguments bundle so it survives the fragment being recreated;
     * onCreate reads it back into content.
     */
    public static SearchDialogFragment newInstance(String content) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        Bundle args = new Bundle();
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            content = arguments.getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ble_searchlayout, container);
        initView(root);
        return root;
    }

    private void initView(View root) {
        adapter = new DeviceAdapter(getContext());
        deviveListview = (ListView) root.findViewById(R.id.ble_searchListview);
        devInfo = (TextView) root.findViewById(R.id.ble_infoTitle);
        refreshImv = (ImageView) root.findViewById(R.id.ble_search_refresh);
        // The rotate animation starts as soon as the view is built, so the dialog opens already
        // showing the scanning state.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);

        deviveListview.setAdapter(adapter);
        refreshImv.setOnClickListener(this);
        adapter.setOnDeviceClickListener(this);

        if (refreshImv != null && animation != null) {
            refreshImv.startAnimation(animation);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        super.show(manager, tag);
    }

    @Override
    public void onClick(View v) {
        // The current animation decides the toggle. A running spin means a scan is on, so a tap
        // stops it and reports false. No animation means a tap restarts the spin, shows the
        // searching text and reports true.
        boolean isScan;
        if (refreshImv.getAnimation() != null) {
            refreshImv.clearAnimation();
            isScan = false;
        } else {
            refreshImv.startAnimation(animation);
            devInfo.setText(R.string.ble_searchText);
            isScan = true;
        }
        boolean iscall = getActivity() instanceof OnBleSelectDeviceCallback;
        if (iscall) {
            ((OnBleSelectDeviceCallback) getActivity()).SearchState(isScan);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean iscall = getActivity() instanceof OnBleSelectDeviceCallback;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The activity hears about the close before the spin is cleared and super.onDismiss tears
        // the dialog down.
        boolean iscall = getActivity() instanceof OnBleSelectDeviceCallback;
        if (iscall) {
            ((OnBleSelectDeviceCallback) getActivity()).DialogClose();
        }
        refreshImv.clearAnimation();
        super.onDismiss(dialog);
    }

    /**
     * Relays the adapter's connect request for a row to the activity; nothing here connects by
     * itself.
     */
    @Override
    public void onConnect(BleDevice bleDevice) {
        boolean isCallback = getActivity() instanceof OnBleSelectDeviceCallback;
        if (isCallback) {
            ((OnBleSelectDeviceCallback) getActivity()).onConnect(bleDevice);
        }
    }

    @Override
    public void onDisConnect(final BleDevice bleDevice) {

        boolean isCallback = getActivity() instanceof OnBleSelectDeviceCallback;
        if (isCallback) {
            ((OnBleSelectDeviceCallback) getActivity()).onDisConnect(bleDevice);
        }
    }

    @Override
    public void onDetail(BleDevice bleDevice) {
        boolean isCallback = getActivity() instanceof OnBleSelectDeviceCallback;
        if (isCallback) {
            ((OnBleSelectDeviceCallback) getActivity()).onDetail(bleDevice);
        }
    }


    /**
     * This and the list methods below do nothing while adapter is null, that is before
     * onCreateView has run, so devices reported that early are not kept.
     */
    public void addDevice(BleDevice bleDevice) {
        if (adapter != null) {
            adapter.addDevice(bleDevice);
        }
    }

    public void removeDevice(BleDevice bleDevice) {
        if (adapter != null) {
            adapter.removeDevice(bleDevice);
        }
    }

    public void clearConnectedDevice() {
        if (adapter != null) {
            adapter.clearConnectedDevice();
        }
    }

    public void clearScanDevice() {
        if (adapter != null) {
            adapter.clearScanDevice();
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties both the connected and the scanned lists held by the adapter.
     */
    public void clear() {
        clearConnectedDevice();
        clearScanDevice();
    }

    public void updateDeviceState(final BleDevice bleDevice) {
        if (adapter != null) {
            // Goes through addDevice and then refreshes the list, so the row is redrawn straight
            // away.
            addDevice(bleDevice);
            adapter.notifyDataSetChanged();
        }
    }

    public void onScanFinished() {
        if (refreshImv != null) {
            if (refreshImv.getAnimation() != null) {
                refreshImv.clearAnimation();
            }
        }
        // Replaces the searching text with the finished text, then refreshes the list so the
        // latest scan results are shown.
        devInfo.setText(R.string.ble_searchOver);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

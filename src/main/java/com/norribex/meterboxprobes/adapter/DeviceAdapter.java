/*
 * Keeps a list of BLE devices keyed by getKey(), so a repeated scan result replaces its entry in
 * place instead of adding a row. Each row's buttons are chosen at bind time by asking BleManager
 * whether that device is connected, and clicks are forwarded to a single OnDeviceClickListener.
 * None of the mutators calls notifyDataSetChanged, so the caller must do it after adding, removing
 * or clearing.
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cem.com.reedprobes.R;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;

/**
 * Scanned and connected meters: Connect for an idle one, Disconnect and Detail for a connected
 * one. Connected state comes from BleManager.
 */
public class DeviceAdapter extends BaseAdapter {

	private Context context;
	private final ArrayList<BleDevice> devices = new ArrayList<>();
	private OnDeviceClickListener listener;

	public DeviceAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replacing in place keeps the row's position while refreshing its name and RSSI.
	 */
	public void addDevice(BleDevice device) {
		int i = indexOf(device);
		if (i >= 0) {
			devices.set(i, device);
		} else {
			devices.add(device);
		}
	}

	public void removeDevice(BleDevice device) {
		int i = indexOf(device);
		if (i >= 0) {
			devices.remove(i);
		}
	}

	public void clearConnectedDevice() {
		clear(true);
	}

	public void clearScanDevice() {
		clear(false);
	}

	/**
	 * Walks backward so that each removal does not shift the indexes still to visit. clear(true)
	 * drops connected devices and clear(false) drops idle ones.
	 */
	private void clear(boolean connected) {
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (BleManager.getInstance().isConnected(devices.get(i)) == connected) {
				devices.remove(i);
			}
		}
	}

	/**
	 * Linear search by getKey(), returning -1 when the device is absent.
	 */
	private int indexOf(BleDevice device) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getKey().equals(device.getKey())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public BleDevice getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
		}
		final BleDevice device = devices.get(position);
		// Queried on every bind, so a change in connection state shows only after the list
		// redraws.
		boolean connected = BleManager.getInstance().isConnected(device);
		((TextView) convertView.findViewById(R.id.txt_name)).setText(device.getName());
		((TextView) convertView.findViewById(R.id.txt_mac)).setText(device.getMac());
		((TextView) convertView.findViewById(R.id.txt_rssi)).setText(device.getRssi() + " dBm");
		View connect = convertView.findViewById(R.id.btn_connect);
		View disconnect = convertView.findViewById(R.id.btn_disconnect);
		View detail = convertView.findViewById(R.id.btn_detail);
		connect.setVisibility(connected ? View.GONE : View.VISIBLE);
		disconnect.setVisibility(connected ? View.VISIBLE : View.GONE);
		detail.setVisibility(connected ? View.VISIBLE : View.GONE);
		// Listeners are set anew on each bind because convertView may be recycled from another
		// position; the final local makes each button act on this row's device.
		connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, the tap is ignored.
				if (listener != null) listener.onConnect(device);
			}
		});
		disconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onDisConnect(device);
			}
		});
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onDetail(device);
			}
		});
		return convertView;
	}

	public void setOnDeviceClickListener(OnDeviceClickListener listener) {
		this.listener = listener;
	}

	public interface OnDeviceClickListener {
		void onConnect(BleDevice bleDevice);

		void onDisConnect(BleDevice bleDevice);

		void onDetail(BleDevice bleDevice);
	}
}

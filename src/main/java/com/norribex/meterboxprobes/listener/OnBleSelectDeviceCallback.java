package com.norribex.meterboxprobes.listener;

import com.clj.fastble.data.BleDevice;

/**
 * From the search dialog to its host: scan state, closing, and the actions on a listed meter.
 */
public interface OnBleSelectDeviceCallback {
    void SearchState(boolean searchState);

    void DialogClose();

    void onConnect(BleDevice bleDevice);

    void onDisConnect(BleDevice bleDevice);

    void onDetail(BleDevice bleDevice);

    void BleDeviceSelect(BleDevice bleDevice);
}

// Stand-in for FastBle's BleScanCallback (FastBle is not served by the registry): what a scan reports.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Every result that matches the scan rule. */
    public void onLeScan(BleDevice bleDevice) {
    }

    /** Each matching device once per scan. */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}

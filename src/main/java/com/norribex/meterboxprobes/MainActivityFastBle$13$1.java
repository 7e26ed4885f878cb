package com.norribex.meterboxprobes;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.clj.fastble.data.BleDevice;

/**
 * Carries the device, service and characteristic into a deferred write through the outer
 * activity's fastBleWrite.
 */
class MainActivityFastBle$13$1 implements Runnable {
    final MainActivityFastBle$13 this$1;
    final BleDevice val$bleDevice;
    final BluetoothGattCharacteristic val$characteristic;
    final BluetoothGattService val$service;

    MainActivityFastBle$13$1(MainActivityFastBle$13 mainActivityFastBle$13, BleDevice bleDevice, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        this.this$1 = mainActivityFastBle$13;
        this.val$bleDevice = bleDevice;
        this.val$service = service;
        this.val$characteristic = characteristic;
    }

    /**
     * The command bytes are read from meterdata when this runs, not when it is built, so the
     * latest command is the one sent.
     */
    public void run() {
        this.this$1.this$0.fastBleWrite(this.val$bleDevice, this.this$1.this$0.meterdata.getMeterData_CMD(), this.val$service, this.val$characteristic);
    }
}

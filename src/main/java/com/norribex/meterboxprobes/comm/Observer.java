/*
 * Single callback that receives the BleDevice reported as disconnected.
 */
package com.norribex.meterboxprobes.comm;

import com.clj.fastble.data.BleDevice;

public interface Observer {
    void disConnected(BleDevice device);
}

/*
 * Lets Observer objects register, unregister and be notified about a BleDevice.
 */
package com.norribex.meterboxprobes.comm;

import com.clj.fastble.data.BleDevice;

public interface Observable {
    void addObserver(Observer observer);

    //删除一个观察者对象
    void deleteObserver(Observer observer);

    void notifyObserver(BleDevice device);
}

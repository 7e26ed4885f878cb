package com.norribex.meterboxprobes.comm;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands meter disconnects from the main screen to the screens that watch a meter.
 */
public class ObserverManager implements Observable {
    private static final ObserverManager instance = new ObserverManager();
    private final List<Observer> observers = new ArrayList<>();

    public static ObserverManager getInstance() {
        return instance;
    }

    @Override
    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    @Override
    public void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObserver(BleDevice device) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.disConnected(device);
        }
    }
}

// Stand-in for FastBle's BleManager (FastBle is not served by the registry): scan, connect, notify, write over android.bluetooth.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One BluetoothGatt per device (keyed by MAC). Gatt callbacks are handed to the main looper, where
 * all state lives and every app callback runs.
 */
public class BleManager {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET = 20;
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This map has no size limit, unlike FastBle, which keeps a bounded number of devices (seven
     * by default) and disconnects the eldest beyond that.
     */
    private final Map<String, Link> links = new LinkedHashMap<>();
    private final List<BleDevice> scanned = new ArrayList<>();
    private Application context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scanner == null || scanCallback != null) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        scanned.clear();
        bleScanCallback = callback;
        final ScanCallback sc = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handler.post(() -> found(this, result));
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.post(() -> {
                    if (scanCallback == this) cancelScan();
                });
            }
        };
        scanCallback = sc;
        scanner.startScan(sc);
        handler.post(() -> callback.onScanStarted(true));
        if (scanRule.getScanTimeOut() > 0) {
            handler.postDelayed(() -> {
                if (scanCallback == sc) cancelScan();
            }, scanRule.getScanTimeOut());
        }
    }

    private void found(ScanCallback sc, ScanResult result) {
        if (sc != scanCallback || !scanRule.matches(result.getDevice().getName())) return;
        BleDevice bleDevice = new BleDevice(result.getDevice(), result.getRssi());
        bleScanCallback.onLeScan(bleDevice);
        for (BleDevice d : scanned) {
            if (d.getMac().equals(bleDevice.getMac())) return;
        }
        scanned.add(bleDevice);
        bleScanCallback.onScanning(bleDevice);
    }

    public void cancelScan() {
        if (scanCallback == null) return;
        if (isBlueEnable()) BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        scanCallback = null;
        final BleScanCallback callback = bleScanCallback;
        final List<BleDevice> list = new ArrayList<>(scanned);
        handler.post(() -> callback.onScanFinished(list));
    }

    /** A device already connecting or connected keeps its connection (and its callback). */
    public BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        // A null bleDevice throws NullPointerException here, whereas FastBle reports onConnectFail
        // for a missing device.
        Link link = links.get(bleDevice.getMac());
        if (link != null) return link.gatt;
        // onStartConnect is posted even when Bluetooth is off, so the caller sees a start followed
        // by onConnectFail. FastBle checks Bluetooth first and reports only onConnectFail.
        handler.post(callback::onStartConnect);
        if (!isBlueEnable()) {
            handler.post(() -> callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!")));
            return null;
        }
        link = new Link(bleDevice, callback);
        links.put(bleDevice.getMac(), link);
        link.open();
        return link.gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return link(bleDevice) != null;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Link link = link(bleDevice);
        return link == null ? null : link.gatt;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links.values()) {
            if (link.connected) list.add(link.device);
        }
        return list;
    }

    /** A connected device reports onDisConnected(true, ...) when the link is down. */
    public void disconnect(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        if (link == null) return;
        if (link.connected) {
            link.active = true;
            link.gatt.disconnect();
            return;
        }
        links.remove(bleDevice.getMac());
        link.close();
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            disconnect(link.device);
        }
    }

    public void destroy() {
        cancelScan();
        for (Link link : links.values()) {
            link.close();
        }
        links.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public void clearCharacterCallback(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        if (link == null) return;
        link.listeners.clear();
        link.enabling.clear();
        link.writes.clear();
        link.mtuCallback = null;
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        enable(link(bleDevice), uuidService, uuidNotify, callback, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public void indicate(BleDevice bleDevice, String uuidService, String uuidIndicate, BleIndicateCallback callback) {
        enable(link(bleDevice), uuidService, uuidIndicate, callback, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        Link link = link(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(link, uuidService, uuidNotify);
        BluetoothGattDescriptor cccd = ch == null ? null : ch.getDescriptor(CCCD);
        if (cccd == null || !link.gatt.setCharacteristicNotification(ch, false)) return false;
        link.listeners.remove(ch.getUuid());
        cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return link.gatt.writeDescriptor(cccd);
    }

    /**
     * Any mtu is passed on to requestMtu here. FastBle reports onSetMTUFailure without asking the
     * gatt when the value is above 512 or below 23.
     */
    public void setMtu(BleDevice bleDevice, int mtu, final BleMtuChangedCallback callback) {
        Link link = link(bleDevice);
        if (link != null) link.mtuCallback = callback;
        if (link == null || !link.gatt.requestMtu(mtu)) {
            if (link != null) link.mtuCallback = null;
            handler.post(() -> callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt requestMtu fail")));
        }
    }

    /** Sends data in packets of at most 20 bytes when split, each after the last one was written. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, final BleWriteCallback callback) {
        Link link = link(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(link, uuidService, uuidWrite);
        if (ch == null || data == null || data.length == 0) {
            handler.post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic or data is null")));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        int size = split ? PACKET : data.length;
        for (int i = 0; i < data.length; i += size) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        Write w = new Write(link, ch, packets, sendNextWhenLastSuccess ? 0 : intervalBetweenTwoPackage, callback);
        link.writes.put(ch.getUuid(), w);
        w.send();
    }

    private Link link(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link != null && link.connected ? link : null;
    }

    private static BluetoothGattCharacteristic characteristic(Link link, String uuidService, String uuidChar) {
        BluetoothGattService service = link == null ? null : link.gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidChar));
    }

    /** callback is a BleNotifyCallback or a BleIndicateCallback. */
    private void enable(final Link link, String uuidService, String uuidChar, final Object callback, byte[] value) {
        BluetoothGattCharacteristic ch = characteristic(link, uuidService, uuidChar);
        BluetoothGattDescriptor cccd = ch == null ? null : ch.getDescriptor(CCCD);
        if (cccd == null) {
            enableFailed(callback, new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify or indicate"));
            return;
        }
        if (!link.gatt.setCharacteristicNotification(ch, true)) {
            enableFailed(callback, new BleException(BleException.ERROR_CODE_OTHER, "gatt setCharacteristicNotification fail"));
            return;
        }
        final UUID uuid = ch.getUuid();
        link.listeners.put(uuid, callback);
        link.enabling.put(uuid, callback);
        cccd.setValue(value);
        if (!link.gatt.writeDescriptor(cccd)) {
            link.listeners.remove(uuid);
            link.enabling.remove(uuid);
            enableFailed(callback, new BleException(BleException.ERROR_CODE_OTHER, "gatt writeDescriptor fail"));
            return;
        }
        handler.postDelayed(() -> {
            if (link.enabling.get(uuid) != callback) return;
            link.enabling.remove(uuid);
            link.listeners.remove(uuid);
            enableFailed(callback, new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
        }, operateTimeout);
    }

    private void enableFailed(final Object callback, final BleException e) {
        log("failed: " + e);
        handler.post(() -> {
            if (callback instanceof BleNotifyCallback) ((BleNotifyCallback) callback).onNotifyFailure(e);
            else ((BleIndicateCallback) callback).onIndicateFailure(e);
        });
    }

    private void log(String msg) {
        if (log) Log.i("FastBle", msg);
    }

    /** A connection to one device, with the callbacks of its characteristics. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, Object> listeners = new HashMap<>();
        final Map<UUID, Object> enabling = new HashMap<>();
        final Map<UUID, Write> writes = new HashMap<>();
        BleMtuChangedCallback mtuCallback;
        BluetoothGatt gatt;
        boolean connected, active;
        int retries;
        final Runnable overTime = () -> failed(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            if (links.get(device.getMac()) != this) return;
            log("connect " + device.getMac());
            gatt = device.getDevice().connectGatt(context, scanRule.isAutoConnect(), this);
            handler.postDelayed(overTime, connectOverTime);
        }

        void close() {
            handler.removeCallbacks(overTime);
            if (gatt != null) gatt.close();
            gatt = null;
        }

        /** Callbacks of a closed gatt or a dropped link are ignored. */
        boolean current(BluetoothGatt g) {
            return g == gatt && links.get(device.getMac()) == this;
        }

        void failed(BleException e) {
            log("connect " + device.getMac() + " failed: " + e);
            close();
            if (retries++ < reConnectCount) {
                handler.postDelayed(this::open, reConnectInterval);
                return;
            }
            links.remove(device.getMac());
            callback.onConnectFail(device, e);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                if (!current(g)) return;
                log(device.getMac() + " state " + newState + " status " + status);
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!connected && !g.discoverServices()) {
                        failed(new BleException(BleException.ERROR_CODE_GATT, "gatt discoverServices fail"));
                    }
                } else if (connected) {
                    links.remove(device.getMac());
                    connected = false;
                    close();
                    callback.onDisConnected(active, device, g, status);
                } else {
                    failed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                if (!current(g) || connected) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failed(new BleException(BleException.ERROR_CODE_GATT, "gatt discoverServices status " + status));
                    return;
                }
                handler.removeCallbacks(overTime);
                connected = true;
                retries = 0;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            handler.post(() -> {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                final Object cb = enabling.get(uuid);
                if (!current(g) || cb == null) return;
                enabling.remove(uuid);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    listeners.remove(uuid);
                    enableFailed(cb, new BleException(BleException.ERROR_CODE_GATT, "gatt writeDescriptor status " + status));
                } else if (cb instanceof BleNotifyCallback) {
                    ((BleNotifyCallback) cb).onNotifySuccess();
                } else {
                    ((BleIndicateCallback) cb).onIndicateSuccess();
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(g, ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(g, ch, value);
        }

        void changed(final BluetoothGatt g, final BluetoothGattCharacteristic ch, final byte[] value) {
            handler.post(() -> {
                Object cb = listeners.get(ch.getUuid());
                if (!current(g)) return;
                if (cb instanceof BleNotifyCallback) ((BleNotifyCallback) cb).onCharacteristicChanged(value);
                else if (cb instanceof BleIndicateCallback) ((BleIndicateCallback) cb).onCharacteristicChanged(value);
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic ch, final int status) {
            handler.post(() -> {
                Write w = writes.get(ch.getUuid());
                if (current(g) && w != null) w.written(status);
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
            handler.post(() -> {
                BleMtuChangedCallback cb = mtuCallback;
                if (!current(g) || cb == null) return;
                mtuCallback = null;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onMtuChanged(mtu);
                else cb.onSetMTUFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt requestMtu status " + status));
            });
        }
    }

    /** The packets of one write call, sent one after the other. */
    private class Write {
        final Link link;
        final BluetoothGattCharacteristic ch;
        final List<byte[]> packets;
        final long interval;
        final BleWriteCallback callback;
        int sent;

        Write(Link link, BluetoothGattCharacteristic ch, List<byte[]> packets, long interval, BleWriteCallback callback) {
            this.link = link;
            this.ch = ch;
            this.packets = packets;
            this.interval = interval;
            this.callback = callback;
        }

        @SuppressWarnings("deprecation")
        void send() {
            if (link.writes.get(ch.getUuid()) != this || !link.current(link.gatt)) return;
            ch.setValue(packets.get(sent));
            if (!link.gatt.writeCharacteristic(ch)) {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail"));
                return;
            }
            final int n = sent;
            handler.postDelayed(() -> {
                if (link.writes.get(ch.getUuid()) == this && sent == n) {
                    fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
                }
            }, operateTimeout);
        }

        void written(int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "gatt writeCharacteristic status " + status));
                return;
            }
            byte[] packet = packets.get(sent++);
            if (sent < packets.size()) handler.postDelayed(this::send, interval);
            else link.writes.remove(ch.getUuid());
            callback.onWriteSuccess(sent, packets.size(), packet);
        }

        void fail(final BleException e) {
            link.writes.remove(ch.getUuid());
            log("write failed: " + e);
            handler.post(() -> callback.onWriteFailure(e));
        }
    }
}

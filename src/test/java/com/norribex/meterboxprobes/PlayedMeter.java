package com.norribex.meterboxprobes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.meterboxprobes.base.AppConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import cem.com.reedprobes.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A meter played through Robolectric's Bluetooth shadows: it advertises its name, accepts the
 * app's connection with the main service (one notify + write characteristic and its 0x2902
 * descriptor), records what the app writes and sends notification frames.
 */
public class PlayedMeter {
    public final BluetoothDevice device;
    public final String mac;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    private byte[] lastWritten;

    /** Bluetooth and location on, the app's runtime permissions granted. */
    public static void hostReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        shadowOf(adapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Runs the main looper for the given milliseconds of clock time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public PlayedMeter(String name, String mac) {
        this.mac = mac;
        device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
    }

    /**
     * Searches from the main screen as a user does, lets the scan find the meters and connects
     * them until the app has asked for their data.
     */
    public static void connect(Activity main, PlayedMeter... meters) {
        main.findViewById(R.id.device_search).performClick();
        for (PlayedMeter meter : meters) {
            meter.advertise();
        }
        idle(600);
        for (PlayedMeter meter : meters) {
            meter.accept();
        }
        meters[0].run(2500);
    }

    /** Reports the meter to every running scan. */
    public void advertise() {
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanCallback.SCAN_FAILED_ALREADY_STARTED, new ScanResult(device, null, -50, 0L));
        }
        idle(10);
    }

    /** Accepts the connection the app opened and serves the main service; run() then lets the app set up. */
    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(AppConfig.UUID_Main_Service),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(AppConfig.UUID_Main_Service_Characteristic_Notify),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        shadowOf(gatt).notifyConnection(mac);
        idle(10);
    }

    /** Runs the looper for the given milliseconds and returns the hex of each frame the app wrote meanwhile. */
    public List<String> run(long millis) {
        List<String> written = new ArrayList<>();
        for (long t = 0; t < millis; t += 50) {
            idle(50);
            byte[] last = shadowOf(gatt).getLatestWrittenBytes();
            if (last != null && last != lastWritten) {
                written.add(hex(last));
            }
            lastWritten = last;
        }
        return written;
    }

    /** Sends each packet as one notification. */
    public void send(byte[]... packets) {
        for (byte[] packet : packets) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, packet);
            idle(10);
        }
    }

    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
        idle(500);
    }

    /** A live data frame D5 B1 00 LEN with a hold flag and channels of (value, decimals, unit code). */
    public static byte[] reading(boolean hold, float[] values, int[] decimals, int[] units) {
        int n = values.length;
        byte[] frame = new byte[4 + 4 + 7 * n + 1];
        frame[0] = (byte) 0xD5;
        frame[1] = (byte) 0xB1;
        frame[3] = (byte) (4 + 7 * n);
        frame[4] = (byte) (hold ? 1 : 0);
        frame[6] = (byte) n;
        for (int i = 0; i < n; i++) {
            int bits = Float.floatToIntBits(values[i]);
            int base = 8 + 7 * i;
            for (int b = 0; b < 4; b++) {
                frame[base + b] = (byte) (bits >> (8 * b));
            }
            frame[base + 4] = (byte) decimals[i];
            frame[base + 6] = (byte) units[i];
        }
        frame[frame.length - 1] = 0x0D;
        return frame;
    }

    /** The live-list rows shown under root: "name value" and " HOLD" where marked. */
    public static List<String> rows(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        collect(root, rows);
        return rows;
    }

    private static void collect(View view, List<String> rows) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == R.id.data_value) {
            ViewGroup row = (ViewGroup) view.getParent();
            TextView mark = row.findViewById(R.id.data_hold);
            String hold = mark.getVisibility() == View.VISIBLE ? " " + mark.getText() : "";
            rows.add(((TextView) row.findViewById(R.id.data_name)).getText() + " " + ((TextView) view).getText() + hold);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}

/*
 * Rebuilds framed packets from Bluetooth byte chunks and hands each complete frame to a registered
 * callback, using one shared instance from getInstance. The device overloads of AddBytes keep one
 * buffer per device in byteArrayListMap, point the inputbuffer field at it and scan it with
 * possdata. The deviceless overloads append to whatever list inputbuffer holds and scan it with
 * the no-argument possdata. setBluetoothDataCallback must be called before any frame is delivered,
 * and shutdown empties the buffers and drops the shared instance.
 */
package com.norribex.meterboxprobes.ble;

import com.clj.fastble.data.BleDevice;
import com.tjy.Tools.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * DT72蓝牙协议类
 *
 */

public class DT72AllBLE_Unit {
    /**
     * The device path repoints this at each call, so possdata(dev) and the deviceless path work on
     * the list last used.
     */
    private ByteArrayList inputbuffer = new ByteArrayList();
    private int datalength = 16;
    private byte dataStartByte = (byte) 0xd5;
    private byte dataEndByte = 0x0d;
    private BluetoothDataCallback callback = null;
    private ArrayList<BleDevice> deviceArrayList = new ArrayList<>();
    private Map<BleDevice, ByteArrayList> byteArrayListMap = new HashMap<BleDevice,ByteArrayList>() ;


    /**
     * The device overload receives frames from the device path, and the single-argument one
     * receives frames from the deviceless path.
     */
    public interface BluetoothDataCallback {
        void onChangeBytes(BleDevice dev, byte[] bs);
        void onChangeBytes(byte[] bs);
    }

    public void shutdown() {
        if (inputbuffer != null) {
            inputbuffer.clear();
            inputbuffer = null;
        }
        dt72data = null;
        deviceArrayList.clear();
        byteArrayListMap.clear();
    }

    /**
     * shutdown clears this, so the next getInstance call builds a new, empty instance.
     */
    private static DT72AllBLE_Unit dt72data = null;

    public synchronized static DT72AllBLE_Unit getInstance() {
        if (dt72data == null)
            dt72data = new DT72AllBLE_Unit();

        return dt72data;
    }

    public void AddBytes(BleDevice dev,byte[] bs) {
        AddBytes(dev,bs, bs.length);
    }

    public void AddBytes(BleDevice dev,byte[] bs, int count) {
        if (!byteArrayListMap.containsKey(dev)){
            inputbuffer=new ByteArrayList();
            inputbuffer.clear();
            byteArrayListMap.put(dev,inputbuffer);
        }else {
            inputbuffer=byteArrayListMap.get(dev);
        }
        inputbuffer.AddRange(bs, count);
        // A null first element empties this device's buffer without parsing.
        if (inputbuffer.get(0) == null) {
            inputbuffer.clear();
            return;
        }
        possdata(inputbuffer,dev);
    }

    /**
     * A frame starts with dataStartByte. Byte 3 is a length field, and the frame spans that value
     * + 5 bytes and ends with dataEndByte. Example: byte 3 = 11 gives a 16-byte frame with its
     * end byte at index 15.
     */
    private void possdata(ByteArrayList inputbuffer,BleDevice dev) {
        // The length sits at index 3, so fewer than four bytes wait for more data.
        if (inputbuffer.size() < 4)
            return;

        if (inputbuffer.get(0) == dataStartByte) {
            // The length byte is signed, so 0x80 through 0xFB give zero or less and the buffer is
            // cleared below.
            datalength = inputbuffer.get(3) + 5;
            if (datalength > 0) {
                // An incomplete frame stays buffered until later chunks arrive.
                if (inputbuffer.size() >= datalength) {
                    if (inputbuffer.get(datalength - 1) == dataEndByte) {
                        byte[] frame = inputbuffer.CopyTo(datalength);
                        // Without a callback the frame is copied but not delivered, and no further
                        // parsing or clearing happens.
                        if (callback != null) {
                            callback.onChangeBytes(dev,frame);
                            // Parses any next frame in the same list, since AddBytes pointed the
                            // inputbuffer field at this device's buffer.
                            possdata(dev);
                            // Everything still buffered after the frames that follow this one is
                            // cleared after delivery.
                            inputbuffer.clear();
                        }
                    } else {
                        inputbuffer.RemoveRange(0, datalength - 1);
                        return;
                    }
                }
            } else {
                inputbuffer.clear();
            }
        } else {
            // Bytes before the next start byte are discarded, and parsing then waits for the next
            // AddBytes call.
            while (inputbuffer.size() > 0 && inputbuffer.get(0) != dataStartByte) {
                inputbuffer.remove(0);
            }
        }
    }

    private void possdata(BleDevice dev) {
        if (inputbuffer.size() < 4)
            return;
        if (inputbuffer.get(0) == dataStartByte) {
            log.e("--设备数据33--"+dev.getName());
            datalength = inputbuffer.get(3) + 5;
            if (datalength > 0) {
                if (inputbuffer.size() >= datalength) {
                    if (inputbuffer.get(datalength - 1) == dataEndByte) {
                        byte[] frame = inputbuffer.CopyTo(datalength);
                        if (callback != null) {
                            callback.onChangeBytes(dev,frame);
                            possdata(dev);
                            inputbuffer.clear();
                        }
                    } else {
                        inputbuffer.RemoveRange(0, datalength - 1);
                        return;
                    }
                }
            } else {
                inputbuffer.clear();
            }
        } else {
            while (inputbuffer.size() > 0 && inputbuffer.get(0) != dataStartByte) {
                inputbuffer.remove(0);
            }
        }
    }

    public void AddBytes(byte[] bs) {
        AddBytes(bs, bs.length);
    }

    public void AddBytes(byte[] bs, int count) {
        inputbuffer.AddRange(bs, count);
        if (inputbuffer.get(0) == null) {
            inputbuffer.clear();
            return;
        }
        possdata();
    }

    private void possdata() {
        // This path needs five bytes, one more than the device path.
        if (inputbuffer.size() < 5)
            return;

        if (inputbuffer.get(0) == dataStartByte) {
            datalength = inputbuffer.get(3) + 5;
            if (datalength > 0) {
                if (inputbuffer.size() >= datalength) {
                    if (inputbuffer.get(datalength - 1) == dataEndByte) {
                        byte[] frame = inputbuffer.CopyTo(datalength);
                        if (callback != null) {
                            callback.onChangeBytes(frame);
                            possdata();
                            inputbuffer.clear();
                        }
                    } else {
                        inputbuffer.RemoveRange(0, datalength - 1);
                        return;
                    }
                }
            } else {
                inputbuffer.clear();
            }
        } else {
            while (inputbuffer.size() > 0 && inputbuffer.get(0) != dataStartByte) {
                inputbuffer.remove(0);
            }
        }
    }

    /**
     * Replaces any earlier callback, and null stops delivery.
     */
    public void setBluetoothDataCallback(BluetoothDataCallback callback) {
        this.callback = callback;
    }

}

/*
 * Reassembles frames from BLE notification chunks, which may split or join frames. A frame starts
 * with 0xD5, carries its payload length in byte 3 and ends with 0x0D at index length + 4. The
 * device-aware AddBytes keeps one buffer per BleDevice in a map and points the shared inputbuffer
 * field at the current device's buffer before parsing; the plain AddBytes parses straight into
 * inputbuffer. Complete frames are handed on only when a FastBleBluetoothDataCallback is set. One
 * instance is shared through getInstance.
 */
package com.norribex.meterboxprobes.afastble;

import com.norribex.meterboxprobes.ble.ByteArrayList;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FastBleDT72AllBLE_Unit {

    private static FastBleDT72AllBLE_Unit dt72data;

    /**
     * Total length of the frame being parsed, recomputed from byte 3 for each frame; the starting
     * value of 16 matches a length byte of 11.
     */
    private int datalength;  //接收数据的长度，格式1
    /**
     * The buffer being parsed; in the device path it is an alias of one map entry, not a separate
     * buffer.
     */
    private ByteArrayList inputbuffer;
    private byte dataStartByte = (byte) 0xD5;
    private byte dataEndByte = (byte) 0x0D;

    private FastBleBluetoothDataCallback callback;
    private ArrayList<BleDevice> deviceArrayList;
    private Map<BleDevice, ByteArrayList> byteArrayListMap;

    public FastBleDT72AllBLE_Unit() {
        datalength = 16;
        dataStartByte = (byte) 0xD5;
        dataEndByte = (byte) 0x0D;
        inputbuffer = new ByteArrayList();
        callback = null;
        deviceArrayList = new ArrayList<>();
        byteArrayListMap = new HashMap<>();
    }

    /**
     * Drops the shared instance so that the next getInstance builds a fresh one, and empties all
     * buffers.
     */
    public void shutdown() {
        if (inputbuffer != null) {
            inputbuffer.clear();
            inputbuffer = null;
        }

        dt72data = null;
        deviceArrayList.clear();
        byteArrayListMap.clear();
    }

    public synchronized static FastBleDT72AllBLE_Unit getInstance() {
        if (dt72data == null) {
            dt72data = new FastBleDT72AllBLE_Unit();
        }
        return dt72data;
    }

    public void AddBytes(BleDevice device, byte[] buffer) {
        AddBytes(device, buffer, buffer.length);
    }

    /**
     * The first chunk from a device creates its buffer, and later chunks append to it. inputbuffer
     * is reassigned on every call, which is how the recursive possdata(device) reaches the same
     * buffer.
     */
    public void AddBytes(BleDevice device, byte[] buffer, int length) {
        if (!byteArrayListMap.containsKey(device)) {
            inputbuffer = new ByteArrayList();
            inputbuffer.clear();
            byteArrayListMap.put(device, inputbuffer);
        } else {
            inputbuffer = byteArrayListMap.get(device);
        }

        inputbuffer.AddRange(buffer, length);

        if (inputbuffer.get(0) == null) {   // 预防越界错误
            inputbuffer.clear();
        } else {
            possdata(inputbuffer, device);
        }

    }

    private void possdata(ByteArrayList inputbuffer, BleDevice device) {
        byte[] buffer;
        if (inputbuffer.size() >= 4) {
            if (inputbuffer.get(0).byteValue() == dataStartByte) {
                // Frame length is the payload length in byte 3 plus 5 bytes of header and end
                // marker, so byte 3 = 0x0B gives 16. A length byte read as negative gives 4 or
                // less, and at 0 or below the buffer is dropped.
                datalength = inputbuffer.get(3).byteValue() + 5;
                if (datalength > 0) {
                    // Nothing is removed until the whole frame has arrived; the check runs again
                    // on the next chunk.
                    if (inputbuffer.size() >= datalength) {
                        if (inputbuffer.get(datalength - 1).byteValue() != dataEndByte) {  //帧尾不对
                            // Drops the leading bytes of a frame whose end byte is wrong; the
                            // start-byte scan on later calls realigns to the next 0xD5.
                            inputbuffer.RemoveRange(0, datalength - 1);

                        } else {  //帧尾正确

                            buffer = inputbuffer.CopyTo(datalength);
                            // With no callback, a complete frame stays in the buffer and is not
                            // delivered.
                            if (callback != null) {
                                callback.onChangeBytes(device, buffer);
                                possdata(device);    //判断一次
                                // Clearing after delivery also discards any bytes that followed
                                // the frame in the buffer.
                                inputbuffer.clear();
                            }
                        }
                    }
                } else {

                    inputbuffer.clear();
                }
            } else {

                // Discards leading bytes until a start byte is at the front or the buffer is
                // empty.
                while (inputbuffer.size() > 0) {
                    if (inputbuffer.get(0).byteValue() != dataStartByte) {
                        inputbuffer.remove(0);
                    } else {
                        break;
                    }
                }
            }
        } else if (inputbuffer.size() == 3 && inputbuffer.get(2).byteValue() == dataEndByte) {
            // A 3-byte ack (D5 xx 0D) is no frame: kept, it would spoil the next one.
            inputbuffer.clear();
        }


    }

    /**
     * Runs the same steps as the two-argument version, but on the inputbuffer field, which
     * AddBytes has pointed at this device's buffer.
     */
    private void possdata(BleDevice device) {
        byte[] buffer;
        if (this.inputbuffer.size() >= 4) {
            if (this.inputbuffer.get(0).byteValue() == dataStartByte) {
                datalength = this.inputbuffer.get(3).byteValue() + 5;
                if (datalength > 0) {
                    if (this.inputbuffer.size() >= datalength) {

                        if (this.inputbuffer.get(datalength - 1).byteValue() != dataEndByte) {  //帧尾不对
                            this.inputbuffer.RemoveRange(0, datalength - 1);

                        } else {  //帧尾正确

                            buffer = this.inputbuffer.CopyTo(datalength);
                            if (callback != null) {
                                callback.onChangeBytes(device, buffer);
                                possdata(device);    //判断一次
                                this.inputbuffer.clear();
                            }
                        }
                    }
                } else {
                    this.inputbuffer.clear();
                }

            } else {
                while (this.inputbuffer.size() > 0) {
                    if (this.inputbuffer.get(0).byteValue() != dataStartByte) {
                        this.inputbuffer.remove(0);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    public void AddBytes(byte[] buffer) {
        AddBytes(buffer, buffer.length);
    }

    public void AddBytes(byte[] buff, int length) {
        this.inputbuffer.AddRange(buff, length);

        if (inputbuffer.get(0) == null) {   // 预防越界错误
            inputbuffer.clear();
        } else {
            possdata();
        }
    }

    /**
     * Single-stream form of the parser. It waits for 5 bytes, the shortest frame with an empty
     * payload, and reports frames without a device.
     */
    private void possdata() {
        byte[] buffer;

        if (this.inputbuffer.size() >= 5) {
            if (this.inputbuffer.get(0).byteValue() == dataStartByte) {
                datalength = this.inputbuffer.get(3).byteValue() + 5;
                if (datalength > 0) {
                    if (this.inputbuffer.size() >= datalength) {

                        if (this.inputbuffer.get(datalength - 1).byteValue() != dataEndByte) {  //帧尾不对
                            this.inputbuffer.RemoveRange(0, datalength - 1);

                        } else {  //帧尾正确

                            buffer = this.inputbuffer.CopyTo(datalength);
                          
                            if (callback != null) {
                                callback.onChangeBytes(buffer);
                                possdata();    //判断一次
                                this.inputbuffer.clear();
                            }
                        }
                    }
                } else {

                    this.inputbuffer.clear();
                }

            } else {

                while (this.inputbuffer.size() > 0) {
                    if (this.inputbuffer.get(0).byteValue() != dataStartByte) {
                        this.inputbuffer.remove(0);
                    } else {
                        break;
                    }
                }
            }
        }

    }

    public void setBluetoothDataCallback(FastBleBluetoothDataCallback callback) {
        this.callback = callback;
    }

    /**
     * Each path uses one overload: the device-keyed AddBytes calls the device form, and the plain
     * AddBytes calls the other.
     */
    public interface FastBleBluetoothDataCallback {
        void onChangeBytes(BleDevice device, byte[] data);

        void onChangeBytes(byte[] data);
    }
}

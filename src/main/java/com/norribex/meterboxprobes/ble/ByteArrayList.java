package com.norribex.meterboxprobes.ble;

import java.util.Arrays;

/**
 * Growable byte buffer for the frame reassemblers. get returns null past the end; CopyTo takes the
 * first bytes out of the buffer.
 */
public class ByteArrayList {
    private byte[] data = new byte[64];
    private int size;

    public void AddRange(byte[] src, int count) {
        if (size + count > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + count));
        }
        System.arraycopy(src, 0, data, size, count);
        size += count;
    }

    public Byte get(int index) {
        return index >= 0 && index < size ? data[index] : null;
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    public void remove(int index) {
        RemoveRange(index, 1);
    }

    public void RemoveRange(int index, int count) {
        System.arraycopy(data, index + count, data, index, size - index - count);
        size -= count;
    }

    public byte[] CopyTo(int n) {
        byte[] out = Arrays.copyOf(data, n);
        RemoveRange(0, n);
        return out;
    }
}

package com.norribex.meterboxprobes.listener;

/**
 * Told by a mode screen when recording starts (true) or stops (false).
 */
public interface OnStartRecordListener {
    void onStart(boolean start);
}

// Stand-in for FastBle's BleScanRuleConfig (FastBle is not served by the registry): the names a scan keeps, auto-connect, timeout.
package com.clj.fastble.scan;

public class BleScanRuleConfig {

    private String[] names = {};
    private boolean fuzzy;
    private boolean autoConnect;
    private long scanTimeOut;

    /** No names keep every device; fuzzy keeps names containing one of them, else names equal to one. */
    public boolean matches(String name) {
        if (names.length == 0) {
            return true;
        }
        for (String n : names) {
            if (name != null && (fuzzy ? name.contains(n) : name.equals(n))) {
                return true;
            }
        }
        return false;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    /** Milliseconds; 0 scans until cancelled. */
    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.names = names == null ? new String[0] : names;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}

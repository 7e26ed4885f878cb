package com.norribex.meterboxprobes.devicetype;

/**
 * Finds the type of a meter from its model ("R1600") or its full BLE name ("R1600-0042").
 */
public class DeviceTypeUtil {

    public static DeviceType getDeviceType(String name) {
        if (name != null) {
            for (DeviceType type : DeviceType.values()) {
                if (type == DeviceType.None) {
                    continue;
                }
                for (String token : type.getMeterName().split(",")) {
                    if (name.contains(token.trim())) {
                        return type;
                    }
                }
            }
        }
        return DeviceType.None;
    }
}

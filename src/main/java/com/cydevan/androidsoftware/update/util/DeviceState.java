package com.cydevan.androidsoftware.update.util;

/**
 * Device facts shared by the screens, held by one instance.
 */
public class DeviceState {
    private static final DeviceState instance = new DeviceState();

    public String deviceModel = "";
    public int memoryType = DeviceUtils.MEMORY_TYPE_UNKNOWN;

    public static DeviceState getInstance() {
        return instance;
    }
}

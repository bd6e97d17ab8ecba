package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// Stand-in for Connect SDK's DiscoveryManager: there is no network to search, so the only TVs are
// those a run or a test adds with addDevice.
public class DiscoveryManager {
    private static DiscoveryManager sInstance;
    private final Map<String, ConnectableDevice> mDevices = new LinkedHashMap<>();

    public static void init(Context context) {
        sInstance = new DiscoveryManager();
    }

    public static DiscoveryManager getInstance() {
        return sInstance;
    }

    public void registerDeviceService(Class<? extends DeviceService> deviceClass, Class<? extends DiscoveryProvider> discoveryClass) {
    }

    public void start() {
    }

    public Map<String, ConnectableDevice> getCompatibleDevices() {
        return mDevices;
    }

    public ConnectableDevice addDevice(String friendlyName, boolean chromecast) {
        ConnectableDevice device = new ConnectableDevice(UUID.randomUUID().toString(), friendlyName, chromecast);
        mDevices.put(device.getId(), device);
        return device;
    }
}

package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;

// Stand-in for Connect SDK's DiscoveryManagerListener: told of each TV found.
public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);
}

package com.connectsdk.device;

import com.connectsdk.service.command.ServiceCommandError;

// Stand-in for Connect SDK's ConnectableDeviceListener.
public interface ConnectableDeviceListener {
    /**
     * Lacks the SDK's pairing and capability-update callbacks.
     */
    void onDeviceReady(ConnectableDevice device);

    void onDeviceDisconnected(ConnectableDevice device);

    void onConnectionFailed(ConnectableDevice device, ServiceCommandError error);
}

package com.connectsdk.service;

// Stand-in for Connect SDK's Chromecast service.
public class CastService extends DeviceService {
    public static final String ID = "Chromecast";
}

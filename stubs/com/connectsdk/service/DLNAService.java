package com.connectsdk.service;

// Stand-in for Connect SDK's DLNA service.
public class DLNAService extends DeviceService {
    public static final String ID = "DLNA";
}

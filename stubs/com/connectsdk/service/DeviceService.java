package com.connectsdk.service;

// Stand-in for Connect SDK's DeviceService: the kind of link to a TV.
public class DeviceService {
}

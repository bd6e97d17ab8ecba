package com.connectsdk.discovery.provider;

import com.connectsdk.discovery.DiscoveryProvider;

// Stand-in for Connect SDK's SSDP discovery: finds nothing.
public class SSDPDiscoveryProvider implements DiscoveryProvider {
}

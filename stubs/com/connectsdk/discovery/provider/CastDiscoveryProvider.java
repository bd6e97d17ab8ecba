package com.connectsdk.discovery.provider;

import com.connectsdk.discovery.DiscoveryProvider;

// Stand-in for Connect SDK's Chromecast discovery: finds nothing.
public class CastDiscoveryProvider implements DiscoveryProvider {
}

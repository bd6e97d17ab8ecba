package com.connectsdk.discovery;

// Stand-in for Connect SDK's DiscoveryProvider: a way to find TVs (none searches here).
public interface DiscoveryProvider {
}

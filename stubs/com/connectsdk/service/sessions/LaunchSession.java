package com.connectsdk.service.sessions;

// Stand-in for Connect SDK's LaunchSession: a handle on what was launched on the TV.
public class LaunchSession {
}

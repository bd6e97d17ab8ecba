package com.connectsdk.service.command;

// Stand-in for Connect SDK's ServiceCommandError.
public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) {
        super(message);
    }
}

package com.google.firebase.remoteconfig;

// Stand-in for Firebase Remote Config's settings: there is no server, so nothing is kept.
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}

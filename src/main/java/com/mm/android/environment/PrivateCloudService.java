package com.mm.android.environment;

/** A private (own-server) record cloud; this app's accounts have none. */
public class PrivateCloudService {
    public boolean isEnabled() {
        return false;
    }
}

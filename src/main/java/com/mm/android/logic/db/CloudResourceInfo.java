package com.mm.android.logic.db;

import java.io.Serializable;

/** A cloud resource's access data. */
public class CloudResourceInfo implements Serializable {
    private String verifier;

    public String getVerifier() { return verifier; }
    public void setVerifier(String verifier) { this.verifier = verifier; }
}

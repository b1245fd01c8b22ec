package com.mm.android.logic.db;

import java.io.Serializable;

/** A cloud resource (an alarm's video or picture): its verifier (record id or picture address) and, once queried, where the record lies. */
public class CloudResourceInfo implements Serializable {
    private String verifier;
    private String region;
    private String recordPath;
    private long recordId;
    private String deviceSn;

    public String getVerifier() { return verifier; }
    public void setVerifier(String verifier) { this.verifier = verifier; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public void setRecordPath(String recordPath) { this.recordPath = recordPath; }
    public long getRecordId() { return recordId; }
    public void setRecordId(long recordId) { this.recordId = recordId; }
    public void setDeviceSn(String deviceSn) { this.deviceSn = deviceSn; }
}

/*
 * Carries one channel of a cloud device as mutable state, tying it to its device by deviceUuid and
 * deviceSnCode and to its position by index. Three nested enums give the online state, the
 * cloud-storage state and the SD card state, while the remaining ints and flags are kept as raw
 * values. Each field is a get/set pair except the background image URL, which has a getter only.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** A channel (camera) of a cloud device: ids, state, storage, public-live share data and the account's rights to it. */
public class UniChannelInfo implements Serializable {
    public enum ChannelState { Online, Offline }

    public enum CloudStorageState { NoneOpen, Opened, Fail }

    public enum SdcardStatus { Normal, Nocard }

    private String uuid;
    private String deviceUuid;
    private String deviceSnCode;
    private int index;
    private String name;
    /**
     * Enum fields stay null until set, so null means the state is not known yet rather than
     * Offline, NoneOpen or Nocard.
     */
    private ChannelState state;
    private CloudStorageState cloudStorageState;
    private SdcardStatus sdcardStatus;
    /**
     * Raw int flag; the class attaches no meaning to its values.
     */
    private int encrypt;
    private boolean share;
    /**
     * Getter only, so it stays null unless filled by means other than this class's methods.
     */
    private String backgroudImgURL;
    private String token;
    private long publicExpire;
    /**
     * Kept as a single int; nothing in the class splits it into separate permissions.
     */
    private int rights;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getDeviceUuid() { return deviceUuid; }
    public void setDeviceUuid(String deviceUuid) { this.deviceUuid = deviceUuid; }
    public String getDeviceSnCode() { return deviceSnCode; }
    public void setDeviceSnCode(String deviceSnCode) { this.deviceSnCode = deviceSnCode; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ChannelState getState() { return state; }
    public void setState(ChannelState state) { this.state = state; }
    public CloudStorageState getCloudStorageState() { return cloudStorageState; }
    public void setCloudStorageState(CloudStorageState cloudStorageState) { this.cloudStorageState = cloudStorageState; }
    public SdcardStatus getSdcardStatus() { return sdcardStatus; }
    public void setSdcardStatus(SdcardStatus sdcardStatus) { this.sdcardStatus = sdcardStatus; }
    public int getEncrypt() { return encrypt; }
    public void setEncrypt(int encrypt) { this.encrypt = encrypt; }
    public boolean isShare() { return share; }
    public void setShare(boolean share) { this.share = share; }
    public String getBackgroudImgURL() { return backgroudImgURL; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public long getPublicExpire() { return publicExpire; }
    public void setPublicExpire(long publicExpire) { this.publicExpire = publicExpire; }
    public int getRights() { return rights; }
    public void setRights(int rights) { this.rights = rights; }
}

/*
 * Holds the result of sharing a channel for public live viewing as three get/set pairs; the same
 * token and publicExpire pair also appears on UniChannelInfo.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** A channel's public live share: page address, share token and expiry. */
public class UniPublicLiveInfo implements Serializable {
    private String page;
    private String token;
    private long publicExpire;

    public String getPage() { return page; }
    public void setPage(String page) { this.page = page; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public long getPublicExpire() { return publicExpire; }
    public void setPublicExpire(long publicExpire) { this.publicExpire = publicExpire; }
}

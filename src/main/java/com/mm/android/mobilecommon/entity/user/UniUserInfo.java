/*
 * Keeps the signed-in user's profile: id, nickname, contact details, country, entry URL, linked
 * third-party names and picture fingerprints. It is Serializable, including the nested UserIcon,
 * so the whole profile can be passed or stored in one piece. Most fields have plain getters and
 * setters.
 */
package com.mm.android.mobilecommon.entity.user;

import java.io.Serializable;

/** The signed-in user's profile as the cloud returns it and the app keeps it. */
public class UniUserInfo implements Serializable {
    /**
     * Numeric user id; it defaults to 0 until set.
     */
    private long userId;
    private String nickName;
    private String phone;
    private String email;
    private String country;
    private String preCountry;
    private String entryUrl;
    private String weixinName;
    private String facebookName;
    /**
     * May be null until setUserIcon is called, so callers of getUserIcon must check.
     */
    private UserIcon userIcon;

    /** The user's picture: MD5 of the current one and of the one shown before. */
    public static class UserIcon implements Serializable {
        /**
         * MD5 text of the current picture; comparing it with lastMD5 shows whether the picture
         * changed.
         */
        public String avatarMD5;
        public String lastMD5;
    }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public void setPreCountry(String preCountry) { this.preCountry = preCountry; }
    public String getEntryUrl() { return entryUrl; }
    public void setEntryUrl(String entryUrl) { this.entryUrl = entryUrl; }
    public String getWeixinName() { return weixinName; }
    public String getFacebookName() { return facebookName; }
    public UserIcon getUserIcon() { return userIcon; }
    public void setUserIcon(UserIcon userIcon) { this.userIcon = userIcon; }
}

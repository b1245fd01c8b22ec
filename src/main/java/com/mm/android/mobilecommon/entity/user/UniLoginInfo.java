package com.mm.android.mobilecommon.entity.user;

import java.io.Serializable;

/** What a cloud sign-in returns: the session id and the token account name and token. */
public class UniLoginInfo implements Serializable {
    private String sessionId;
    private String username;
    private String token;

    public String getSessionId() { return sessionId; }
    public String getUsername() { return username; }
    public String getToken() { return token; }
}

package com.lorreno.common.rest.client;

import com.telberen.client.TelberenClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** RestApi's cloud client: the same JSON envelope as TelberenClient, with RestApi's host rule. */
public class TelberenClient_inside extends TelberenClient {

    /** A bare host gets http when port is 0, else https; none uses the configured server. */
    public void setHost(String host, int port) {
        if (host == null || host.length() == 0) {
            setHost(host);
        } else {
            setHost((port == 0 ? "http://" : "https://") + host);
        }
    }

    /** Sends the password as its MD5 in lower-case hex. */
    public void setAuthWithMd5(String user, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((password == null ? "" : password).getBytes("UTF-8"));
            setAuth(user, String.format("%032x", new BigInteger(1, d)));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.mm.android.environment;

import com.mm.android.mobilecommon.utils.UrlHelper;

/** Points the app's cloud services at the account's entry and signs them with its REST key. */
public class DeviceControl {

    /** url: the cloud entry; protocol 0 http, else https; the client description fields are not sent by this client. */
    public void initServer(String url, String clientType, String clientMac, String clientOs,
            String clientOv, String version, int protocol) {
        AppEnvironment.client().setHost((protocol == 0 ? "http://" : "https://") + UrlHelper.format(url));
    }

    public void setAuthInfo(String name, String secretKey) {
        AppEnvironment.client().setAuth(name, secretKey);
    }
}

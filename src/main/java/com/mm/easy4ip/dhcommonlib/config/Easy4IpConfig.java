package com.mm.easy4ip.dhcommonlib.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's server settings. Every server the SDK set-up names lives on one host, the cloud
 * platform's; host and port come from the "easy4ip_config" preferences ("server_host",
 * "server_port"), which point at this machine unless a run or a test sets them.
 */
public class Easy4IpConfig {

    public static final String PREFS = "easy4ip_config";
    public static final String KEY_HOST = "server_host";
    public static final String KEY_PORT = "server_port";
    private static final String DEFAULT_HOST = "127.0.0.1";
    private static final String DEFAULT_PORT = "8080";

    private static Easy4IpConfig instance;
    private SharedPreferences prefs;

    public static synchronized Easy4IpConfig getInstance() {
        if (instance == null) {
            instance = new Easy4IpConfig();
        }
        return instance;
    }

    /** Called by the application at start. */
    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Points every server at host:port; used by runs and tests that start the cloud stand-in. */
    public void setServer(String host, int port) {
        prefs.edit().putString(KEY_HOST, host).putString(KEY_PORT, String.valueOf(port)).commit();
    }

    private String host() {
        return prefs == null ? DEFAULT_HOST : prefs.getString(KEY_HOST, DEFAULT_HOST);
    }

    private String port() {
        return prefs == null ? DEFAULT_PORT : prefs.getString(KEY_PORT, DEFAULT_PORT);
    }

    /** The cloud platform's REST entry, e.g. http://127.0.0.1:8080 */
    public String getServerUrl() {
        return "http://" + host() + ":" + port();
    }

    public String getUseSsl() { return "false"; }
    public String getUsAddr() { return host(); }
    public String getUsPort() { return port(); }
    public String getUsSslPort() { return port(); }
    public String getTokenSvrAddr() { return host(); }
    public String getTokenSvrPort() { return port(); }
    public String getTokenSvrSslPort() { return port(); }
    public String getThirdAccessSvrAddr() { return host(); }
    public String getThirdAccessSvrPort() { return port(); }
    public String getThirdAccessSvrSslPort() { return port(); }
    public String getDusAddr() { return host(); }
    public String getDusPort() { return port(); }
    public String getDeviceAddr() { return host(); }
    public String getDevicePort() { return port(); }
    public String getMssDataCenterAddr() { return host(); }
    public String getMssDataCenterPort() { return port(); }
    public String getMtsLbAddr() { return host(); }
    public String getMtsLbPort() { return port(); }
    public String getWebServerAddr() { return host(); }
    public String getWebServerPort() { return port(); }
    public String getFakeUsername() { return "guest"; }
    public String getFakePasswd() { return "guest"; }
    public String getClientId() { return "easy4ip-android"; }
    public String getStatisticsSwitch() { return "false"; }
    public String getFlurryKey() { return ""; }

    /** The P2P service account the SDK logs in with at start. */
    public Easy4IpAccount getAccount() {
        return new Easy4IpAccount(getFakeUsername(), getFakePasswd(), host() + ":" + port());
    }
}

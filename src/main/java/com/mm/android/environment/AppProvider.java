package com.mm.android.environment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.mobilecommon.entity.UniChannelInfo;

import java.util.UUID;

/**
 * The app's side of the signed-in account: context, credentials the cloud calls are sent with,
 * session, user id and phone, kept in the "app_environment" preferences.
 */
public class AppProvider {
    static final String PREFS = "app_environment";
    static final String USER = "user";
    static final String PASSWORD = "password";
    static final String SESSION = "session_id";
    static final String USER_ID = "user_id";
    static final String PHONE = "user_phone";
    static final String LOGIN_USER = "login_user";
    static final String LOGIN_PASSWORD = "login_password";
    static final String ACCOUNT_NAME = "account_name";
    static final String SECRET_KEY = "secret_key";
    static final String ENTRY_URL = "entry_url";
    static final String P2P_SERVER = "p2p_server";
    static final String DSS_SERVER = "dss_server";
    static final String CLIENT_ID = "client_id";

    private Context context;
    private SharedPreferences prefs;
    private boolean playStatePaused;

    void init(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AppEnvironment.client().setAuth(get(USER), get(PASSWORD));
    }

    /** Opens the device's video encryption settings (args DEVICE_UUID, the serial, and request_code) for a result. */
    public void startEncryptionSetting(Activity activity, Bundle args) {
        Intent intent = new Intent().setClassName(activity,
                "com.mm.android.easy4ip.devices.setting.view.encryption.VideoEncryptionActivity");
        intent.putExtra("devSN", args.getString("DEVICE_UUID"));
        activity.startActivityForResult(intent, args.getInt("request_code"));
    }

    /** Opens the playmodule's live view of the device's channel (channelIndex), as AlarmPeripheralMessageActivity.startOnlinePlay does. */
    public void openPreview(Activity activity, String deviceSn, int channelIndex) {
        UniChannelInfo channel = AppEnvironment.channelService().getChannel(deviceSn, String.valueOf(channelIndex));
        if (channel != null) {
            ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").withString("CHANNEL_UUID", channel.getUuid())
                    .withBoolean("IS_VIDEO_ONLINE", true).withBoolean("is_message_switch_support", true).navigation(activity);
        }
    }

    /** Opens the cloud storage settings of a channel (args DEVICE_SNCODE, CHANNEL_INDEX, request_code) for a result. */
    public void openStorageStrategy(Activity activity, Bundle args) {
        Intent intent = new Intent().setClassName(activity,
                "com.mm.android.easy4ip.devices.setting.view.CloudStorageActivity");
        intent.putExtra("devSN", args.getString("DEVICE_SNCODE"));
        intent.putExtra("channelNum", args.getInt("CHANNEL_INDEX"));
        activity.startActivityForResult(intent, args.getInt("request_code"));
    }

    public Context getContext() {
        return context;
    }

    /** The credentials the cloud calls are sent with from now on. */
    public void setAccount(String username, String password) {
        put(USER, username);
        put(PASSWORD, password);
        AppEnvironment.client().setAuth(username, password);
        AppEnvironment.getDeviceService().clear();
    }

    public void setSessionId(String sessionId) {
        put(SESSION, sessionId);
    }

    public void setUserId(String userId) {
        put(USER_ID, userId);
    }

    public void setUserPhone(String phone) {
        put(PHONE, phone);
    }

    /** The account name and password of the last sign-in (loginInfo slots 0 and 1). */
    public void updateLoginAccount(String username, String password) {
        put(LOGIN_USER, username);
        put(LOGIN_PASSWORD, password);
    }

    /** This installation's id for the cloud and the player: made once, then kept. */
    public String getClientId() {
        String id = get(CLIENT_ID);
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            put(CLIENT_ID, id);
        }
        return id;
    }

    /** Title buttons show icons rather than texts. */
    public boolean isIconStyle() {
        return true;
    }

    /** Device keys of 8 to 32 characters; this app keeps the 6-character keys of its devices. */
    public boolean isLongPasswordMode() {
        return false;
    }

    /** 0: signed in with a cloud account, the only mode this app has. */
    public int getLoginMode() {
        return 0;
    }

    /** Records the P2P and media (DSS) servers the account's devices are reached through. */
    public void initServers(String p2pIp, int p2pPort, String dssIp, int dssPort, String account, String password) {
        put(P2P_SERVER, p2pIp + ":" + p2pPort);
        put(DSS_SERVER, dssIp + ":" + dssPort);
    }

    String get(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    void put(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value == null ? "" : value).apply();
        }
    }

    /** Kept when the user pauses or plays on the alarm-message player (its window paused, not stopped). */
    public void setPlayStatePaused(boolean paused) {
        playStatePaused = paused;
    }
}

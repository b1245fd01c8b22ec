package com.mm.android.environment;

import android.content.Context;

import com.telberen.client.TelberenClient;

/**
 * The app's service locator: the signed-in account's state, the cloud services built on the one
 * REST client, and the app's information. The application calls init(Context) at start.
 */
public class AppEnvironment {
    private static final AppEnvironment INSTANCE = new AppEnvironment();
    private static final TelberenClient CLIENT = new TelberenClient();
    private static final AppProvider APP_PROVIDER = new AppProvider();
    private static final UserApi USER_API = new UserApi();
    private static final ServerProvider SERVER_PROVIDER = new ServerProvider();
    private static final Account ACCOUNT = new Account();
    private static final LoginInfo LOGIN_INFO = new LoginInfo();
    private static final AppInfo APP_INFO = new AppInfo();
    private static final DeviceControl DEVICE_CONTROL = new DeviceControl();
    private static final DeviceService DEVICE_SERVICE = new DeviceService();
    private static final ChannelService CHANNEL_SERVICE = new ChannelService();

    public static void init(Context context) {
        APP_PROVIDER.init(context);
    }

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    /** The key that device passwords are kept encrypted with: the account's secret key. */
    public String getKey() {
        return ACCOUNT.getSecretKey();
    }

    public static AppProvider getAppProvider() {
        return APP_PROVIDER;
    }

    public static UserApi getUserApi() {
        return USER_API;
    }

    public static ServerProvider getServerProvider() {
        return SERVER_PROVIDER;
    }

    public static Account account() {
        return ACCOUNT;
    }

    public static LoginInfo loginInfo() {
        return LOGIN_INFO;
    }

    public static AppInfo appInfo() {
        return APP_INFO;
    }

    public static DeviceControl deviceControl() {
        return DEVICE_CONTROL;
    }

    public static DeviceService getDeviceService() {
        return DEVICE_SERVICE;
    }

    public static ChannelService channelService() {
        return CHANNEL_SERVICE;
    }

    static TelberenClient client() {
        return CLIENT;
    }
}

/*
 * Creates one instance of every account, cloud and module service in static final fields when the
 * class is first used, and hands them out through static getters, so every screen and service
 * works on the same objects. The one REST client is shared by all of them and gets its credentials
 * from AppProvider: init(Context) loads the stored user and password into it, and
 * AppProvider.setAccount replaces them later. Until init runs, AppProvider has no preferences, so
 * values it reads come back empty and values it writes are dropped. A few instance methods (the
 * password key, the photo output and two display flags) are reached through getInstance() rather
 * than statically.
 */
package com.mm.android.environment;

import android.content.Context;
import android.net.Uri;

import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.playmodule.downloadmanager.process.ProcessDownManager;
import com.telberen.client.TelberenClient;

import java.io.File;

/**
 * The app's service locator: the signed-in account's state, the cloud services built on the one
 * REST client, and the app's information. The application calls init(Context) at start.
 */
public class AppEnvironment {
    /**
     * The object behind getInstance(); it holds no state of its own, and its instance methods only
     * read from the static services or answer fixed values.
     */
    private static final AppEnvironment INSTANCE = new AppEnvironment();
    /**
     * Created before the services below, because static fields are initialized in the order they
     * are written. It starts without credentials until AppProvider.init or setAccount sets them.
     */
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
    private static final MessageService MESSAGE_SERVICE = new MessageService();
    private static final MessageManager MESSAGE_MANAGER = new MessageManager();
    private static final AlarmManager ALARM_MANAGER = new AlarmManager();
    private static final DeviceManager DEVICE_MANAGER = new DeviceManager();
    private static final AppConfig APP_CONFIG = new AppConfig();

    private static final DeviceModule DEVICE_MODULE = new DeviceModule();
    private static final Statistics STATISTICS = new Statistics();
    private static final RecordService RECORD_SERVICE = new RecordService();
    private static final PasswordService PASSWORD_SERVICE = new PasswordService();
    private static final DeviceAliasService DEVICE_ALIAS_SERVICE = new DeviceAliasService();
    private static final MediaManager MEDIA_MANAGER = new MediaManager();
    private static final DeviceProvider DEVICE_PROVIDER = new DeviceProvider();
    private static final CloudProvider CLOUD_PROVIDER = new CloudProvider();
    private static final PrivateCloudService PRIVATE_CLOUD_SERVICE = new PrivateCloudService();
    private static final StorageConfig STORAGE_CONFIG = new StorageConfig();
    private static final DownloadRecordDao DOWNLOAD_RECORD_DAO = new DownloadRecordDao();

    /**
     * Only hands the context to AppProvider, which keeps the application context, opens the
     * "app_environment" preferences and applies the stored user and password to the shared client.
     * It should run once at application start, before any account value is read or saved.
     */
    public static void init(Context context) {
        APP_PROVIDER.init(context);
    }

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    /** The key that device passwords are kept encrypted with: the account's secret key. */
    public String getKey() {
        // Read from the preferences on each call, not cached, so a key stored after sign-in is
        // used from then on without a restart.
        return ACCOUNT.getSecretKey();
    }

    /**
     * Though declared after init and getKey, these fields are still created when the class loads,
     * before any getter can be called from another class.
     */
    private static final LiveService LIVE_SERVICE = new LiveService();
    private static final DeviceSettingService DEVICE_SETTING_SERVICE = new DeviceSettingService();

    public static DeviceSettingService getDeviceSettingService() {
        return DEVICE_SETTING_SERVICE;
    }

    public static LiveService getLiveService() {
        return LIVE_SERVICE;
    }

    private static final SirenService SIREN_SERVICE = new SirenService();
    private static final DeviceConfigService DEVICE_CONFIG_SERVICE = new DeviceConfigService();

    public static SirenService getSirenService() {
        return SIREN_SERVICE;
    }

    public static DeviceConfigService getDeviceConfigService() {
        return DEVICE_CONFIG_SERVICE;
    }

    /** Where the photo tool writes a picked or taken (and cropped) picture. */
    public Uri getOutputUri() {
        // The file name is fixed, so each picked or taken picture overwrites the previous one in
        // the cache folder; only the Uri object is new on each call.
        return Uri.fromFile(new File(StorageUtils.getCachePath(), "photo_output.jpg"));
    }

    /** Whether the PTZ joystick offers eight directions (four otherwise). */
    public boolean supportsEightDirections() {
        // A fixed answer for this build rather than a per-device check.
        return true;
    }

    /** Whether state widgets show only their icons; this app shows their texts. */
    public boolean isStateTextHidden() {
        return false;
    }

    public static DeviceProvider getDeviceProvider() {
        return DEVICE_PROVIDER;
    }

    public static MediaManager getMediaManager() {
        return MEDIA_MANAGER;
    }

    public static PasswordService passwordService() {
        return PASSWORD_SERVICE;
    }

    public static DeviceAliasService deviceAliasService() {
        return DEVICE_ALIAS_SERVICE;
    }

    public static RecordService getRecordService() {
        return RECORD_SERVICE;
    }

    public static CloudProvider getCloudProvider() {
        return CLOUD_PROVIDER;
    }

    public static PrivateCloudService getPrivateCloudService() {
        return PRIVATE_CLOUD_SERVICE;
    }

    /** The download queue of cloud records. */
    public static ProcessDownManager getDownloadManager() {
        // Not held in a field here: each call asks ProcessDownManager for its own single instance,
        // so every caller gets the same queue.
        return ProcessDownManager.getInstance();
    }

    public static Statistics getStatistics() {
        return STATISTICS;
    }

    public static StorageConfig getStorageConfig() {
        return STORAGE_CONFIG;
    }

    public static DownloadRecordDao getDownloadRecordDao() {
        return DOWNLOAD_RECORD_DAO;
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

    public static MessageService getMessageService() {
        return MESSAGE_SERVICE;
    }

    public static MessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static AlarmManager getAlarmManager() {
        return ALARM_MANAGER;
    }

    public static DeviceManager getDeviceManager() {
        return DEVICE_MANAGER;
    }

    public static AppConfig getAppConfig() {
        return APP_CONFIG;
    }

    public static DeviceModule getDeviceModule() {
        return DEVICE_MODULE;
    }

    /**
     * Created during class loading like the fields above, even though they are declared this far
     * down.
     */
    private static final MessageModule MESSAGE_MODULE = new MessageModule();
    private static final RecordModule RECORD_MODULE = new RecordModule();

    public static MessageModule getMessageModule() {
        return MESSAGE_MODULE;
    }

    public static RecordModule getRecordModule() {
        return RECORD_MODULE;
    }

    private static final ThingsModule THINGS_MODULE = new ThingsModule();

    public static ThingsModule getThingsModule() {
        return THINGS_MODULE;
    }

    private static final UserModule USER_MODULE = new UserModule();

    public static UserModule getUserModule() {
        return USER_MODULE;
    }

    private static final LinkageModule LINKAGE_MODULE = new LinkageModule();
    private static final PtzModule PTZ_MODULE = new PtzModule();
    private static final PlayRecordModule PLAY_RECORD_MODULE = new PlayRecordModule();

    public static LinkageModule getLinkageModule() {
        return LINKAGE_MODULE;
    }

    public static PtzModule getPtzModule() {
        return PTZ_MODULE;
    }

    public static PlayRecordModule getPlayRecordModule() {
        return PLAY_RECORD_MODULE;
    }

    /**
     * Package-private, so only classes in this package, such as AppProvider when it sets the
     * credentials, can reach the client directly.
     */
    static TelberenClient client() {
        return CLIENT;
    }
}

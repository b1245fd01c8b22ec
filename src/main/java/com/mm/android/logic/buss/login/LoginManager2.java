package com.mm.android.logic.buss.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_IN_LOGIN_POLICY_PARAM;
import com.company.NetSDK.NET_OUT_LOGIN_POLICY_PARAM;
import com.google.gson.Gson;
import com.lorreno.lcsdk.LCSDK_Login;
import com.lorreno.lcsdk.LCSDK_LoginListener;
import com.lorreno.lcsdk.LCSDK_NetsdkLogin;
import com.lorreno.lcsdk.LCSDK_RestApi;
import com.mm.android.common.util.HashHelper;
import com.mm.android.common.helper.ThreadHelper;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.buss.setup.LogicSetup;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.DbInitializer;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.LocalDbManager;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.UserDbManager;
import com.mm.android.logic.db.ConfigDbManager;
import com.mm.android.logic.params.ServiceAddressInfo;
import com.mm.android.logic.utility.LocalDataUtils;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.mobilecommon.utils.PreferencesHelper;
import com.mm.android.mobilecommon.utils.UrlHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.easy4ip.dhcommonlib.AppConstant;
import com.mm.easy4ip.dhcommonlib.config.Easy4IpAccount;
import com.mm.easy4ip.dhcommonlib.config.Easy4IpConfig;
import com.mm.easy4ip.dhcommonlib.p2plogin.LoginResultParams;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.umeng.analytics.MobclickAgent;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Used as a singleton, and the same instance is handed to P2pLoginManager in two roles, so its
 * fields are shared by every callback.
 */
public class LoginManager2 implements LCSDK_LoginListener, LCSDK_NetsdkLogin {

    /**
     * Fallback client version; initEasy4IpSdk overwrites it with the installed package's
     * versionName when the package lookup succeeds, and sends it in SetClientInfo.
     */
    private String appVersion = "2.22.000";
    /**
     * Collects the Subscriptions of pending async device logins so resetSubscriptions can drop
     * them all together.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Serializes LoginResultParams into the JSON that both device-login paths produce.
     */
    Gson gson = new Gson();
    /**
     * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile LoginManager2 sInstance = null;

    public static LoginManager2 getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (LoginManager2.class) {
                if (sInstance == null) {
                    sInstance = new LoginManager2();
                }
            }
        }
        return sInstance;
    }

    /**
     * Performs the same credential lookup and login as netSDKLoginSyn, but on a
     * ThreadHelper.runAsync worker. The result is not returned: it goes to
     * LCSDK_Login.NotifyLoginResult as JSON. If no credentials can be found, nothing is notified.
     */
    private void loginDeviceAsync(final int deviceid, final String deviceSn) {


        Subscription subscription = ThreadHelper.runAsync(new Observable.OnSubscribe<P2pLoginInfo>() {
            @Override
            public void call(Subscriber<? super P2pLoginInfo> subscriber) {

                int devicetype;
                String username;
                String password;

                Device device = DeviceManager.getInstance().getDeviceBySN(deviceSn);

                // With no matching row in the device table, falls back to the saved login string,
                // read as "sn$user$password$type". For example, "SN1$bob$xyz$3" splits into four
                // fields, so for deviceSn "SN1" the login uses bob, xyz and type 3. Any other
                // serial gets admin with an empty password and type 0.
                if (device == null) {
                    // NVR 或 账号头
                    String userInfo = AccountPrefs.getSavedDeviceLogin();

                    if (TextUtils.isEmpty(userInfo)) {
                        return;
                    }

                    // The "$" is escaped because split takes a regex, in which a bare "$" is the
                    // end anchor.
                    String[] userinfoStr = userInfo.split("\\$");
                    if (userinfoStr.length < 4) {
                        return; // 没有账号
                    }

                    // 账号头
                    if (userinfoStr[0].equals(deviceSn)) {
                        username = userinfoStr[1];
                        password = userinfoStr[2];
                        // A fourth field that is not a decimal integer throws
                        // NumberFormatException here, and no result is notified.
                        devicetype = Integer.parseInt(userinfoStr[3]);
                    } else {
                        username = "admin";
                        password = "";
                        devicetype = 0;
                    }

                } else {
                    username = device.getUserName();
                    password = device.getPassWord();
                    devicetype = device.getDeviceType();
                }

                NET_DEVICEINFO_Ex deviceInfo = new NET_DEVICEINFO_Ex();
                Integer iError = new Integer(0);

                // Stored passwords are AES-encrypted with the account secret key, so they must be
                // decrypted with the current key before the device can use them;
                // updateDevicePasswords keeps them in step when the key changes.
                String key = AppEnvironment.account().getSecretKey();
                String pwd = Easy4IpComponentApi.instance().AesDecrypt256(key, password);

                // 0x13 is 19, the same value the policy path puts in emSpecCap, so both login
                // calls pass the same capability value.
                int nSpecCap = 0x13;

                long loginHandle;
                if (devicetype == AppConstant.POLICY_LOGIN_DEVICE_TYPE) {
                    NET_IN_LOGIN_POLICY_PARAM paramIn = new NET_IN_LOGIN_POLICY_PARAM();
                    paramIn.szDeviceIp = "127.0.0.1";
                    paramIn.nDevicePort = deviceid;
                    paramIn.szUserName = username;
                    paramIn.szPassword = pwd;
                    paramIn.emSpecCap = 19;
                    paramIn.nLoginPolicyFlag = 1;
                    paramIn.nPlayPolicyFlag = 1;
                    NET_OUT_LOGIN_POLICY_PARAM paramOut = new NET_OUT_LOGIN_POLICY_PARAM();
                    // On this path deviceInfo and iError are taken from paramOut after the call.
                    loginHandle = INetSDK.LoginWithPolicy(paramIn, paramOut, 3000);
                    deviceInfo = paramOut.stuDeviceInfo;
                    iError = paramOut.nError;
                } else {
                    loginHandle = INetSDK.LoginEx2("127.0.0.1", deviceid, username, pwd, nSpecCap, "",
                            deviceInfo, iError);
                }

                // Copies the handle (as a string), the error code and the channel, disk,
                // alarm-port and lockout fields of deviceInfo into the result, whichever login
                // path filled them.
                LoginResultParams info = new LoginResultParams();
                info.setChanNum(deviceInfo.nChanNum);
                info.setLoginhandle(String.valueOf(loginHandle));
                info.setDeviceSn(deviceSn);
                info.setDiskNum(deviceInfo.nDiskNum);
                info.setDVRType(deviceInfo.nDVRType);
                info.setInPortNum(deviceInfo.nAlarmInPortNum);
                info.setOutPortNum(deviceInfo.nAlarmOutPortNum);
                info.setError(iError);
                info.setLeftLogTimes(deviceInfo.byLeftLogTimes);
                info.setLimitLoginTime(deviceInfo.byLimitLoginTime);
                info.setLockLeftTime(deviceInfo.nLockLeftTime);
                LCSDK_Login.getInstance().NotifyLoginResult(gson.toJson(info));
            }
        });

        // Registered so that resetSubscriptions can cancel this login if it is still pending.
        subscriptions.add(subscription);
    }

    private void initRestApi(Context context, ServiceAddressInfo addressInfo) {
        String urlWithPart = UrlHelper.format(AppEnvironment.account().getServerInfo().getEntryUrl());
        String sn = AppEnvironment.loginInfo().getString(4);
        String rspSecretKey = AppEnvironment.account().getSecretKey();
        // https (1) or http (0) as the server setting says
        int protocol = Boolean.valueOf(Easy4IpConfig.getInstance().getUseSsl()) ? 1 : 0;
        // Boolean.valueOf yields true only for the string "true" in any letter case; null or any
        // other value selects protocol 0.
        LCSDK_RestApi.getInstance().init(urlWithPart, protocol, sn, rspSecretKey);
        // Sends the client description used by the REST API module: client type, a fixed client
        // version, the OS codename and brand, and the app's terminal info.
        LCSDK_RestApi.getInstance().setClientUaInfo("phone", "V3.02.000", Build.VERSION.CODENAME, "", Build.BRAND, "", AppEnvironment.appInfo().getTerminalInfo(), "Base");

        //设备控制接口模块采用旧的网络库上报地址和UA
        AppEnvironment.deviceControl().initServer(urlWithPart, "phone", "", "", "",  "V3.02.000", protocol);
        // The device-control module gets the same entry URL, protocol, serial and secret key as
        // the REST API, so both authenticate identically.
        AppEnvironment.deviceControl().setAuthInfo(sn, rspSecretKey);
    }

    private void setServiceAddresses(ServiceAddressInfo addressInfo) {
        // 修改服务地址的地方

        //CFS服务器
        String cfsStartServer = addressInfo.getCFS_Addr();
        if (cfsStartServer.length() > 0) {
            if (cfsStartServer.contains(":")) {
                int index = cfsStartServer.indexOf(":");
                String ip = cfsStartServer.substring(0, index);
                String port = cfsStartServer.substring(index + 1, cfsStartServer.length());
                int cfsStartPort = Integer.valueOf(port);
                cfsStartServer = ip;
                Easy4IpComponentApi.instance().SetCfsSvrInfo(cfsStartServer, cfsStartPort);
            }
        }

        //APS服务器
        String ApsSvrIP = addressInfo.getAS_Addr();
        if (ApsSvrIP.length() > 0) {
            if (ApsSvrIP.contains(":")) {
                int index = ApsSvrIP.indexOf(":");
                String ip = ApsSvrIP.substring(0, index);
                String port = ApsSvrIP.substring(index + 1, ApsSvrIP.length());
                int ApsSvrStartPort = Integer.valueOf(port);
                ApsSvrIP = ip;
                Easy4IpComponentApi.instance().SetApsSvrInfo(ApsSvrIP, ApsSvrStartPort);
            }
        }

        //CS服务器
        String CsSvrIP = addressInfo.getCS_Addr();
        if (CsSvrIP.length() > 0) {
            if (CsSvrIP.contains(":")) {
                int index = CsSvrIP.indexOf(":");
                String ip = CsSvrIP.substring(0, index);
                String port = CsSvrIP.substring(index + 1, CsSvrIP.length());
                int CsSvrPort = Integer.valueOf(port);
                CsSvrIP = ip;
                Easy4IpComponentApi.instance().SetCSSvrInfo(CsSvrIP, CsSvrPort);
            }
        }

        //FAQ服务器
        String faqSvrIP = addressInfo.getFAQ_Addr();
        if (faqSvrIP.length() > 0) {
            if (faqSvrIP.contains(":")) {
                int index = faqSvrIP.indexOf(":");
                String ip = faqSvrIP.substring(0, index);
                String port = faqSvrIP.substring(index + 1, faqSvrIP.length());
                int faqSvrPort = Integer.valueOf(port);
                faqSvrIP = ip;
                Easy4IpComponentApi.instance().SetFaqSvrInfo(faqSvrIP, faqSvrPort);
            }
        }

        //VQS服务器
        String vqsSvrIP = addressInfo.getVQS_Addr();
        if (vqsSvrIP.length() > 0) {
            if (vqsSvrIP.contains(":")) {
                int index = vqsSvrIP.indexOf(":");
                String ip = vqsSvrIP.substring(0, index);
                String port = vqsSvrIP.substring(index + 1, vqsSvrIP.length());
                int vqsSvrPort = Integer.valueOf(port);
                vqsSvrIP = ip;
                Easy4IpComponentApi.instance().SetVqsSvrInfo(vqsSvrIP, vqsSvrPort);
            }
        }

        //UAD服务器
        String uadSvrIP = addressInfo.getUAD_Addr();
        if (uadSvrIP.length() > 0) {
            if (uadSvrIP.contains(":")) {
                int index = uadSvrIP.indexOf(":");
                String ip = uadSvrIP.substring(0, index);
                String port = uadSvrIP.substring(index + 1, uadSvrIP.length());
                int uadSvrPort = Integer.valueOf(port);
                uadSvrIP = ip;
                Easy4IpComponentApi.instance().SetUadSvrInfo(uadSvrIP, uadSvrPort);
            }
        }

        //CS服务器
        String midStartServer = addressInfo.getCS_Addr();
        if (midStartServer.length() > 0) {
            if (midStartServer.contains(":")) {
                int index = midStartServer.indexOf(":");
                String ip = midStartServer.substring(0, index);
                String port = midStartServer.substring(index + 1, midStartServer.length());
                int midStartPort = Integer.valueOf(port);
                midStartServer = ip;
                P2pLoginManager.getInstance().setCsServer(midStartServer, midStartPort);
            }
        }

        // Share-web server address for the component API's web-server setting.
        String webStartServer = addressInfo.getShareWeb_Addr();
        if (webStartServer.length() > 0) {
            if (webStartServer.contains(":")) {
                int index = webStartServer.indexOf(":");
                String ip = webStartServer.substring(0, index);
                String port = webStartServer.substring(index + 1, webStartServer.length());
                int webStartPort = Integer.valueOf(port);
                webStartServer = ip;
                Easy4IpComponentApi.instance().SetWebSvrInfo(webStartServer, webStartPort);
            }
        }

        // DUS server address, set the same way.
        String dusStartServer = addressInfo.getDUS_Addr();
        if (dusStartServer.length() > 0) {
            if (dusStartServer.contains(":")) {
                int index = dusStartServer.indexOf(":");
                String ip = dusStartServer.substring(0, index);
                String port = dusStartServer.substring(index + 1, dusStartServer.length());
                int dusStartPort = Integer.valueOf(port);
                dusStartServer = ip;
                Easy4IpComponentApi.instance().SetDusSvrInfo(dusStartServer, dusStartPort);
            }
        }

        //消息服务
        String mssStartServer = addressInfo.getMSSLB_Addr();
        if (mssStartServer.length() > 0) {
            if (mssStartServer.contains(":")) {
                int index = mssStartServer.indexOf(":");
                String ip = mssStartServer.substring(0, index);
                String port = mssStartServer.substring(index + 1, mssStartServer.length());
                int mssStartPort = Integer.valueOf(port);
                mssStartServer = ip;
                Easy4IpComponentApi.instance().SetMssSvrInfo(mssStartServer, mssStartPort);
            }
        }

        // MTSLB address, passed to SetMtsSvrInfo.
        String mtsStartServer = addressInfo.getMTSLB_Addr();
        if (mtsStartServer.length() > 0) {
            if (mtsStartServer.contains(":")) {
                int index = mtsStartServer.indexOf(":");
                String ip = mtsStartServer.substring(0, index);
                String port = mtsStartServer.substring(index + 1, mtsStartServer.length());
                int mtsStartPort = Integer.valueOf(port);
                mtsStartServer = ip;
                Easy4IpComponentApi.instance().SetMtsSvrInfo(mtsStartServer, mtsStartPort);
            }
        }

        // USV address; this is the last setting, so an exception in any earlier block leaves it
        // unset.
        String usvStartServer = addressInfo.getUSV_Addr();
        if (usvStartServer.length() > 0) {
            if (usvStartServer.contains(":")) {
                int index = usvStartServer.indexOf(":");
                String ip = usvStartServer.substring(0, index);
                String port = usvStartServer.substring(index + 1, usvStartServer.length());
                int usvStartPort = Integer.valueOf(port);
                usvStartServer = ip;
                Easy4IpComponentApi.instance().SetUsvSvrInfo(usvStartServer, usvStartPort);
            }
        }
    }

    /**
     * Re-keys stored device credentials after the account secret key changes. With no old key, the
     * passwords cannot be decrypted, so the whole device table is cleared instead. Otherwise, each
     * main password is decrypted with oldKey and re-encrypted with newKey, while the cloud-free
     * and device-encrypt passwords are blanked rather than re-keyed. A device is written back only
     * if one of these fields changed.
     */
    private static void updateDevicePasswords(String oldKey, String newKey) {
        if (oldKey == null || oldKey.length() == 0) {
            DeviceManager.getInstance().clearAll();
        } else {
            try {
                List<Device> devices = DeviceManager.getInstance().getAll();

                if (devices == null || devices.size() == 0)
                    return;

                // One try covers the whole loop, so an exception part-way through leaves earlier
                // devices re-keyed and later ones still under the old key.
                for (Device device : devices) {
                    boolean hasEdit = false;
                    String oldPwd = device.getPassWord();
                    String oldCloudFreePwd = device.getCloudFreePwd();
                    String oldDeviceEncryptPwd = device.getDeviceEncryptPwd();

                    if (oldPwd != null && oldPwd.length() != 0) {
                        String orginalPwd = Easy4IpComponentApi.instance().AesDecrypt256(oldKey, oldPwd);
                        String newPwd = Easy4IpComponentApi.instance().AesEncrypt256(newKey, orginalPwd);
                        device.setPassWord(newPwd);
                        hasEdit = true;
                    }

                    if (oldCloudFreePwd != null && oldCloudFreePwd.length() != 0) {
                        device.setCloudFreePwd("");
                        hasEdit = true;
                    }

                    if (oldDeviceEncryptPwd != null && oldDeviceEncryptPwd.length() != 0) {
                        device.setDeviceEncryptPwd("");
                        hasEdit = true;
                    }

                    if (hasEdit) {
                        DeviceManager.getInstance().update(device);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LogicSetup.init must come first, because isDataMigrated reads the state it sets up. The
     * block moves the fingerprint and first-login settings from AccountPrefs into
     * PreferencesHelper once per install.
     */
    private void initLocalSettings(Context context) {

        LogicSetup.init(context, "Easy4ip");

        // 迁移用户数据(偏好设置)
        if (!LogicSetup.isDataMigrated()) {
            int fpSwitch;
            boolean fpReady = AccountPrefs.getFingerprintAbility();
            fpSwitch = AccountPrefs.getFingerprintSwitch();
            AccountPrefs.removeFingerprintAbility();
            PreferencesHelper.getInstance(context).put("FingerprintAbility", fpReady);
            AccountPrefs.removeFingerprintSwitch();

            String fpSwitchStatus = "close";
            // Switch codes map as -1 to "false", 0 to "close" and 1 to "open"; any other code,
            // such as 2, falls back to "close".
            PreferencesHelper.getInstance(context).put("fpSwitchStatus",
                    fpSwitch == -1
                            ? "false"
                            : (fpSwitch == 0 ? "close" : (fpSwitch == 1 ? "open" : fpSwitchStatus)));
            AccountPrefs.removeLegacySettings();

            String strFirstLogin = AccountPrefs.getFirstLogin();
            // first_login becomes true when the old first-login string was non-empty, and false
            // when it was null or empty.
            PreferencesHelper.getInstance(context).put("first_login", !TextUtils.isEmpty(strFirstLogin));
            AccountPrefs.removeFirstLogin();

            // Marked last, so if an earlier step throws, the migration runs again on the next
            // login.
            LogicSetup.setDataMigrated();
        }
    }

    /**
     * Calls reset on the six per-user database managers; onAccountChanged runs it after
     * DbInitializer.init.
     */
    private static void clearDatabases() {
        DeviceManager.getInstance().reset();
        ChannelManager.getInstance().reset();
        ApInfoManager.getInstance().reset();
        LocalDbManager.getInstance().reset();
        UserDbManager.getInstance().reset();
        ConfigDbManager.getInstance().reset();
    }


    /**
     * Builds the SDK setup JSON from Easy4IpConfig. The SSL flag picks the SSL or plain port for
     * the us, token and third-access servers, while the other ports come from a single config
     * value. Only JSONException is caught, so a non-numeric port string from Integer.valueOf
     * propagates to the caller. The method ends by starting the account login.
     */
    public void initEasy4IpSdk(Context context) {
        // 步骤1. 读取easy4ip配置文件 步骤2：开启Easy4ip协议栈
        JSONObject param = new JSONObject();
        try {
            boolean IsUseSSl = Boolean.valueOf(Easy4IpConfig.getInstance().getUseSsl());
            param.put("usaddr", Easy4IpConfig.getInstance().getUsAddr());
            param.put("usport", IsUseSSl ? Integer.valueOf(Easy4IpConfig.getInstance().getUsSslPort())
                    : Integer.valueOf(Easy4IpConfig.getInstance().getUsPort()));
            param.put("tokenSvrAddr", Easy4IpConfig.getInstance().getTokenSvrAddr());
            param.put("tokenSvrPort", IsUseSSl ? Integer.valueOf(Easy4IpConfig.getInstance().getTokenSvrSslPort())
                    : Integer.valueOf(Easy4IpConfig.getInstance().getTokenSvrPort()));
            param.put("thirdAccessSvrAddr", Easy4IpConfig.getInstance().getThirdAccessSvrAddr());
            param.put("thirdAccessSvrPort", IsUseSSl ? Integer.valueOf(Easy4IpConfig.getInstance().getThirdAccessSvrSslPort())
                    : Integer.valueOf(Easy4IpConfig.getInstance().getThirdAccessSvrPort()));
            param.put("dusaddr", Easy4IpConfig.getInstance().getDusAddr());
            param.put("dusport", Integer.valueOf(Easy4IpConfig.getInstance().getDusPort()));
            param.put("deviceaddr", Easy4IpConfig.getInstance().getDeviceAddr());
            param.put("deviceport", Integer.valueOf(Easy4IpConfig.getInstance().getDevicePort()));
            param.put("mssDataCenterAddr", Easy4IpConfig.getInstance().getMssDataCenterAddr());
            param.put("mssDataCenterPort", Integer.valueOf(Easy4IpConfig.getInstance().getMssDataCenterPort()));
            param.put("mtsLBaddr", Easy4IpConfig.getInstance().getMtsLbAddr());
            param.put("mtsLBport", Integer.valueOf(Easy4IpConfig.getInstance().getMtsLbPort()));
            param.put("WebServerAddr", Easy4IpConfig.getInstance().getWebServerAddr());
            param.put("WebServerPort", Integer.valueOf(Easy4IpConfig.getInstance().getWebServerPort()));
            // These two services get a fixed host and port in the code instead of values from the
            // config.
            param.put("dhsAddr", "mobileapi.vendor.example");
            param.put("dhsPort", 443);
            param.put("fcvAddr", "fcv-show.cloud.example");
            param.put("fcvPort", 18008);

            String initJson = param.toString();
            Easy4IpComponentApi.instance().InitEasy4IpSDK(initJson);

            // P2pLoginManager and the component API get the same SSL flag that chose the ports
            // above.
            if (IsUseSSl) {
                P2pLoginManager.getInstance().setUseSsl(true);
                Easy4IpComponentApi.instance().SetUseSSL(true);
            } else {
                P2pLoginManager.getInstance().setUseSsl(false);
                Easy4IpComponentApi.instance().SetUseSSL(false);
            }

            // 设置客户端信息
            JSONObject clientInfo = new JSONObject();
            clientInfo.put("fakeUsername", Easy4IpConfig.getInstance().getFakeUsername());
            clientInfo.put("fakePasswd", Easy4IpConfig.getInstance().getFakePasswd());
            clientInfo.put("clientId", Easy4IpConfig.getInstance().getClientId());
            String strVersion = "2.22.000";
            // On success, both strVersion and appVersion become the installed versionName. On
            // NameNotFoundException, strVersion keeps the literal while appVersion keeps whatever
            // value it already had.
            try {
                PackageManager e = context.getPackageManager();
                PackageInfo info = e.getPackageInfo(context.getPackageName(), 0);
                strVersion = info.versionName;
                appVersion = strVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            clientInfo.put("version", appVersion);
            Easy4IpComponentApi.instance().SetClientInfo(clientInfo.toString());

            // The user agent reports the same version as clientInfo, plus the OS release, device
            // model and Build.SERIAL.
            JSONObject UserAgent = new JSONObject();
            UserAgent.put("clientType", "phone");
            UserAgent.put("clientVersion", strVersion);
            UserAgent.put("clientOV", Build.VERSION.RELEASE);
            UserAgent.put("terminalModel", Build.MODEL);
            UserAgent.put("terminalId", Build.SERIAL);
            Easy4IpComponentApi.instance().SetUserAgent(UserAgent.toString());

            // This object is registered as login listener and NetSDK handler before login() is
            // called, so that login results and device-login requests reach onLoginResult and the
            // netSDKLogin methods.
            Easy4IpAccount account = Easy4IpConfig.getInstance().getAccount();
            P2pLoginManager.getInstance().setLoginListener(this);
            P2pLoginManager.getInstance().setNetsdkLogin(this);
            P2pLoginManager.getInstance().login(account.getUserName(), account.getPassword(), account.getServer());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives a per-account id by hashing the lowercased username (the empty string if the hash
     * algorithm is unavailable), then points LocalDataUtils at that account and user id. It then
     * initializes the databases and resets them. A null username throws on toLowerCase.
     */
    public void onAccountChanged(Context context, String username) {
        String AccountID;
        try {
            AccountID = HashHelper.hash(username.toLowerCase());
        } catch (NoSuchAlgorithmException e) {
            AccountID = "";
            e.printStackTrace();
        }
        LocalDataUtils.init(context, AccountID, String.valueOf(AppEnvironment.account().getUserId()));
        DbInitializer.init(context);
        clearDatabases();
    }

    /**
     * Called after the account login succeeds. The order matters: user storage and the preference
     * migration come first, then onAccountChanged resets the databases, and only then are the
     * token, server addresses and REST API set. Passwords are re-keyed last, and only when the
     * login did not come from cache.
     */
    public void onLoginSucceeded(Context context, boolean isFromCache) {
        String uname = AppEnvironment.account().getUserName();
        String accountId = AppEnvironment.loginInfo().getString(3);
        if (TextUtils.isEmpty(uname)) {
            // An empty user name falls back to loginInfo string 3, the same value used below as
            // the token.
            uname = accountId;
        }
        String reqSecretKey = AppEnvironment.account().getSecretKey();

        StorageUtils.setUser(uname);
        AppUtils.initUser(uname.toLowerCase(), context);

        initLocalSettings(context);

        onAccountChanged(context, uname);

        String token = accountId;
        Easy4IpComponentApi.instance().SetToken(token, "", reqSecretKey);

        // 设置服务地址
        ServiceAddressInfo addressInfo = AccountPrefs.getServiceAddressInfo();
        setServiceAddresses(addressInfo);

        // 开放平台
        initRestApi(context, addressInfo);

        // 更新设备密码与加密密钥
        if (!isFromCache) {
            String oldSecretKey = AccountPrefs.getSecretKey(String.valueOf(AppEnvironment.account().getUserId()));
            if (!TextUtils.equals(oldSecretKey, reqSecretKey)) {
                updateDevicePasswords(oldSecretKey, reqSecretKey);
            }
            AccountPrefs.saveSecretKey(String.valueOf(AppEnvironment.account().getUserId()), reqSecretKey);
        }

        // These three AppUtils settings are written on every login, including cached ones.
        AppUtils.setTemplateMode(5);
        AppUtils.setAddDeviceTip(0);
        AppUtils.setDaylightSaving(1);

        String umengStastic = Easy4IpConfig.getInstance().getStatisticsSwitch();

        // equals is called on the config value, so a null statistics switch throws here. Only the
        // exact lowercase "true", together with the user's analytics setting, lets the three calls
        // that follow run.
        if (umengStastic.equals("true")) {
            if (AppUtils.isAnalyticsEnabled()) {
                com.flurry.android.b.c(true);
                com.flurry.android.b.a(context, Easy4IpConfig.getInstance().getFlurryKey());
                com.flurry.android.b.d(true);
            }
        }

        // Uses the same lowercased name that AppUtils.initUser received.
        MobclickAgent.onProfileSignIn(uname.toLowerCase());
    }

    public void setCaInfo(String caInfo) {
        // 局域网加密需要设置证书信息
        Easy4IpComponentApi.instance().SetCaInfo(true, caInfo);
    }

    // 重置订阅
    public void resetSubscriptions() {
        // Afterwards a fresh CompositeSubscription replaces the old one, so later async logins are
        // collected in the new container. RxJava's clear unsubscribes and removes everything the
        // old one held.
        if (subscriptions != null && subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        subscriptions.clear();
        subscriptions = new CompositeSubscription();
    }

    /**
     * Disconnect notifications are deliberately ignored; no state here tracks device connections.
     */
    @Override
    public void onNetSDKDisconnect(String id) {
    }

    // 远程登录 begin
    @Override
    public int netSDKLoginAsyn(int devid, String deviceSn) {
        loginDeviceAsync(devid, deviceSn);
        return 0;
    }

    @Override
    public String netSDKLoginSyn(int devid, String deviceSn) {
        int devicetype;
        String username;
        String password;

        Device device = DeviceManager.getInstance().getDeviceBySN(deviceSn);
        // Same fallback as loginDeviceAsync: the saved "sn$user$password$type" string, or admin
        // with an empty password for any other serial.
        if (device == null) {

            // NVR 或 账号头
            String userInfo = AccountPrefs.getSavedDeviceLogin();

            if (TextUtils.isEmpty(userInfo)) {
                return null;
            }

            String[] userinfoStr = userInfo.split("\\$");
            if (userinfoStr.length < 4) {
                return null; // 没有账号
            }

            // 账号头
            if (userinfoStr[0].equals(deviceSn)) {
                username = userinfoStr[1];
                password = userinfoStr[2];
                devicetype = Integer.parseInt(userinfoStr[3]);
            } else {
                username = "admin";
                password = "";
                devicetype = 0;
            }

        } else {
            username = device.getUserName();
            password = device.getPassWord();
            devicetype = device.getDeviceType();
        }

        LoginResultParams navinfoParams = new LoginResultParams();
        NET_DEVICEINFO_Ex deviceInfo = new NET_DEVICEINFO_Ex();
        Integer iError = new Integer(0);
        int nSpecCap = 0x13;

        String key = AppEnvironment.account().getSecretKey();
        // The stored password is decrypted with the current account secret key, as in
        // loginDeviceAsync.
        String pwd = Easy4IpComponentApi.instance().AesDecrypt256(key, password);

        // 执行指定设备登录动作，本地登录  登录设备
        long loginHandle;

        // Chooses LoginWithPolicy for policy-type devices and LoginEx2 otherwise; on the policy
        // path, deviceInfo and iError come from paramOut.
        if (devicetype == AppConstant.POLICY_LOGIN_DEVICE_TYPE) {
            NET_IN_LOGIN_POLICY_PARAM paramIn = new NET_IN_LOGIN_POLICY_PARAM();
            paramIn.szDeviceIp = "127.0.0.1";
            paramIn.nDevicePort = devid;
            paramIn.szUserName = username;
            paramIn.szPassword = pwd;
            paramIn.emSpecCap = 19;
            paramIn.nLoginPolicyFlag = 1;
            paramIn.nPlayPolicyFlag = 1;
            NET_OUT_LOGIN_POLICY_PARAM paramOut = new NET_OUT_LOGIN_POLICY_PARAM();
            loginHandle = INetSDK.LoginWithPolicy(paramIn, paramOut, 3000);
            deviceInfo = paramOut.stuDeviceInfo;
            iError = paramOut.nError;
        } else {
            loginHandle = INetSDK.LoginEx2("127.0.0.1", devid, username, pwd, nSpecCap, "", deviceInfo, iError);
        }

        navinfoParams.setChanNum(deviceInfo.nChanNum);
        navinfoParams.setLoginhandle(String.valueOf(loginHandle));
        navinfoParams.setDeviceSn(deviceSn);
        navinfoParams.setDiskNum(deviceInfo.nDiskNum);
        navinfoParams.setDVRType(deviceInfo.nDVRType);
        navinfoParams.setInPortNum(deviceInfo.nAlarmInPortNum);
        navinfoParams.setOutPortNum(deviceInfo.nAlarmOutPortNum);
        navinfoParams.setError(iError);
        navinfoParams.setLeftLogTimes(deviceInfo.byLeftLogTimes);
        navinfoParams.setLimitLoginTime(deviceInfo.byLimitLoginTime);
        navinfoParams.setLockLeftTime(deviceInfo.nLockLeftTime);

        // The JSON carries the same fields that loginDeviceAsync sends to NotifyLoginResult.
        String json = gson.toJson(navinfoParams);
        return json;
    }

    // 远程登录 end


    @Override
    public void onLoginResult(int iStatus, String strCode, int times) {
        // Only status 1 with an empty code and a zero times value triggers a new login with the
        // configured account; every other result is ignored.
        if (iStatus == 1) {
            if (TextUtils.isEmpty(strCode) && times == 0) {
                Easy4IpAccount account = Easy4IpConfig.getInstance().getAccount();
                // 重新登录
                P2pLoginManager.getInstance().login(account.getUserName(), account.getPassword(), account.getServer());
            }
        }
    }

}

/*
 * Keeps the signed-in user's account state: one lazily created instance holds the cached profile
 * and a logged-in flag, while the user name, encrypted passwords, session id, countries and the
 * serialized profile are persisted through PreferencesHelper under the keys declared in
 * IAccountManager. Most remote operations hand straight off to the user API. Login runs in a fixed
 * order: optionally trade the account password for a token, push the credentials to the app
 * provider, fetch and cache the profile, persist the credentials, mark the user logged in, then
 * configure servers on a background task. getUserInfo is the lazy read path the profile-editing
 * methods build on.
 */
package com.mm.android.usermodule.provider;

import android.content.Context;
import android.text.TextUtils;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.entity.P2pServerInfo;
import com.mm.android.mobilecommon.entity.ServerInfo;
import com.mm.android.mobilecommon.entity.user.AccountCancellationInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniClientLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.PasswordUtils;
import com.mm.android.mobilecommon.utils.PreferencesHelper;
import com.mm.android.mobilecommon.utils.TimeUtils;

import java.util.Iterator;
import java.util.List;

public class AccountManagerImpl
  implements IAccountManager
{
  public static final String EMPTY = "";
  public static final String EMPTY_VALUE = "";
  /**
   * Timeout in milliseconds passed to each user API call made in this class.
   */
  public static final int TIMEOUT_MS = 10000;
  /**
   * volatile so the double-checked locking in getInstance publishes a fully constructed instance
   * to other threads.
   */
  private static volatile AccountManagerImpl instance = null;
  /**
   * In-memory copy of the profile; null means getUserInfo reloads it from preferences under
   * USER_DATA.
   */
  private UniUserInfo userInfo;
  private UniLoginInfo loginInfo;
  private boolean loggedIn = false;

  /**
   * Application context taken once at construction; every PreferencesHelper access here uses it.
   */
  private Context context = AppEnvironment.getAppProvider().getContext();

  private AccountManagerImpl() {}

  /**
   * The unsynchronized first check skips the lock once the instance exists; the second check
   * inside the lock stops two racing threads from both constructing one.
   */
  public static AccountManagerImpl getInstance() {
    if (instance == null)
      synchronized (AccountManagerImpl.class) {
        if (instance == null)
          instance = new AccountManagerImpl();
      }
    return instance;
  }

  @Override
  public UniLoginInfo loginWithThird(UniAccountUniversalInfo.ThirdAccountType type, String authCode) throws BusinessException {
    // Only the session id is pushed to the app provider here; profile and credentials stay
    // untouched, and a null result is returned as is.
    UniLoginInfo loginInfo = AppEnvironment.getUserApi().thirdLogin(type, authCode, TIMEOUT_MS);

    if (loginInfo != null) {
      updateSession(loginInfo.getSessionId());
    }

    return loginInfo;
  }

  @Override
  public UniUserInfo bindAccount(UniAccountUniversalInfo info, UniAccountUniversalInfo mainInfo) throws BusinessException
  {
    // The profile changes only when the server confirms the bind; otherwise the current cached
    // profile is returned.
    if (AppEnvironment.getUserApi().bindAccount(info, mainInfo, TIMEOUT_MS))
    {
      // The field matching the bound account's type is set empty, then the main account is written
      // into the field matching its own type; each call saves the profile, so the main account's
      // value is what remains when both types match.
      if (info.getAccountType() == UniAccountUniversalInfo.AccountType.Phone) {
        this.userInfo = createPhoneUser("");
      } else {
        this.userInfo = createEmailUser("");
      }
      if (mainInfo.getAccountType() == UniAccountUniversalInfo.AccountType.Phone) {
        this.userInfo = createPhoneUser(mainInfo.getAccount());
      } else {
        this.userInfo = createEmailUser(mainInfo.getAccount());
      }
      // The main account becomes the stored real name; the stored real password is not touched.
      saveRealName(mainInfo.getAccount());
    }
    return getUserInfo();
  }

  @Override
  public UniUserInfo updateUserIcon(UniUserInfo.UserIcon icon)
  {
    // getUserInfo never returns null, so the icon is set directly; the profile is written to
    // USER_DATA without saveUserInfo, so lastMD5 and preCountry keep their current values.
    UniUserInfo userInfo = getUserInfo();
    userInfo.setUserIcon(icon);
    this.userInfo = userInfo;
    PreferencesHelper.getInstance(this.context).putObject("USER_DATA", this.userInfo);
    return userInfo;
  }

  /**
   * With needLoginFirst true, the arguments are raw account credentials that are exchanged with
   * the server for a token pair; with false, the pair is used as given, which is how autoLoginAt
   * replays the saved token pair.
   */
  @Override
  public UniUserInfo login(String username, String password, double latitude, double longitude, boolean needLoginFirst, boolean keepLogin)
    throws BusinessException
  {
    UniLoginInfo loginInfo;
    // Starts as an empty profile so the finally block has an object to read if a request throws
    // first.
    UniUserInfo userInfo = new UniUserInfo();
    try {
      if (needLoginFirst) {
        username = "account\\" + username;
        password = PasswordUtils.encode(password);
        // The login request below takes only location and timeout, so the prefixed account pair is
        // handed to the app provider first.
        storeCredentials(username, password);

        loginInfo = AppEnvironment.getUserApi().login(latitude, longitude, TIMEOUT_MS);
        // Saved without the prefix but with the encoded password, e.g. "alice" becomes
        // "account\\alice" for the request and is stored again as "alice".
        saveRealCredentials(username.replace("account\\", ""), password);

        // From here on the token pair replaces the account pair for every later step, the finally
        // block included.
        username = "token/" + loginInfo.getUsername();
        password = loginInfo.getToken();
        saveSessionId(loginInfo.getSessionId());
        updateSession(loginInfo.getSessionId());
      }
      // Set again so the profile request runs under the token pair, or under the caller's pair
      // when needLoginFirst is false.
      storeCredentials(username, password);
      int now = TimeUtils.getCurrentTime();

      userInfo = AppEnvironment.getUserApi().getUserInfo(now, TIMEOUT_MS);
      saveUserInfo(userInfo);

      // This is the pair autoLoginAt reads back; the password is encrypted with the user name as
      // key.
      saveLoginCredentials(username, password);

      setLoggedIn(true);
      AppEnvironment.getAppProvider().setUserPhone(userInfo.getPhone());
    } catch (BusinessException be) {
      // keepLogin leaves the provider credentials and logged-in flag as they are; the exception is
      // rethrown in both cases.
      if (!keepLogin) {
        clearCredentials();
        setLoggedIn(false);
      }
      throw be;
    } finally {
      // Runs on success and failure, so the provider gets the last pair reached, e.g. still the
      // "account\\" pair when the token request threw.
      AppEnvironment.getAppProvider().updateLoginAccount(username, password);
      // Copied into final locals because the anonymous Runnable can capture only effectively final
      // variables, and username and password are reassigned above.
      final String secondM = username;
      final String secondSPwd = password;
      // Configure the servers in the background with the final credentials
      TaskExecutor.execute(new Runnable()
      {
        @Override
        public void run()
        {
          // Walks the server list, skipping null entries, and sorts entries by type into the P2P
          // server (ip, port, key) and the stream server (ip, port).
          P2pServerInfo pSdlServerInfo = new P2pServerInfo();
          String dssServerStr = "";
          int dssStreamPort = 0;
          String schema = "";
          List serverInfos = AppEnvironment.getServerProvider().getServerList();
          if (serverInfos != null) {
            Iterator it = serverInfos.iterator();
            while (it.hasNext()) {
              ServerInfo serverInfo = (ServerInfo)it.next();
              if (serverInfo == null)
                continue;
              if (serverInfo.getType().equals("")) {
                pSdlServerInfo.setIp(serverInfo.getIp());
                pSdlServerInfo.setPort(serverInfo.getPort());
                schema = serverInfo.getP2pKey();
              } else {
                if (!serverInfo.getType().equals("")) {
                  continue;
                }
                dssServerStr = serverInfo.getIp();
                dssStreamPort = serverInfo.getPort();
              }
            }

            String account = new String(secondM);
            // In login mode 0 a "token/" account is rewritten to a fixed account path plus the
            // bare name before the servers get the credentials; any other mode passes an empty
            // account and the P2P key in the password position.
            if (AppEnvironment.getAppProvider().getLoginMode() == 0) {
              if (account.startsWith("token/")) {
                account = "LeChange\\Base\\phone\\lcbaseapp\\" + account.replace("token/", "");
              }
              AppEnvironment.getAppProvider().initServers(pSdlServerInfo.getIp(), pSdlServerInfo.getPort(), dssServerStr, dssStreamPort, account, secondSPwd);
            }
            else {
              AppEnvironment.getAppProvider().initServers(pSdlServerInfo.getIp(), pSdlServerInfo.getPort(), dssServerStr, dssStreamPort, "", schema); }
          }
        }
      });
      // The user id is published only when a saved password exists; the catch keeps any exception
      // here from replacing the result or the exception already propagating.
      try {
        if (hasSavedPassword())
          AppEnvironment.getAppProvider().setUserId(String.valueOf(userInfo.getUserId()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return userInfo;
  }

  /**
   * Null input is ignored. Before the cache is replaced, the old icon's avatarMD5 is copied into
   * the new icon's lastMD5 and preCountry is reloaded from preferences; when info is the cached
   * object itself, as in updateNickName, lastMD5 becomes its own current avatarMD5.
   */
  @Override
  public void saveUserInfo(UniUserInfo info) {
    if (info != null) {
      String md5 = "";
      if ((this.userInfo != null) && (this.userInfo.getUserIcon() != null)) {
        md5 = this.userInfo.getUserIcon().avatarMD5;
      }
      if (info.getUserIcon() != null) {
        UniUserInfo.UserIcon icon = info.getUserIcon();
        icon.lastMD5 = md5;
        info.setUserIcon(icon);
      }
      info.setPreCountry(getPreCountry());
      this.userInfo = info;
      PreferencesHelper.getInstance(this.context).putObject("USER_DATA", this.userInfo);
    }
  }

  @Override
  public void storeCredentials(String username, String password)
  {
    AppEnvironment.getAppProvider().setAccount(username, password);
  }

  @Override
  public void setLoggedIn(boolean login) {
    this.loggedIn = login;
  }

  @Override
  public boolean autoLoginAt(double latitude, double longitude) throws BusinessException {
    boolean result = true;
    String username = getSavedUserName();
    String password = getSavedPassword();
    if ((TextUtils.isEmpty(username)) || (TextUtils.isEmpty(password)))
    {
      return false;
    }

    if (login(username, password, latitude, longitude, false, true) == null) {
      result = false;
    }
    return result;
  }

  @Override
  public boolean verifyAccount(UniAccountUniversalInfo info) throws BusinessException {
    return AppEnvironment.getUserApi().verifyAccount(info, TIMEOUT_MS);
  }

  @Override
  public boolean verifyAccountCode(UniAccountUniversalInfo info, String code) throws BusinessException
  {
    return AppEnvironment.getUserApi().verifyAccountCode(info, code, TIMEOUT_MS);
  }

  @Override
  public boolean isAccountExists(String account) throws BusinessException {
    return AppEnvironment.getUserApi().isAccountExists(account, TIMEOUT_MS);
  }

  @Override
  public UniUserInfo loadAccountInfo(UniAccountUniversalInfo account) throws BusinessException
  {
    // A zero user id from the server means no profile fields are copied, but the account address
    // is stored on the cached profile either way; a failed refresh afterwards is only printed and
    // leaves the partly updated profile in place.
    UniUserInfo info = AppEnvironment.getUserApi().loadAccountInfo(account, TIMEOUT_MS);
    UniUserInfo userInfo = getUserInfo();
    if (info.getUserId() != 0L) {
      userInfo.setUserId(info.getUserId());
      userInfo.setNickName(info.getNickName());
      userInfo.setCountry(info.getCountry());
      userInfo.setUserIcon(info.getUserIcon());
    }
    if (account.getAccountType() == UniAccountUniversalInfo.AccountType.Phone)
      userInfo.setPhone(account.getAccount());
    else {
      userInfo.setEmail(account.getAccount());
    }
    saveUserInfo(userInfo);
    try {
      refreshUserInfo();
    } catch (BusinessException e) {
      e.printStackTrace();
    }
    return getUserInfo();
  }

  @Override
  public UniUserInfo updateNickName(String nickName) throws BusinessException {
    // The cache changes only after the server accepts the name; if nothing is cached, null is
    // returned.
    if (AppEnvironment.getUserApi().modifyNickName(nickName, TIMEOUT_MS)) {
      UniUserInfo userInfo = this.userInfo;
      if (userInfo != null) {
        userInfo.setNickName(nickName);
        saveUserInfo(userInfo);
      }
    }
    return this.userInfo;
  }

  @Override
  public void logout() {
    // Unlike resetAccount, this keeps the saved user name and real credentials and the profile
    // under USER_DATA; emptying the password makes getSavedPassword return "" so autoLoginAt
    // returns false.
    setLoggedIn(false);
    clearPassword();
    this.userInfo = null;
    this.loginInfo = null;
    clearCredentials();
  }

  @Override
  public boolean hasThirdAccount(UniAccountUniversalInfo.ThirdAccountType type, String authCode) throws BusinessException {
    return AppEnvironment.getUserApi().hasThirdAccount(type, authCode, TIMEOUT_MS);
  }

  @Override
  public boolean verifyPassword(String account, String password) throws BusinessException {
    return AppEnvironment.getUserApi().verifyPassword(account, password, TIMEOUT_MS);
  }

  @Override
  public UniUserInfo getAccountUser(UniAccountUniversalInfo account) throws BusinessException
  {
    UniUserInfo userInfo = null;
    // On success the new address goes into the cached profile; on failure a fresh empty profile is
    // returned and the cache is left alone.
    if (AppEnvironment.getUserApi().modifyAccount(account, TIMEOUT_MS))
      userInfo = account.getAccountType() == UniAccountUniversalInfo.AccountType.Phone ? createPhoneUser(account.getAccount()) : createEmailUser(account.getAccount());
    else {
      userInfo = new UniUserInfo();
    }
    return userInfo;
  }

  @Override
  public UniUserInfo fetchUserIcon(String md5)
    throws BusinessException
  {
    UniUserInfo.UserIcon icon = AppEnvironment.getUserApi().fetchUserIcon(md5, TIMEOUT_MS);
    // Nothing changes when the server returns no icon or no profile is cached; otherwise the icon
    // replaces the cached one through updateUserIcon, which does not set lastMD5.
    if ((icon == null) || (this.userInfo == null)) {
      return this.userInfo;
    }

    return updateUserIcon(icon);
  }

  @Override
  public IAccountManager.AccountType getAccountType() {
    UniUserInfo info = getUserInfo();
    String phone = info.getPhone();
    String email = info.getEmail();
    String weChat = info.getWeixinName();
    String facebook = info.getFacebookName();
    // Phone and email together give Both; third-party names count only when phone and email are
    // both empty, e.g. empty phone, set email and a WeChat name give Email.
    if ((!TextUtils.isEmpty(phone)) && (!TextUtils.isEmpty(email))) {
      return IAccountManager.AccountType.Both;
    }
    if (!TextUtils.isEmpty(phone)) {
      return IAccountManager.AccountType.Phone;
    }
    if (!TextUtils.isEmpty(email)) {
      return IAccountManager.AccountType.Email;
    }
    if ((TextUtils.isEmpty(weChat)) && (TextUtils.isEmpty(facebook))) {
      return IAccountManager.AccountType.None;
    }
    return IAccountManager.AccountType.Third;
  }

  @Override
  public void saveLoginCredentials(String username, String password) {
    PreferencesHelper.getInstance(this.context).putString("USER_NAME_HELP", username);

    // The user name is the encryption key, so getSavedPassword decrypts with whatever user name is
    // stored at that time.
    String encrypt = CryptoUtils.encrypt(password, username);
    PreferencesHelper.getInstance(this.context).putString("USER_PSW_HELP", encrypt);
  }

  @Override
  public UniUserInfo changeCountry(String countryCode) throws BusinessException {
    // The old country is stored as preCountry before the new code is saved, so saveUserInfo, which
    // reloads preCountry from preferences, keeps that same old value.
    if (AppEnvironment.getUserApi().modifyCountry(countryCode, TIMEOUT_MS)) {
      UniUserInfo userInfo = this.userInfo;
      if (userInfo != null) {
        savePreCountry(userInfo.getCountry());
        userInfo.setPreCountry(userInfo.getCountry());
        userInfo.setCountry(countryCode);
        saveCountry(countryCode);
        saveUserInfo(userInfo);
      }
    }
    return this.userInfo;
  }

  @Override
  public List<UniClientLoginInfo> listClientLogins() throws BusinessException {
    return AppEnvironment.getUserApi().listClientLogins(10, TIMEOUT_MS);
  }

  @Override
  public void saveRealCredentials(String username, String password) {
    PreferencesHelper.getInstance(this.context).putString("USER_REAL_NAME_HELP", username);

    // Same scheme as saveLoginCredentials, under the real-credential keys.
    String encrypt = CryptoUtils.encrypt(password, username);
    PreferencesHelper.getInstance(this.context).putString("USER_REAL_PSW_HELP", encrypt);
  }

  @Override
  public boolean checkAccountBound(UniAccountUniversalInfo account) throws BusinessException {
    return AppEnvironment.getUserApi().checkAccountBound(account, TIMEOUT_MS);
  }

  @Override
  public void clearCredentials() {
    // Clears only the account pair held by the app provider; nothing in preferences changes.
    AppEnvironment.getAppProvider().setAccount("", "");
  }

  @Override
  public void saveSessionId(String sessionId) {
    PreferencesHelper.getInstance(this.context).putString("USER_SESSIONID", sessionId);
  }

  @Override
  public boolean checkAccountPassword(UniAccountUniversalInfo account) throws BusinessException {
    return AppEnvironment.getUserApi().checkAccountPassword(account, TIMEOUT_MS);
  }

  @Override
  public String getSessionId() {
    return PreferencesHelper.getInstance(this.context).getString("USER_SESSIONID");
  }

  @Override
  public String getAccountCode(UniAccountUniversalInfo account) throws BusinessException {
    return AppEnvironment.getUserApi().getAccountCode(account, TIMEOUT_MS);
  }

  @Override
  public void updateSession(String sessionId) {
    // Only hands the id to the app provider, while saveSessionId persists it; login calls both.
    AppEnvironment.getAppProvider().setSessionId(sessionId);
  }

  @Override
  public UniUserInfo createPhoneUser(String phone) {
    // Edits and persists the cached or loaded profile rather than a new one, so its other fields
    // remain.
    UniUserInfo userInfo = getUserInfo();
    userInfo.setPhone(phone);
    saveUserInfo(userInfo);
    return userInfo;
  }

  @Override
  public String getSavedUserName() {
    return PreferencesHelper.getInstance(this.context).getString("USER_NAME_HELP");
  }

  public boolean isAccountActive(UniAccountUniversalInfo account) throws BusinessException {
    return AppEnvironment.getUserApi().isAccountActive(account, TIMEOUT_MS);
  }

  @Override
  public AccountCancellationInfo getAccountCancellation(UniAccountUniversalInfo account) throws BusinessException {
    return AppEnvironment.getUserApi().getAccountCancellation(account, TIMEOUT_MS);
  }

  @Override
  public UniUserInfo createEmailUser(String email) {
    UniUserInfo userInfo = getUserInfo();
    userInfo.setEmail(email);
    saveUserInfo(userInfo);
    return userInfo;
  }

  @Override
  public String getSavedPassword() {
    String userName = getSavedUserName();
    if (TextUtils.isEmpty(userName)) {
      return "";
    }
    String passWord = PreferencesHelper.getInstance(this.context).getString("USER_PSW_HELP");
    if (TextUtils.isEmpty(passWord)) {
      return "";
    }
    return CryptoUtils.decrypt(passWord, userName);
  }

  @Override
  public String getSavedRealName() {
    return PreferencesHelper.getInstance(this.context).getString("USER_REAL_NAME_HELP");
  }

  @Override
  public void setIconMd5(String md5) {
    // lastMD5 is set only when a profile with an icon is cached, but the write to USER_DATA
    // happens in every case.
    if (this.userInfo != null) {
      UniUserInfo.UserIcon userIcon = this.userInfo.getUserIcon();
      if (userIcon != null) {
        userIcon.lastMD5 = md5;
      }
    }
    PreferencesHelper.getInstance(this.context).putObject("USER_DATA", this.userInfo);
  }

  @Override
  public String getSavedRealPassword() {
    // Mirrors getSavedPassword with the real-credential keys; after an account login it yields the
    // encoded password that login saved.
    String realName = getSavedRealName();
    if (TextUtils.isEmpty(realName)) {
      return "";
    }
    String passWord = PreferencesHelper.getInstance(this.context).getString("USER_REAL_PSW_HELP");
    if (TextUtils.isEmpty(passWord)) {
      return "";
    }
    return CryptoUtils.decrypt(passWord, realName);
  }

  @Override
  public void saveRealName(String userName) {
    // The stored real password was encrypted with the earlier name as key, and
    // getSavedRealPassword decrypts with whatever name is stored.
    PreferencesHelper.getInstance(this.context).putString("USER_REAL_NAME_HELP", userName);
  }

  @Override
  public void clearPassword() {
    PreferencesHelper.getInstance(this.context).putString("USER_PSW_HELP", "");
  }

  @Override
  public void saveCountry(String country) {
    PreferencesHelper.getInstance(this.context).putString("user_country", country);
  }

  @Override
  public void clearRealName() {
    PreferencesHelper.getInstance(this.context).putString("USER_REAL_NAME_HELP", "");
  }

  @Override
  public void savePreCountry(String country) {
    PreferencesHelper.getInstance(this.context).putString("user_pre_country", country);
  }

  @Override
  public String getPhone() {
    return getUserInfo().getPhone();
  }

  @Override
  public String getEmail() {
    return getUserInfo().getEmail();
  }

  @Override
  public void resetAccount() {
    setLoggedIn(false);
    this.userInfo = null;
    clearPassword();
    clearRealName();
    clearCredentials();
  }

  @Override
  public String getCountry() {
    // Empty string when no country has been saved.
    return PreferencesHelper.getInstance(this.context).getStringOrDefault("user_country", "");
  }

  @Override
  public String getPreCountry() {
    return PreferencesHelper.getInstance(this.context).getStringOrDefault("user_pre_country", "");
  }

  @Override
  public boolean hasSavedPassword() {
    // Checks only the stored ciphertext, so it can be true while the saved user name is empty and
    // getSavedPassword returns "".
    return !TextUtils.isEmpty(PreferencesHelper.getInstance(this.context).getString("USER_PSW_HELP"));
  }

  @Override
  public UniUserInfo getUserInfo() {
    if (this.userInfo != null) {
      return this.userInfo;
    }
    Object obj = PreferencesHelper.getInstance(this.context).getObject("USER_DATA", new UniUserInfo());
    if ((obj instanceof UniUserInfo)) {
      this.userInfo = ((UniUserInfo)obj);
    } else {
      this.userInfo = new UniUserInfo();
    }
    return this.userInfo;
  }

  @Override
  public UniUserInfo refreshUserInfo() throws BusinessException {
    // The queried profile replaces the cache wholesale, so entryUrl is copied over from the old
    // one to keep it.
    UniUserInfo userInfo = AppEnvironment.getUserApi().queryUserInfo(TIMEOUT_MS);
    if (this.userInfo != null) {
      userInfo.setEntryUrl(this.userInfo.getEntryUrl());
    }
    saveUserInfo(userInfo);
    return getUserInfo();
  }

  @Override
  public long getUserId() {
    return getUserInfo().getUserId();
  }

  @Override
  public String getToken() {
    // Strips the "token/" prefix that login adds, e.g. "token/abc" gives "abc"; a name without it
    // comes back unchanged.
    return getSavedUserName().replace("token/", "");
  }

  @Override
  public AccountCancellationInfo fetchCancellationInfo() throws BusinessException {
    return AppEnvironment.getUserApi().fetchCancellationInfo(TIMEOUT_MS);
  }
}

/*
 * Declares the account manager used by the app: remote account operations that throw
 * BusinessException, local persistence of credentials, session id, countries and the cached
 * profile, and accessors over that profile. The string constants name the preference keys the
 * implementation stores under, and the nested enum classifies which identities a profile carries.
 */
package com.mm.android.usermodule.provider;

import com.mm.android.mobilecommon.entity.user.AccountCancellationInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniClientLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import java.util.List;

public abstract interface IAccountManager
{
  /**
   * Key of the serialized profile, written on each profile save and read back when no profile is
   * cached.
   */
  public static final String DATA_KEY = "USER_DATA";
  /**
   * User name of the saved login pair, kept in plain text; after a token login it holds the
   * "token/"-prefixed name.
   */
  public static final String NAME_HELP_KEY = "USER_NAME_HELP";
  /**
   * Password paired with NAME_HELP_KEY, stored encrypted with that user name as key; an empty
   * value means no saved password.
   */
  public static final String PSW_HELP_KEY = "USER_PSW_HELP";
  /**
   * Real account name, saved without the "account\\" prefix; once it is cleared, the real password
   * reads back as an empty string.
   */
  public static final String REAL_NAME_HELP_KEY = "USER_REAL_NAME_HELP";
  /**
   * Real password, encrypted with the real account name as key.
   */
  public static final String REAL_PSW_HELP_KEY = "USER_REAL_PSW_HELP";
  /**
   * Session id persisted by saveSessionId; updateSession only passes it to the app provider.
   */
  public static final String SESSION_ID_KEY = "USER_SESSIONID";

  public abstract UniLoginInfo loginWithThird(UniAccountUniversalInfo.ThirdAccountType type, String authCode) throws BusinessException;

  public abstract UniUserInfo bindAccount(UniAccountUniversalInfo info, UniAccountUniversalInfo mainInfo) throws BusinessException;

  public abstract UniUserInfo updateUserIcon(UniUserInfo.UserIcon icon);

  /**
   * needLoginFirst chooses between trading account credentials for a token and using the pair as
   * given; keepLogin keeps credentials and login state when the call fails.
   */
  public abstract UniUserInfo login(String username, String password, double latitude, double longitude, boolean needLoginFirst, boolean keepLogin) throws BusinessException;

  public abstract void saveUserInfo(UniUserInfo info);

  public abstract void storeCredentials(String username, String password);

  public abstract void setLoggedIn(boolean login);

  /**
   * Returns false when no saved user name or password exists.
   */
  public abstract boolean autoLoginAt(double latitude, double longitude) throws BusinessException;

  public abstract boolean verifyAccount(UniAccountUniversalInfo info) throws BusinessException;

  public abstract boolean verifyAccountCode(UniAccountUniversalInfo info, String code) throws BusinessException;

  public abstract boolean isAccountExists(String account) throws BusinessException;

  public abstract UniUserInfo loadAccountInfo(UniAccountUniversalInfo account) throws BusinessException;

  public abstract UniUserInfo updateNickName(String nickName) throws BusinessException;

  public abstract void logout();

  public abstract boolean hasThirdAccount(UniAccountUniversalInfo.ThirdAccountType type, String authCode) throws BusinessException;

  public abstract boolean verifyPassword(String account, String password) throws BusinessException;

  public abstract UniUserInfo getAccountUser(UniAccountUniversalInfo account) throws BusinessException;

  public abstract UniUserInfo fetchUserIcon(String md5) throws BusinessException;

  public abstract AccountType getAccountType();

  public abstract void saveLoginCredentials(String username, String password);

  public abstract UniUserInfo changeCountry(String countryCode) throws BusinessException;

  public abstract List<UniClientLoginInfo> listClientLogins() throws BusinessException;

  public abstract void saveRealCredentials(String username, String password);

  public abstract boolean checkAccountBound(UniAccountUniversalInfo account) throws BusinessException;

  public abstract void clearCredentials();

  public abstract void saveSessionId(String sessionId);

  public abstract boolean checkAccountPassword(UniAccountUniversalInfo account) throws BusinessException;

  public abstract String getSessionId();

  public abstract String getAccountCode(UniAccountUniversalInfo account) throws BusinessException;

  public abstract void updateSession(String sessionId);

  public abstract UniUserInfo createPhoneUser(String phone);

  public abstract String getSavedUserName();

  public abstract AccountCancellationInfo getAccountCancellation(UniAccountUniversalInfo account) throws BusinessException;

  public abstract UniUserInfo createEmailUser(String email);

  public abstract String getSavedPassword();

  public abstract String getSavedRealName();

  public abstract void setIconMd5(String md5);

  public abstract String getSavedRealPassword();

  public abstract void saveRealName(String userName);

  public abstract void clearPassword();

  public abstract void saveCountry(String country);

  public abstract void clearRealName();

  public abstract void savePreCountry(String country);

  public abstract String getPhone();

  public abstract String getEmail();

  public abstract void resetAccount();

  public abstract String getCountry();

  public abstract String getPreCountry();

  public abstract boolean hasSavedPassword();

  public abstract UniUserInfo getUserInfo();

  public abstract UniUserInfo refreshUserInfo()
    throws BusinessException;

  public abstract long getUserId();

  public abstract String getToken();

  public abstract AccountCancellationInfo fetchCancellationInfo() throws BusinessException;

  /**
   * Result of getAccountType, which checks phone and email before third-party names: Both needs
   * phone and email, Third only a third-party name, None none of them.
   */
  public enum AccountType
  {
    None, Third, Phone, Email, Both;
  }
}

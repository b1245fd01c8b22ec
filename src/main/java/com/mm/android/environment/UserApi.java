/*
 * Each account operation wraps one CloudApi.call, giving its method name, the caller's timeout and
 * key/value pairs, then reads the answer as optBoolean("result"), optString or a CloudApi.parse
 * into an entity. Calls addressed to one phone or e-mail go through accountCall, which adds
 * "account" and "accountType" (type() sends "" for a missing type). The two profile queries go
 * through userInfo, which also writes the user id, name, secret key and entry URL into
 * AppProvider, so later reads of those see the latest profile fetched. BusinessException from
 * CloudApi passes through unchanged.
 */
package com.mm.android.environment;

import com.mm.android.mobilecommon.entity.user.AccountCancellationInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniClientLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.PasswordUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud's account calls. Each is sent with the credentials AppProvider.setAccount gave
 * ("account\\name" with the encoded password, or "token/name" with the token).
 */
public class UserApi {

    /** Signs in with the stored credentials. */
    public UniLoginInfo login(double latitude, double longitude, int timeout) throws BusinessException {
        // The position goes with the request; the whole answer object is mapped onto UniLoginInfo.
        return CloudApi.parse(CloudApi.call("user.Login", timeout, "latitude", latitude, "longitude", longitude),
                UniLoginInfo.class);
    }

    public UniLoginInfo thirdLogin(UniAccountUniversalInfo.ThirdAccountType type, String authCode, int timeout)
            throws BusinessException {
        // type.name() sends the enum constant's name, so a null type throws NullPointerException
        // before any request.
        return CloudApi.parse(CloudApi.call("user.ThirdLogin", timeout, "type", type.name(), "authCode", authCode),
                UniLoginInfo.class);
    }

    public boolean hasThirdAccount(UniAccountUniversalInfo.ThirdAccountType type, String authCode, int timeout)
            throws BusinessException {
        // optBoolean reads a missing or non-boolean "result" as false, so an odd answer counts as
        // no account.
        return CloudApi.call("user.HasThirdAccount", timeout, "type", type.name(), "authCode", authCode)
                .optBoolean("result");
    }

    /** The signed-in user's profile; its id, name, secret key and entry URL become account(). */
    public UniUserInfo getUserInfo(int time, int timeout) throws BusinessException {
        // Goes through userInfo, so AppProvider is updated as well as the profile returned.
        return userInfo(CloudApi.call("user.GetUserInfo", timeout, "time", time));
    }

    public UniUserInfo queryUserInfo(int timeout) throws BusinessException {
        return userInfo(CloudApi.call("user.QueryUserInfo", timeout));
    }

    /**
     * Parses the profile, then stores its parts in AppProvider; the caller gets the same parsed
     * object.
     */
    private UniUserInfo userInfo(JSONObject data) {
        UniUserInfo info = CloudApi.parse(data, UniUserInfo.class);
        AppProvider p = AppEnvironment.getAppProvider();
        p.setUserId(String.valueOf(info.getUserId()));
        // The e-mail wins when non-empty: an e-mail of "" and a phone of "123" store "123".
        p.put(AppProvider.ACCOUNT_NAME, info.getEmail() != null && info.getEmail().length() > 0
                ? info.getEmail() : info.getPhone());
        // Read from the raw answer rather than the parsed entity; a missing key stores "".
        p.put(AppProvider.SECRET_KEY, data.optString("secretKey"));
        p.put(AppProvider.ENTRY_URL, info.getEntryUrl());
        return info;
    }

    public boolean verifyAccount(UniAccountUniversalInfo info, int timeout) throws BusinessException {
        return accountCall("user.VerifyAccount", info, timeout).optBoolean("result");
    }

    public boolean verifyAccountCode(UniAccountUniversalInfo info, String code, int timeout) throws BusinessException {
        // Needs the extra "code" field, so it builds the account pair itself instead of using
        // accountCall.
        return CloudApi.call("user.VerifyAccountCode", timeout, "account", info.getAccount(),
                "accountType", type(info), "code", code).optBoolean("result");
    }

    public boolean isAccountExists(String account, int timeout) throws BusinessException {
        // Sends only the bare account string, with no account type.
        return CloudApi.call("user.IsAccountExists", timeout, "account", account).optBoolean("result");
    }

    public boolean isAccountActive(UniAccountUniversalInfo info, int timeout) throws BusinessException {
        return accountCall("user.IsAccountActive", info, timeout).optBoolean("result");
    }

    public boolean checkAccountBound(UniAccountUniversalInfo info, int timeout) throws BusinessException {
        return accountCall("user.CheckAccountBound", info, timeout).optBoolean("result");
    }

    public boolean checkAccountPassword(UniAccountUniversalInfo info, int timeout) throws BusinessException {
        return accountCall("user.CheckAccountPassword", info, timeout).optBoolean("result");
    }

    public String getAccountCode(UniAccountUniversalInfo info, int timeout) throws BusinessException {
        // A missing "code" gives "", not null.
        return accountCall("user.GetAccountCode", info, timeout).optString("code");
    }

    /** The profile of the account with that phone or e-mail; user id 0 when there is none. */
    public UniUserInfo loadAccountInfo(UniAccountUniversalInfo info, int timeout) throws BusinessException {
        return CloudApi.parse(accountCall("user.LoadAccountInfo", info, timeout), UniUserInfo.class);
    }

    /** Binds info's phone or e-mail to the signed-in account; mainInfo is the account's main name. */
    public boolean bindAccount(UniAccountUniversalInfo info, UniAccountUniversalInfo mainInfo, int timeout)
            throws BusinessException {
        // Sends two account pairs: the one to bind and the main account, each with its own type
        // string.
        return CloudApi.call("user.BindAccount", timeout, "account", info.getAccount(), "accountType", type(info),
                "mainAccount", mainInfo.getAccount(), "mainAccountType", type(mainInfo)).optBoolean("result");
    }

    public boolean modifyAccount(UniAccountUniversalInfo info, int timeout) throws BusinessException {
        return accountCall("user.ModifyAccount", info, timeout).optBoolean("result");
    }

    public boolean modifyNickName(String nickName, int timeout) throws BusinessException {
        return CloudApi.call("user.ModifyNickName", timeout, "nickName", nickName).optBoolean("result");
    }

    public boolean modifyCountry(String country, int timeout) throws BusinessException {
        return CloudApi.call("user.ModifyCountry", timeout, "country", country).optBoolean("result");
    }

    public boolean verifyPassword(String account, String password, int timeout) throws BusinessException {
        // The password is sent as PasswordUtils.encode gives it, not as typed.
        return CloudApi.call("user.VerifyPassword", timeout, "account", account,
                "password", PasswordUtils.encode(password)).optBoolean("result");
    }

    /** The current picture's data; null when the account has none. */
    public UniUserInfo.UserIcon fetchUserIcon(String md5, int timeout) throws BusinessException {
        JSONObject data = CloudApi.call("user.FetchUserIcon", timeout, "md5", md5);
        // An empty answer object means no picture and gives null; anything else is parsed.
        return data.length() == 0 ? null : CloudApi.parse(data, UniUserInfo.UserIcon.class);
    }

    public List<UniClientLoginInfo> listClientLogins(int count, int timeout) throws BusinessException {
        // A missing "logins" array leaves the loop at once and gives an empty list.
        JSONArray logins = CloudApi.call("user.ListClientLogins", timeout, "count", count).optJSONArray("logins");
        List<UniClientLoginInfo> list = new ArrayList<>();
        for (int i = 0; logins != null && i < logins.length(); i++) {
            list.add(CloudApi.parse(logins.optJSONObject(i), UniClientLoginInfo.class));
        }
        return list;
    }

    public AccountCancellationInfo getAccountCancellation(UniAccountUniversalInfo info, int timeout)
            throws BusinessException {
        return CloudApi.parse(accountCall("user.GetAccountCancellation", info, timeout), AccountCancellationInfo.class);
    }

    public AccountCancellationInfo fetchCancellationInfo(int timeout) throws BusinessException {
        return CloudApi.parse(CloudApi.call("user.FetchCancellationInfo", timeout), AccountCancellationInfo.class);
    }

    /**
     * Shared by every call addressed to one account: sends its account text and type name.
     */
    private static JSONObject accountCall(String method, UniAccountUniversalInfo info, int timeout)
            throws BusinessException {
        return CloudApi.call(method, timeout, "account", info.getAccount(), "accountType", type(info));
    }

    private static String type(UniAccountUniversalInfo info) {
        // A null account type sends "" rather than failing.
        return info.getAccountType() == null ? "" : info.getAccountType().name();
    }
}

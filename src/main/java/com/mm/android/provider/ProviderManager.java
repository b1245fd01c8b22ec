package com.mm.android.provider;

import android.os.Handler;
import android.os.Message;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONObject;

/**
 * The add-device flow's providers: the account's encryption key, and a gateway's accessories
 * (pairing a new one, binding it to the account). Cloud answers go to a Handler: what 1 with the
 * ApInfo on success, else arg1 = the cloud's error code.
 */
public class ProviderManager {
    private static final AccountProvider ACCOUNT = new AccountProvider();
    private static final ApProvider AP = new ApProvider();

    public static AccountProvider getAccountProvider() {
        return ACCOUNT;
    }

    public static ApProvider getApProvider() {
        return AP;
    }

    public static class AccountProvider {
        /** The key device passwords are kept encrypted with. */
        public String getEncryptKey() {
            return AppEnvironment.getInstance().getKey();
        }
    }

    public static class ApProvider {

        /** Lets the gateway pair with an accessory of the type (the class chosen in the flow) that is pressing its pairing button. */
        public void pairAp(String gatewaySn, String apType, Handler handler) {
            call("device.ap.Pair", gatewaySn, "apType", apType, handler);
        }

        /** Binds the accessory, paired with the gateway, to the account. */
        public void bindAp(String gatewaySn, String apSn, Handler handler) {
            call("device.ap.Bind", gatewaySn, "apId", apSn, handler);
        }

        private void call(final String method, final String gatewaySn, final String name, final String value, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    try {
                        JSONObject d = CloudApi.call(method, 10000, "deviceId", gatewaySn, name, value);
                        ApInfo ap = new ApInfo();
                        ap.setParentSn(gatewaySn);
                        ap.setApSn(d.optString("apId"));
                        ap.setApName(d.optString("name"));
                        ap.setApType(d.optString("type"));
                        ap.setApStatus(1);
                        ap.setApEnable("on");
                        ApInfoManager.getInstance().update(ap);
                        msg.what = 1;
                        msg.obj = ap;
                    } catch (BusinessException e) {
                        msg.arg1 = e.errorCode;
                    }
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }
}

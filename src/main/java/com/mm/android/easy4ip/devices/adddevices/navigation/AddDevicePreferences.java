package com.mm.android.easy4ip.devices.adddevices.navigation;

import android.content.Context;

import com.mm.android.usermodule.provider.AccountManagerImpl;

/** What the add-device screens read of the signed-in account: its sign-in token. */
public class AddDevicePreferences {

    public AddDevicePreferences(Context context) {
    }

    public String getLoginToken() {
        return AccountManagerImpl.getInstance().getToken();
    }
}

package com.mm.android.environment;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.playmodule.utils.FileNameUtils;

/** The app's build configuration as the screens ask for it. */
public class AppConfig {

    /** 0: the cloud account app (1 would be the local-device app). */
    public int getAppType() {
        return 0;
    }

    /** Where downloaded records are kept. */
    public String getDownloadPath() {
        return FileNameUtils.getVideoDir();
    }

    /** This app's message centre shows system, personal and video messages. */
    public boolean supportsAllMessageTypes() {
        return true;
    }

    /** The config value of a key; 3: the cloud platform's REST host ("http://host:port"), which cloud video players fetch from. */
    public String getValue(int key) {
        return key == 3 ? RestApi.getInstance().getHost() : "";
    }

    /** Whether the app is built for a private (own-server) deployment; this one uses the public cloud. */
    public boolean isPrivateDeployment() {
        return false;
    }

    /** The kind of alarm messages the device keeps ("video", or "picture" for a picture-storing doorbell), as its storage page saved it. */
    public String getMessageType(String deviceId, String childId) {
        return AppUtils.getPlaybackType(deviceId);
    }
}

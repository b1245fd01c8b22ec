package com.mm.android.easy4ip.devices.homepage;

import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.easy4ip.dhcommonlib.AppConstant;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager;
import com.mm.easy4ip.dhcommonlib.util.DeviceSerialUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the account's devices from the cloud, stores them with their channels and accessories
 * in the account's database and hands them to the P2P module to log in.
 */
class DeviceListLoader {

    static List<Device> load() throws BusinessException {
        JSONArray list = CloudApi.call("device.List", 10000).optJSONArray("devices");
        List<Device> devices = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            devices.add(store(list.optJSONObject(i)));
        }
        P2pLoginManager.getInstance().addLoginDevices(CommonHelper.buildLoginParams(devices));
        return devices;
    }

    private static Device store(JSONObject json) {
        String sn = json.optString("deviceId");
        Device device = DeviceManager.getInstance().getDeviceBySN(sn);
        if (device == null) {
            device = new Device();
            device.setSN(sn);
            // as the cloud keeps it, encrypted with the account's secret key; one this phone changed since stays
            device.setPassWord(json.optString("password"));
        }
        device.setDeviceName(json.optString("name"));
        device.setDeviceType(typeCode(json.optString("type"), json.optString("model")));
        device.setUserName(json.optString("username"));
        device.setIsOnline(String.valueOf(json.optBoolean("online")));
        device.setIsShared(json.optBoolean("shared") ? 1 : 0);
        device.setDevPlatform(json.optInt("platform", 1));
        // the cover the cloud keeps for the device (cover mode custom), which the home list downloads
        device.setDevCoverMode(json.optInt("coverMode"));
        device.setDevCoverPath(json.optString("coverUrl"));
        String abilities = joined(json.optJSONArray("abilities"));
        device.setAbilityString(abilities);
        device.setCapacity(abilities);
        JSONArray channels = json.optJSONArray("channels");
        device.setChannelCount(channels == null ? 0 : channels.length());
        DeviceManager.getInstance().update(device);
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject c = channels.optJSONObject(i);
            Channel channel = new Channel();
            channel.setDeviceSN(sn);
            channel.setNum(c.optInt("channelId"));
            channel.setName(c.optString("name"));
            channel.setOnlineStatus(c.optBoolean("online", json.optBoolean("online")) ? 1 : 0);
            channel.setCloudState(c.optBoolean("cloudStorage") ? 1 : 0);
            channel.setAbilityString(joined(c.optJSONArray("abilities")));
            List<String> alarmTypes = new ArrayList<>();
            JSONArray types = c.optJSONArray("alarmTypes");
            for (int t = 0; types != null && t < types.length(); t++) {
                alarmTypes.add(types.optString(t));
            }
            channel.setAlarmTypes(alarmTypes);
            ChannelManager.getInstance().updateChannel(channel);
        }
        JSONArray accessories = json.optJSONArray("accessories");
        for (int i = 0; accessories != null && i < accessories.length(); i++) {
            JSONObject a = accessories.optJSONObject(i);
            ApInfo ap = new ApInfo();
            ap.setParentSn(sn);
            ap.setApSn(a.optString("id"));
            ap.setApName(a.optString("name"));
            ap.setApType(a.optString("type"));
            ap.setApStatus(a.optBoolean("online") ? 1 : 0);
            ap.setApEnable(a.optBoolean("enable", true) ? "on" : "off");
            ApInfoManager.getInstance().update(ap);
        }
        return device;
    }

    /** The array's values separated by commas ("" for none). */
    private static String joined(JSONArray values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; values != null && i < values.length(); i++) {
            text.append(i == 0 ? "" : ",").append(values.optString(i));
        }
        return text.toString();
    }

    /**
     * The device type code of the cloud's kind: G a gateway, H a DB11 doorbell (other doorbells
     * their own code), I a chime (DS11), L a door station, D a battery camera that sleeps.
     */
    private static int typeCode(String type, String model) {
        if ("gateway".equals(type)) {
            return CommonHelper.DEVICE_TYPE_G;
        } else if ("doorbell".equals(type)) {
            return DeviceSerialUtils.isDb11(model) ? CommonHelper.DEVICE_TYPE_H : AppConstant.DEVICE_TYPE_DOORBELL;
        } else if ("vto".equals(type)) {
            return AppConstant.VIDEO_DOOR_TYPE;
        } else if ("chime".equals(type)) {
            return CommonHelper.DEVICE_TYPE_I;
        } else if ("doorstation".equals(type)) {
            return CommonHelper.DEVICE_TYPE_L;
        } else if ("batterycamera".equals(type)) {
            return CommonHelper.DEVICE_TYPE_D;
        }
        return 0;
    }
}

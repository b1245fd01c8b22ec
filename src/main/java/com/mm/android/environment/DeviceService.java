package com.mm.android.environment;

import android.os.Handler;

import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.WeatherInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.playmodule.liveplaybackmix.entity.FavAdapterItemBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's devices (own and shared) and their channels from the cloud's device list, kept
 * in memory after the first fetch. A device's uuid is its serial; a channel's is
 * "serial$group$index" (group 1 shared, 4 own), as LinkageInfoAdapter builds it.
 */
public class DeviceService {
    private final Map<String, UniDeviceInfo> devices = new LinkedHashMap<>();
    private final Map<String, List<UniChannelInfo>> channels = new LinkedHashMap<>();
    private BusinessException failure;

    /** refresh asks the cloud again (the kept list stays on failure); withShared adds shared devices. */
    public synchronized List<UniDeviceInfo> getDevices(boolean withShared, boolean refresh) {
        if (refresh || devices.isEmpty()) {
            try {
                load(CloudApi.call("device.List", 10000).optJSONArray("devices"));
                failure = null;
            } catch (BusinessException e) {
                e.printStackTrace();
                failure = e;
            }
        }
        List<UniDeviceInfo> list = new ArrayList<>();
        for (UniDeviceInfo d : devices.values()) {
            if (withShared || !d.isShareFrom()) {
                list.add(d);
            }
        }
        return list;
    }

    /** The device with this serial, or null; its and its channels' encryption as the phone keeps it (DeviceManager). */
    public synchronized UniDeviceInfo getDevice(String deviceId) {
        if (devices.isEmpty()) {
            getDevices(true, true);
        }
        UniDeviceInfo d = devices.get(deviceId);
        Device kept = DeviceManager.getInstance().getDeviceBySN(deviceId);
        if (d != null && kept != null) {
            d.setEncryptMode(kept.getEncryptMode());
            for (UniChannelInfo ch : channels.get(deviceId)) {
                ch.setEncrypt(kept.getEncryptMode());
            }
        }
        return d;
    }

    /** Why the last ask of the cloud's list failed, or null when it answered. */
    synchronized BusinessException failure() {
        return failure;
    }

    public boolean isOnline(UniDeviceInfo device) {
        return device != null && device.getState() == UniDeviceInfo.DeviceState.Online;
    }

    /** Forgets the kept list, e.g. when another account signs in. */
    synchronized void clear() {
        devices.clear();
        channels.clear();
    }

    synchronized List<UniChannelInfo> channelsOf(String deviceId) {
        getDevice(deviceId);
        List<UniChannelInfo> list = channels.get(deviceId);
        return list == null ? new ArrayList<UniChannelInfo>() : list;
    }

    private void load(JSONArray list) {
        devices.clear();
        channels.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            String sn = o.optString("deviceId");
            boolean online = o.optBoolean("online");
            UniDeviceInfo d = new UniDeviceInfo();
            d.setUuid(sn);
            d.setSnCode(sn);
            d.setName(o.optString("name"));
            for (UniDeviceInfo.DeviceType t : UniDeviceInfo.DeviceType.values()) {
                if (t.name().equalsIgnoreCase(o.optString("model"))) {
                    d.setType(t);
                }
            }
            d.setState(online ? UniDeviceInfo.DeviceState.Online : UniDeviceInfo.DeviceState.Offline);
            d.setShareFrom(o.optBoolean("shared"));
            JSONArray shares = o.optJSONArray("shares");
            d.setShareState(shares == null ? 0 : shares.length());
            JSONArray abilities = o.optJSONArray("abilities");
            for (int k = 0; abilities != null && k < abilities.length(); k++) {
                for (UniDeviceInfo.Abilitys a : UniDeviceInfo.Abilitys.values()) {
                    if (a.name().equals(abilities.optString(k))) {
                        d.getAbilitys().add(a);
                    }
                }
            }
            d.setRegion(o.optString("region"));
            devices.put(sn, d);
            List<UniChannelInfo> chs = new ArrayList<>();
            // Own devices carry every right; a shared one those of its share ("live,playback,download").
            String permissions = o.optString("permissions", "live,playback,download");
            int rights = (permissions.contains("live") ? 8 : 0) | (permissions.contains("playback") ? 32 : 0)
                    | (permissions.contains("download") ? 64 : 0);
            JSONArray arr = o.optJSONArray("channels");
            for (int k = 0; arr != null && k < arr.length(); k++) {
                JSONObject c = arr.optJSONObject(k);
                UniChannelInfo ch = new UniChannelInfo();
                ch.setIndex(c.optInt("channelId"));
                ch.setUuid(sn + "$" + (d.isShareFrom() ? 1 : 4) + "$" + ch.getIndex());
                ch.setDeviceUuid(sn);
                ch.setDeviceSnCode(sn);
                ch.setName(c.optString("name"));
                ch.setState(online ? UniChannelInfo.ChannelState.Online : UniChannelInfo.ChannelState.Offline);
                ch.setCloudStorageState(c.optBoolean("cloudStorage") ? UniChannelInfo.CloudStorageState.Opened
                        : UniChannelInfo.CloudStorageState.NoneOpen);
                ch.setSdcardStatus(c.optBoolean("sdcard", true) ? UniChannelInfo.SdcardStatus.Normal
                        : UniChannelInfo.SdcardStatus.Nocard);
                ch.setShare(d.isShareFrom());
                ch.setRights(rights);
                chs.add(ch);
            }
            channels.put(sn, chs);
        }
    }

    /** The speech assistant of the device: obj 1 on, 0 off ("device.GetSpeechRecognition"). */
    public void getSpeechRecognition(final String deviceId, final String channelId, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                return CloudApi.call("device.GetSpeechRecognition", BackgroundCall.TIMEOUT, "deviceId", deviceId, "channelId", channelId).optInt("state");
            }
        });
    }

    /** Where the device is: obj the list province, city, address ("device.GetRegion"). */
    public void getDeviceRegion(final String deviceId, final String channelId, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                JSONObject d = CloudApi.call("device.GetRegion", BackgroundCall.TIMEOUT, "deviceId", deviceId, "channelId", channelId);
                ArrayList<String> region = new ArrayList<>();
                region.add(d.optString("province"));
                region.add(d.optString("city"));
                region.add(d.optString("address"));
                return region;
            }
        });
    }

    /** Today's weather at the region "province/city/address": obj a WeatherInfo ("device.GetWeather"). */
    public void getDeviceWeather(final String deviceId, final String region, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                JSONObject d = CloudApi.call("device.GetWeather", BackgroundCall.TIMEOUT, "deviceId", deviceId, "region", region);
                WeatherInfo w = new WeatherInfo();
                w.setDayWeather(d.optString("dayWeather"));
                w.setNightWeather(d.optString("nightWeather"));
                w.setTemperature(d.optString("temperature"));
                return w;
            }
        });
    }

    /** The channel's PTZ favourite points: obj an ArrayList of FavAdapterItemBean ("device.collection.List"). */
    public void getCollectionPoints(final String deviceSn, final int channelIndex, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                JSONArray a = CloudApi.call("device.collection.List", BackgroundCall.TIMEOUT, "deviceId", deviceSn,
                        "channelId", channelIndex).optJSONArray("points");
                ArrayList<FavAdapterItemBean> list = new ArrayList<>();
                for (int i = 0; a != null && i < a.length(); i++) {
                    list.add(new FavAdapterItemBean(a.optJSONObject(i).optString("name"),
                            a.optJSONObject(i).optString("picUrl"), deviceSn));
                }
                return list;
            }
        });
    }

    /** Renames a favourite point: obj true when the device took it ("device.collection.Rename"). */
    public void renameCollectionPoint(final String deviceSn, final int channelIndex, final String oldName, final String newName, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                return CloudApi.call("device.collection.Rename", BackgroundCall.TIMEOUT, "deviceId", deviceSn, "channelId", channelIndex,
                        "oldName", oldName, "newName", newName).optBoolean("result");
            }
        });
    }

    /** Deletes the named favourite points: obj true when the device removed them ("device.collection.Delete"). */
    public void deleteCollectionPoints(final String deviceSn, final int channelIndex, final List<String> names, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                return CloudApi.call("device.collection.Delete", BackgroundCall.TIMEOUT, "deviceId", deviceSn, "channelId", channelIndex,
                        "names", names).optBoolean("result");
            }
        });
    }
}

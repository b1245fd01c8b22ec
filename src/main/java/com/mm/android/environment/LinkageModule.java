package com.mm.android.environment;

import android.os.Handler;

import com.mm.android.mobilecommon.entity.LinkageDeviceInfo;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera linkages of a gateway's accessory, kept in the cloud, and the cameras that can be
 * linked. Each call answers its handler (what 1 with the result in obj, else arg1 = error code).
 */
public class LinkageModule {

    /** The accessory's linkages, a List of LinkageInfo. */
    public void getLinkageList(final String deviceId, final String apId, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                JSONArray arr = CloudApi.call("device.ap.Linkages", BackgroundCall.TIMEOUT, "deviceId", deviceId, "apId", apId)
                        .optJSONArray("linkages");
                List<LinkageInfo> list = new ArrayList<>();
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    list.add(CloudApi.parse(arr.optJSONObject(i), LinkageInfo.class));
                }
                return list;
            }
        });
    }

    /** Saves the linkage (replacing its old link, if any); obj is Boolean.TRUE. */
    public void addLinkage(final String deviceId, final String apId, final LinkageInfo linkage, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                CloudApi.call("device.ap.AddLinkage", BackgroundCall.TIMEOUT, "deviceId", deviceId, "apId", apId, "linkage", linkage);
                return Boolean.TRUE;
            }
        });
    }

    public void deleteLinkages(final String deviceId, final String apId, final List<LinkageInfo> linkages, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                CloudApi.call("device.ap.DeleteLinkages", BackgroundCall.TIMEOUT, "deviceId", deviceId, "apId", apId, "linkages", linkages);
                return Boolean.TRUE;
            }
        });
    }

    /**
     * The own cameras' channels that may be linked: every channel of the account's own devices
     * but those already linked, except the linkage at selectedIndex (-1 for a new one) that is
     * being replaced. A List of LinkageDeviceInfo.
     */
    public void getLinkageDevices(final List<LinkageInfo> linked, final int selectedIndex, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() {
                List<LinkageDeviceInfo> list = new ArrayList<>();
                for (UniDeviceInfo d : AppEnvironment.getDeviceService().getDevices(false, true)) {
                    for (UniChannelInfo c : AppEnvironment.channelService().getChannels(d.getSnCode())) {
                        String channelId = String.valueOf(c.getIndex());
                        boolean taken = false;
                        for (int i = 0; i < linked.size(); i++) {
                            taken |= i != selectedIndex && d.getSnCode().equals(linked.get(i).getLinkDeviceId())
                                    && channelId.equals(linked.get(i).getLinkChannelId());
                        }
                        if (!taken) {
                            LinkageDeviceInfo info = new LinkageDeviceInfo();
                            info.setDeviceId(d.getSnCode());
                            info.setChannelId(channelId);
                            info.setChannelUUid(c.getUuid());
                            info.setName(c.getName());
                            info.setPTZ(d.hasAbility(UniDeviceInfo.Abilitys.PTZ));
                            list.add(info);
                        }
                    }
                }
                return list;
            }
        });
    }
}

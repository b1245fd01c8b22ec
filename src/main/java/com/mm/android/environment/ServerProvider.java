package com.mm.android.environment;

import com.mm.android.mobilecommon.entity.ServerInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The cloud's list of P2P and media servers. */
public class ServerProvider {

    /** The servers, or null when the cloud could not be asked. */
    public List<ServerInfo> getServerList() {
        try {
            JSONArray services = CloudApi.call("config.GetServerList", 10000).optJSONArray("services");
            List<ServerInfo> list = new ArrayList<>();
            for (int i = 0; services != null && i < services.length(); i++) {
                list.add(CloudApi.parse(services.optJSONObject(i), ServerInfo.class));
            }
            return list;
        } catch (BusinessException e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Collects weekly time-slice plans for a VideosPlanView and saves them either as an AP guard plan
 * or as the same recording plan on every channel of a device. addPlans merges day-keyed slices
 * into planMap, and save picks the path from apMode. The AP path looks up the ApInfo and posts an
 * ApGuardPlanInfo through the device module. The other path builds a channels JSON string and
 * sends it through DeviceApi on a new thread, observing the result on the main thread. Both paths
 * show progress first and give the result code, together with planMap, back to the view.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.util.TimeUtil;
import com.mm.android.easy4ip.devicemanager.api.DeviceApi;
import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.easy4ip.devices.setting.view.contract.VideosPlanView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.utility.ChannelParser;
import com.mm.android.mobilecommon.handler.BaseHandler;
import com.mm.android.mobilecommon.entity.ApGuardPlanInfo;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoPlanPresenter extends BasePresenter {
    private boolean apMode;
    private String apSn;
    private Context context;
    private String deviceSn;
    private DeviceApi planManager;
    /**
     * Keyed by a day string; when addPlans gets a day that is already present, it replaces that
     * day's list instead of appending to it.
     */
    private HashMap<String, ArrayList<TimeSlice>> planMap;
    /**
     * Parses the result code out of the response string and passes it, together with planMap, to
     * the view after hiding progress.
     */
    private Action1<String> saveResultCallback = new Action1<String>() {
        public void handleResult(String result) {
            VideoPlanPresenter.this.view.hideProgress();
            int resultCode = ChannelParser.parseResultCode(result);
            VideoPlanPresenter.this.view.onSaveResult(resultCode, VideoPlanPresenter.this.planMap);
        }

        public void call(String value) {
            handleResult(value);
        }
    };
    private VideosPlanView view;

    /**
     * apSn is set only by this constructor; the AP save path uses it to look up the ApInfo.
     */
    public VideoPlanPresenter(Activity context, VideosPlanView view, String deviceSn, String apSn, boolean apMode) {
        this.context = context;
        this.view = view;
        this.deviceSn = deviceSn;
        this.apSn = apSn;
        this.apMode = apMode;
        this.planManager = new DeviceApiImpl();
        this.planMap = new HashMap();
    }

    /**
     * Leaves apSn null, so in AP mode the ApInfo lookup is made with a null AP serial.
     */
    public VideoPlanPresenter(Activity context, VideosPlanView view, String deviceSn, boolean apMode) {
        this.context = context;
        this.view = view;
        this.deviceSn = deviceSn;
        this.apMode = apMode;
        this.planManager = new DeviceApiImpl();
        this.planMap = new HashMap();
    }

    private void uploadApGuardPlan(ApInfo apInfo) {
        this.view.showProgress();
        ApGuardPlanInfo apGuardPlanInfo = new ApGuardPlanInfo();
        apGuardPlanInfo.setDeviceId(apInfo.getParentSn());
        apGuardPlanInfo.setApId(apInfo.getApSn());
        // Area type "delay" and enable delay 30 are set the same way on every upload.
        apGuardPlanInfo.setDefenceAreaType("delay");
        apGuardPlanInfo.setEnableDelay(30);
        List<TimeSlice> timeSlices = new ArrayList();
        // Slices from all days are flattened into one list in HashMap iteration order, and null
        // day lists are skipped.
        for (String day : this.planMap.keySet()) {
            if (this.planMap.get(day) != null) {
                timeSlices.addAll(this.planMap.get(day));
            }
        }
        List<TimeSlice> rules = new ArrayList();
        for (int i = 0; i < timeSlices.size(); i++) {
            // Only the begin and end times go through TimeUtil.convertTime; the period is copied
            // unchanged.
            rules.add(new TimeSlice(timeSlices.get(i).getPeriod(), TimeUtil.convertTime(timeSlices.get(i).getBeginTime()), TimeUtil.convertTime(timeSlices.get(i).getEndTime())));
        }
        apGuardPlanInfo.setRules(rules);
        AppEnvironment.getDeviceModule().setApGuardPlan(apInfo.getParentSn(), apInfo.getApSn(), apGuardPlanInfo, new BaseHandler() {
            public void handleBusiness(Message msg) {
                VideoPlanPresenter.this.view.hideProgress();
                // A message with what equal to 1 is reported to the view as 20000; any other what
                // passes arg1 as the code.
                if (msg.what == 1) {
                    VideoPlanPresenter.this.view.onSaveResult(20000, VideoPlanPresenter.this.planMap);
                } else {
                    VideoPlanPresenter.this.view.onSaveResult(msg.arg1, VideoPlanPresenter.this.planMap);
                }
            }
        });
    }

    /**
     * Every channel of the device gets the same rules array; for example, two channels with one
     * slice give {"channels":[{"channelId":a,"rules":[r]},{"channelId":b,"rules":[r]}]}. If a
     * JSONException happens before "channels" is put, the result is "{}".
     */
    private String buildChannelPlanJson(HashMap<String, ArrayList<TimeSlice>> planMap) {
        List<Channel> channels = ChannelManager.getInstance().getChannels(this.deviceSn);
        JSONArray rulesJson = buildRulesJson(planMap);
        JSONObject channelsJson = new JSONObject();
        try {
            JSONArray channelJsons = new JSONArray();
            for (int k = 0; k < channels.size(); k++) {
                JSONObject channelObject = new JSONObject();
                channelObject.put("channelId", channels.get(k).getNum());
                channelObject.put("rules", rulesJson);
                channelJsons.put(channelObject);
            }
            channelsJson.put("channels", channelJsons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelsJson.toString();
    }

    /**
     * Flattens all days like uploadApGuardPlan does. A slice whose put throws is still added,
     * holding the fields set before the failure.
     */
    private JSONArray buildRulesJson(HashMap<String, ArrayList<TimeSlice>> planMap) {
        List<TimeSlice> timeSlices = new ArrayList();
        for (String day : planMap.keySet()) {
            if (planMap.get(day) != null) {
                timeSlices.addAll(planMap.get(day));
            }
        }
        JSONArray allRuleJsons = new JSONArray();
        for (TimeSlice slice : timeSlices) {
            JSONObject ruleJson = new JSONObject();
            try {
                ruleJson.put("period", slice.getPeriod());
                ruleJson.put("beginTime", TimeUtil.convertTime(slice.getBeginTime()));
                ruleJson.put("endTime", TimeUtil.convertTime(slice.getEndTime()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            allRuleJsons.put(ruleJson);
        }
        return allRuleJsons;
    }

    private void saveLocalPlan() {
        this.view.showProgress();
        String planJsonStr = buildChannelPlanJson(this.planMap);
        Log.i("32752", "setLocalVideosPlan JSON->" + planJsonStr);
        // The request runs on a new thread and its result is delivered on the main thread to
        // saveResultCallback. An error only hides progress and reports no result to the view.
        this.planManager.setLocalVideosPlan(this.deviceSn, planJsonStr).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(this.saveResultCallback, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                VideoPlanPresenter.this.view.hideProgress();
            }
        });
    }

    /**
     * In AP mode a missing ApInfo ends the save with no progress shown and no message.
     */
    public void save() {
        if (this.apMode) {
            ApInfo apInfo = ApInfoManager.getInstance().getApInfo(this.deviceSn, this.apSn);
            if (apInfo != null) {
                uploadApGuardPlan(apInfo);
                return;
            }
            return;
        }
        saveLocalPlan();
    }

    /**
     * Days already present are replaced by the given lists; nothing is sent until save runs.
     */
    public void addPlans(HashMap<String, ArrayList<TimeSlice>> plans) {
        this.planMap.putAll(plans);
    }

    /**
     * Saves nothing itself; it only notifies the view through onSaveClicked.
     */
    public void openPlan() {
        this.view.onSaveClicked();
    }

    /**
     * Clicks that ClickUtil.isFastClick reports as fast repeats are dropped before the base
     * handler runs. The add button passes -1 to openSliceEditor, and the duplicate row turns
     * duplicate mode on.
     */
    public void onClick(View v) {
        if (!ClickUtil.isFastClick()) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.title_left:
                    this.view.handleBack();
                    return;
                case R.id.title_right:
                    openPlan();
                    return;
                case R.id.video_plan_setting_add:
                    this.view.openSliceEditor(-1);
                    return;
                case R.id.plan_setting_duplicate_rl:
                    this.view.onDuplicateModeChanged(true);
                    return;
                default:
                    return;
            }
        }
    }
}

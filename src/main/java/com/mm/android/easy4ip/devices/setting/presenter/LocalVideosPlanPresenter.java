/*
 * Reads and writes a device's local recording plan and recorded stream type through
 * DeviceApiImpl's setting calls. Every call goes through run, which executes the blocking Callable
 * on an RxJava io thread and delivers onNext or onError on the main thread. channelNums supplies
 * channel numbers from the local ChannelManager and falls back to channel 0, so a device with no
 * stored channels is still addressed. attachView must come before any load or click, since every
 * callback uses view.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.view.View;

import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.easy4ip.devices.setting.view.contract.LocalVideosPlanView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The weekly local recording plan and the recorded stream of a device, as kept in the cloud:
 * "localRecordPlan" (rules {period, beginTime "THHmmss", endTime}, the same for every channel, so
 * the first channel's are shown) and "streamType" ("main" or "extra1", per channel).
 */
public class LocalVideosPlanPresenter extends BasePresenter {
    private final String sn;
    private LocalVideosPlanView view;

    /**
     * The activity is not kept.
     */
    public LocalVideosPlanPresenter(Activity activity, String sn) {
        this.sn = sn;
    }

    public void attachView(LocalVideosPlanView view) {
        this.view = view;
    }

    /**
     * Stored channels 0, 1 and 2 give [0, 1, 2]; no stored channels give [0].
     */
    private List<Integer> channelNums() {
        List<Integer> nums = new ArrayList<>();
        for (Channel channel : ChannelManager.getInstance().getChannels(sn)) {
            nums.add(channel.getNum());
        }
        if (nums.isEmpty()) {
            nums.add(0);
        }
        return nums;
    }

    private static <T> void run(Callable<T> work, Subscriber<T> subscriber) {
        // The Callable runs once per subscription, and anything it throws arrives in the
        // subscriber's onError.
        Observable.fromCallable(work).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Completion needs no handling, since each call emits at most one value.
     */
    private abstract static class Result<T> extends Subscriber<T> {
        @Override
        public void onCompleted() {
        }
    }

    public void loadStreamType() {
        run(new Callable<Map<Integer, String>>() {
            @Override
            public Map<Integer, String> call() throws BusinessException {
                Map<Integer, String> types = new HashMap<>();
                for (int num : channelNums()) {
                    Object value = DeviceApiImpl.getSetting(sn, num, "streamType");
                    // A channel with no stored value counts as "main".
                    types.put(num, value == null ? "main" : value.toString());
                }
                return types;
            }
        }, new Result<Map<Integer, String>>() {
            @Override
            public void onError(Throwable e) {
                // A failure on any channel discards the whole map; the view gets -1 with an empty
                // map.
                view.onStreamTypeLoaded(-1, new HashMap<Integer, String>());
            }

            @Override
            public void onNext(Map<Integer, String> types) {
                view.onStreamTypeLoaded(DeviceApiImpl.SUCCESS, types);
            }
        });
    }

    public void loadPlans() {
        view.showProgress();
        run(new Callable<Map<String, ArrayList<TimeSlice>>>() {
            @Override
            public Map<String, ArrayList<TimeSlice>> call() throws Exception {
                Map<String, ArrayList<TimeSlice>> plans = new HashMap<>();
                Object value = DeviceApiImpl.getSetting(sn, channelNums().get(0), "localRecordPlan");
                // A missing value parses as an empty array and yields an empty map.
                JSONArray rules = new JSONArray(value == null ? "[]" : value.toString());
                for (int i = 0; i < rules.length(); i++) {
                    JSONObject rule = rules.getJSONObject(i);
                    String day = rule.getString("period");
                    // Rules are grouped by "period"; several rules for one day keep their input
                    // order.
                    if (plans.get(day) == null) {
                        plans.put(day, new ArrayList<TimeSlice>());
                    }
                    // substring(1, 5) drops the leading "T" and keeps hours and minutes: "T083000"
                    // gives "0830". A shorter string or a missing key throws, and the whole load
                    // reports -1 with null.
                    plans.get(day).add(new TimeSlice(day, rule.getString("beginTime").substring(1, 5),
                            rule.getString("endTime").substring(1, 5)));
                }
                return plans;
            }
        }, new Result<Map<String, ArrayList<TimeSlice>>>() {
            @Override
            public void onError(Throwable e) {
                view.onPlansLoaded(-1, null);
            }

            @Override
            public void onNext(Map<String, ArrayList<TimeSlice>> plans) {
                view.onPlansLoaded(DeviceApiImpl.SUCCESS, plans);
            }
        });
    }

    /** Switches every channel to the other stream. */
    private void toggleStreamType() {
        // The target follows what the view shows: "main" becomes "extra1", and anything else,
        // including "extra1" or an empty string, becomes "main".
        final String type = "main".equals(view.getStreamType()) ? "extra1" : "main";
        view.showProgress();
        run(new Callable<String>() {
            @Override
            public String call() throws BusinessException {
                // Channels are written one by one; if one fails, channels written before it keep
                // the new type and the view gets "".
                for (int num : channelNums()) {
                    DeviceApiImpl.setSetting(sn, num, "streamType", type);
                }
                return type;
            }
        }, new Result<String>() {
            @Override
            public void onError(Throwable e) {
                view.hideProgress();
                // An empty string tells the view the save failed.
                view.onStreamTypeSaved("");
            }

            @Override
            public void onNext(String saved) {
                view.hideProgress();
                view.onStreamTypeSaved(saved);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                view.finishPage();
                break;
            case R.id.stream_type_rl:
                toggleStreamType();
                break;
        }
    }
}

/*
 * Shows a device's white-light brightness and opens LightBrightnessSettingActivity to change it.
 * The last known level is cached per device serial in AccountPrefs, and initData reads it.
 * loadBrightness fetches the current value on an IO thread and delivers it on the main thread to
 * subscriber, which converts it and writes it back to the cache. onResume rereads the cache, so a
 * level saved on the settings screen shows on return.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.devices.setting.model.LightBrightnessPresenter;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.logic.utility.NetSdkUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.base.BaseResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WhiteLightSettingActivity extends BaseActivity implements View.OnClickListener, CommonTitle.TitleClickListener {

    @BindView(id = R.id.white_light_setting_title)
    private CommonTitle title;

    private LightBrightnessPresenter api;

    @BindView(id = R.id.light_brightness_setting_pb)
    private ProgressBar loadingBar;

    @BindView(id = R.id.light_brightness_setting)
    private LinearLayout brightnessLayout;

    @BindView(id = R.id.light_brightness_setting_value)
    private TextView brightnessText;

    private String devSN;
    private int brightness;

    private void initData() {
        devSN = getIntent().getStringExtra("devSN");
        // A cached value below 1 means no level is known yet, so initView shows the loading bar.
        brightness = AccountPrefs.getLightBrightness(devSN);
        api = new LightBrightnessPresenter();
    }

    private void initView() {
        if (brightness < 1) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }

        loadBrightness();
        brightnessLayout.setOnClickListener(this);
    }

    /**
     * 加载亮度信息
     */
    private void loadBrightness() {
        api.getBrightness(devSN).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * A single subscriber handles the fetch. onDestroy unsubscribes and clears it, so no result is
     * delivered after the activity is destroyed.
     */
    private Subscriber<BaseResponse<Integer>> subscriber = new Subscriber<BaseResponse<Integer>>() {
        public void onBrightnessResult(BaseResponse<Integer> response) {
            loadingBar.setVisibility(View.GONE);
            // A result code of 20000 counts as success. With any other code, the failure text
            // appears only when no cached level exists; otherwise the existing text stays.
            if (response.getResult() == 20000) {
                // Divides by 100, multiplies by 4 and truncates: 60 gives 2.4, stored and shown as
                // 2. The level is also cached for this device.
                brightness = (int) (response.getData() / 100.0 * 4.0);
                AccountPrefs.setLightBrightness(devSN, brightness);
            } else {
                if (brightness < 1) {
                    loadingBar.setVisibility(View.GONE);
                    brightnessText.setText(getResources().getString(R.string.playback_cloud_failed_to_load));
                }
                return;
            }
            brightnessText.setText(NetSdkUtils.concat(getResources().getString(R.string.device_settings_white_light_brightness), String.valueOf(brightness)));
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // An error behaves like a failed result: the failure text appears only when nothing is
            // cached.
            if (brightness < 1) {
                loadingBar.setVisibility(View.GONE);
                brightnessText.setText(getResources().getString(R.string.playback_cloud_failed_to_load));
            }
        }

        @Override
        public void onNext(BaseResponse<Integer> response) {
            onBrightnessResult(response);
        }
    };

    @Override
    public void onTitleClick(int clickPosition) {
        // Position 0 closes the screen; every other position is ignored.
        switch (clickPosition) {
            case 0:
                finish();
                break;
            default:
                break;
        }
    }

    public void initTitle() {
        title.initView(R.drawable.common_title_back, R.drawable.common_title_close, R.string.device_settings_white_light_setting);
        title.setVisibleRight(View.GONE);
        title.setOnTitleClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_brightness_setting:
                Intent intent = new Intent(WhiteLightSettingActivity.this, LightBrightnessSettingActivity.class);
                intent.putExtra("devSN", devSN);
                startActivity(intent);
                break;
            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_white_light_setting);
        super.onCreate(savedInstanceState);
        initData();
        initTitle();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriber != null) {
            subscriber.unsubscribe();
            subscriber = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cache, so a level set on LightBrightnessSettingActivity appears on return.
        // Because onResume also runs right after onCreate, a cached level shows before the fetch
        // completes. A level of 0 or less leaves the texts as they are.
        brightness = AccountPrefs.getLightBrightness(devSN);
        if (brightness > 0) {
            loadingBar.setVisibility(View.GONE);
            brightnessText.setText(NetSdkUtils.concat(getResources().getString(R.string.device_settings_white_light_brightness), String.valueOf(brightness)));
        }
    }
}

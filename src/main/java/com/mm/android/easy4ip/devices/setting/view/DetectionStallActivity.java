/*
 * Shows six sensitivity buttons for one device channel and saves the chosen level to the server.
 * The serial and channel come from the intent, and the last known level is read from AccountPrefs;
 * if that level is below 1, it is queried through ServerConfigService before the buttons appear.
 * savedSensitivity holds the level known to be stored and sensitivity holds the current choice. A
 * click that makes them differ enables the title's save button and makes back or close ask before
 * discarding the change. Saving runs on an io thread; on success the new level is cached, returned
 * under "DetectionStall", and the screen closes.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.setting.model.ServerConfigService;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.mobilecommon.entity.things.ThingsInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.base.BaseResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 检测敏感度设置页面
 */

public class DetectionStallActivity extends BaseActivity implements View.OnClickListener, CommonTitle.TitleClickListener {



    //title bar
    @BindView(id = R.id.detection_sensitivity_title)
    private CommonTitle titleBar;

    //设置区域
    @BindView(id = R.id.sensitivity_setting_area)
    private LinearLayout settingArea;

    //敏感度按钮1-6
    @BindView(id = R.id.sensitivity_setting_1)
    private ImageButton sensitivityButton1;
    @BindView(id = R.id.sensitivity_setting_2)
    private ImageButton sensitivityButton2;
    @BindView(id = R.id.sensitivity_setting_3)
    private ImageButton sensitivityButton3;
    @BindView(id = R.id.sensitivity_setting_4)
    private ImageButton sensitivityButton4;
    @BindView(id = R.id.sensitivity_setting_5)
    private ImageButton sensitivityButton5;
    @BindView(id = R.id.sensitivity_setting_6)
    private ImageButton sensitivityButton6;

    //加载
    @BindView(id = R.id.sensitivity_setting_pb)
    private ProgressBar loadingBar;


    @BindView(id = R.id.sensitivity_setting_exception)
    private TextView errorText;

    /**
     * Level last read from the cache or the server, or last saved; isChanged compares it with
     * sensitivity.
     */
    private int savedSensitivity;

    /**
     * Level currently chosen on screen, from 1 to 6 once any button has been clicked.
     */
    private int sensitivity;

    /**
     * Created only when the intent carries a non-empty serial.
     */
    private ServerConfigService presenter;

    private int channelNum; //通道号

    private String deviceSn; //设备序列号


    /**
     * Runs the query on an io thread and delivers the response to queryCallback on the main
     * thread, where it can touch views.
     */
    private void querySensitivity(String devId,String chnId) {
        presenter.queryDetectionStall(devId,chnId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(queryCallback);

    }

    private void saveSensitivity(String devId, String chnId, int dector) {

        // Each save gets its own subscriber that forwards to saveCallback, so saveCallback stays
        // usable for later saves and unsubscribing it in onDestroy also stops this one.
        final Subscriber<Boolean> callback = saveCallback;
        Subscriber<Boolean> attempt = new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                callback.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onNext(Boolean result) {
                callback.onNext(result);
            }
        };
        callback.add(attempt);
        // The request runs on an io thread, and results come back on the main thread because
        // saveCallback dismisses dialogs and finishes the activity.
        presenter.setDetectionStall(devId, chnId, dector)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attempt);
    }

    private void updateSelection(int selection) {

        // Values outside 1 to 6, such as the 0 default, leave every button as it is.
        if (!(selection >= 1 && selection <= 6)) return;

        // All six are cleared first so exactly one ends up selected; the final else covers 6
        // because the range check has already excluded every other value.
        sensitivityButton1.setSelected(false);
        sensitivityButton2.setSelected(false);
        sensitivityButton3.setSelected(false);
        sensitivityButton4.setSelected(false);
        sensitivityButton5.setSelected(false);
        sensitivityButton6.setSelected(false);

        if (selection == 1) {
            sensitivityButton1.setSelected(true);
        } else if (selection == 2) {
            sensitivityButton2.setSelected(true);
        } else if (selection == 3) {
            sensitivityButton3.setSelected(true);
        } else if (selection == 4) {
            sensitivityButton4.setSelected(true);
        } else if (selection == 5) {

            sensitivityButton5.setSelected(true);
        } else {
            sensitivityButton6.setSelected(true);
        }
    }


    private void initParams() {

        deviceSn = getIntent().getStringExtra("devSN");
        // Channel defaults to 0 when the extra is missing.
        channelNum = getIntent().getIntExtra("channelNum", 0);

        if (!TextUtils.isEmpty(deviceSn)) {
            // The cached value seeds both fields, so nothing counts as changed yet.
            savedSensitivity = AccountPrefs.getDetectionStall(deviceSn, channelNum);
            sensitivity = savedSensitivity;
            presenter = new ServerConfigService();
        }
    }

    private void initTitle() {

        titleBar.initView(R.drawable.common_title_back, R.drawable.common_icon_save_selector,
                R.string.device_settings_detection_sensitivity);
        // Section 2 is the save icon; it stays disabled until a click makes the choice differ from
        // the stored level.
        titleBar.setTitleEnabled(false, 2);
        titleBar.setOnTitleClickListener(this);
    }

    private void initViews() {

        // A cached level below 1 means none is known, so the buttons stay hidden behind the
        // progress bar until queryCallback fills them in.
        if (savedSensitivity < 1) {
            loadingBar.setVisibility(View.VISIBLE);

            settingArea.setVisibility(View.GONE);
            // The channel is sent to the service as a decimal string, for example 0 becomes "0".
            querySensitivity(deviceSn, String.valueOf(channelNum));
        } else {
            loadingBar.setVisibility(View.GONE);
            settingArea.setVisibility(View.VISIBLE);
            updateSelection(sensitivity);
        }
        sensitivityButton1.setOnClickListener(this);
        sensitivityButton2.setOnClickListener(this);
        sensitivityButton3.setOnClickListener(this);
        sensitivityButton4.setOnClickListener(this);
        sensitivityButton5.setOnClickListener(this);
        sensitivityButton6.setOnClickListener(this);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view setup calls that follow use the annotated fields, so they run after the layout
        // is set and super.onCreate has returned.
        setContentView(R.layout.device_settings_detection_sensitivity);
        super.onCreate(savedInstanceState);
        initParams();
        initTitle();
        initViews();

    }

    /**
     * Handles the level query. An error, or a result code other than 20000, shows the error text;
     * 20000 with data caches the level, marks it as saved and selects its button.
     */
    private Subscriber<BaseResponse<ThingsInfo>> queryCallback = new Subscriber<BaseResponse<ThingsInfo>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            loadingBar.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNext(BaseResponse<ThingsInfo> response) {
            onQueryResult(response);
        }

        private void onQueryResult(BaseResponse<ThingsInfo> response) {
            loadingBar.setVisibility(View.GONE);
            if (response.getResult() == 20000) {
                // A 20000 response with no data hides the progress bar but shows neither the
                // buttons nor the error text.
                if (response.getData() != null) {

                    savedSensitivity = response.getData().getDetectionStall();

                    //保存当前检测敏感度
                    AccountPrefs.setDetectionStall(deviceSn, channelNum, savedSensitivity);
                    errorText.setVisibility(View.GONE);
                    settingArea.setVisibility(View.VISIBLE);
                    sensitivity = savedSensitivity;
                    updateSelection(sensitivity);
                }

            } else {
                errorText.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Handles save results. False or an error keeps the screen open with a failure toast, so the
     * user can press save again; true caches the chosen level and finishes with RESULT_OK.
     */
    private Subscriber<Boolean> saveCallback=new Subscriber<Boolean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            dismissProgressDialog();
            showToast(getResources().getString(R.string.device_settings_wifi_config_save_failed));
        }


        @Override
        public void onNext(Boolean result) {
            onSaveResult(result);
        }

        private void onSaveResult(final Boolean result) {
            dismissProgressDialog();
            if (!result) {
                showToast(getResources().getString(R.string.device_settings_wifi_config_save_failed));
            } else {

                // Caches sensitivity, the same level that was sent in saveSensitivity, so the next
                // visit starts from it without a query.
                AccountPrefs.setDetectionStall(deviceSn, channelNum, sensitivity);
                showToast(getResources().getString(R.string.device_settings_wifi_config_save_succeed));

                Intent intent = new Intent();
                intent.putExtra("DetectionStall", sensitivity);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sensitivity_setting_1:
            case R.id.sensitivity_setting_2:
            case R.id.sensitivity_setting_3:
            case R.id.sensitivity_setting_4:
            case R.id.sensitivity_setting_5:
            case R.id.sensitivity_setting_6:

                // Maps each button to its level; for example, button 4 sets sensitivity to 4, and
                // picking the stored level again disables save because isChanged turns false.
                if (v.getId() == R.id.sensitivity_setting_1) {
                    sensitivity = 1;
                } else if (v.getId() == R.id.sensitivity_setting_2) {
                    sensitivity = 2;
                } else if (v.getId() == R.id.sensitivity_setting_3) {
                    sensitivity = 3;
                } else if (v.getId() == R.id.sensitivity_setting_4) {
                    sensitivity = 4;
                } else if (v.getId() == R.id.sensitivity_setting_5) {
                    sensitivity = 5;
                } else if (v.getId() == R.id.sensitivity_setting_6) {
                    sensitivity = 6;
                }
                updateSelection(sensitivity);
                titleBar.setTitleEnabled(isChanged(), 2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps pending query or save results from touching the views of a destroyed
        // activity.
        if (queryCallback != null) {
            queryCallback.unsubscribe();
            queryCallback = null;
        }
        if (saveCallback != null) {
            saveCallback.unsubscribe();
            saveCallback =null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with unsaved changes asks for confirmation instead of leaving; the dialog's confirm
        // action finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isChanged()) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onTitleClick(int section) {
        switch (section) {

            // Section 0 is the back icon and behaves like the back key.
            case 0:
                if (isChanged()) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;

            case 2:

                // Refuses to save while no valid level has been loaded or chosen.
                if (sensitivity < 1 || sensitivity > 6) return;

                // saveCallback dismisses this dialog on every outcome it receives.
                showProgressDialog("", false);

                saveSensitivity(deviceSn, "" + channelNum, sensitivity);
                break;

            default:
                break;
        }
    }


    private boolean isChanged() {

        // True only after a click chose a level other than the stored one.
        return savedSensitivity != sensitivity;
    }

    private void showExitDialog() {

        showConfirmDialog(this, getResources().getString(R.string.common_cancel),
                getResources().getString(R.string.settings_device_share_sure_text),
                getResources().getString(R.string.common_is_abandon_change),
                new DialogUtils.CustomViewListener() {
                    @Override
                    public void onClick(DialogUtils dialog, int which) {
                        finish();
                    }
                }
        );
    }


}

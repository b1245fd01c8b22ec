/*
 * Lets the user pick one of four white-light brightness levels for a device and save it. The level
 * is cached per serial in AccountPrefs. When the cached level is below 1, the screen fetches the
 * device's 0-100 value through LightBrightnessPresenter on an IO thread and converts it to a
 * level. Tapping a button sets selectedLevel and enables save only while it differs from
 * currentLevel; saving converts the level back to a percent and, on success, caches it and closes.
 * Leaving with unsaved changes, by the title back button or the back key, first asks for
 * confirmation.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.setting.model.LightBrightnessPresenter;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.base.BaseResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LightBrightnessSettingActivity extends BaseActivity implements View.OnClickListener, CommonTitle.TitleClickListener {

    @BindView(id = R.id.light_brightness_setting_title)
    private CommonTitle title;

    @BindView(id = R.id.light_brightness_setting_area)
    private LinearLayout brightnessArea;

    @BindView(id = R.id.light_brightness_setting_exception)
    private TextView exceptionText;

    @BindView(id = R.id.light_brightness_setting_pb)
    private ProgressBar progressBar;

    @BindView(id = R.id.white_light_setting_1)
    private ImageButton lightButton1;

    @BindView(id = R.id.white_light_setting_2)
    private ImageButton lightButton2;

    @BindView(id = R.id.white_light_setting_3)
    private ImageButton lightButton3;

    @BindView(id = R.id.white_light_setting_4)
    private ImageButton lightButton4;

    @BindView(id = R.id.light_brightness_image)
    private ImageView brightnessImage;

    private String deviceSn;
    /**
     * Below 1 means no level is known yet, which also keeps isBrightnessChanged false.
     */
    private int currentLevel; //当前亮度
    private int selectedLevel; //选择的亮度
    private LightBrightnessPresenter presenter;

    /**
     * Handles the fetch: an error or a result other than 20000 shows the exception text, and
     * success caches the level and shows the buttons.
     */
    private Subscriber<BaseResponse<Integer>> getBrightnessSubscriber = new Subscriber<BaseResponse<Integer>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            progressBar.setVisibility(View.GONE);
            exceptionText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNext(BaseResponse<Integer> response) {
            progressBar.setVisibility(View.GONE );
            if(response.getResult() == 20000) {
                // the device reports 0-100, the screen shows four levels
                currentLevel = (int)(response.getData() / 100.0 * 4);
                // With the conversion above, 60 becomes 2.4 and truncates to 2, 100 becomes 4, and
                // anything under 25 becomes 0, which updateLightButtons ignores, leaving no button
                // selected.
                selectedLevel = currentLevel;
                // Caching means the next visit skips the fetch, since initLightViews queries the
                // device only when the cached level is below 1.
                AccountPrefs.setLightBrightness(deviceSn, currentLevel);
                exceptionText.setVisibility(View.GONE);
                brightnessArea.setVisibility(View.VISIBLE);
                updateLightButtons(currentLevel);
            } else {
                exceptionText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Save outcome: false or an error keeps the screen open with a failure toast, while true
     * caches selectedLevel and finishes.
     */
    private Subscriber<Boolean> saveBrightnessSubscriber  = new Subscriber<Boolean>() {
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
            dismissProgressDialog();
            if(!result) {
                showToast(getResources().getString(R.string.device_settings_wifi_config_save_failed));
            } else {
                AccountPrefs.setLightBrightness(deviceSn, selectedLevel);
                showToast(getResources().getString(R.string.device_settings_wifi_config_save_succeed));
                finish();
            }
        }
    };

    /**
     * Levels outside 1-4 leave the buttons and image untouched; otherwise exactly one button is
     * selected with the matching image, for example level 3 selects lightButton3 and the
     * three-step image.
     */
    private void updateLightButtons(int level) {
        if(level < 1 || level >4) {
            return;
        }

        lightButton1.setSelected(false);
        lightButton2.setSelected(false);
        lightButton3.setSelected(false);
        lightButton4.setSelected(false);

        if(level == 1) {
           lightButton1.setSelected(true);
            brightnessImage.setImageResource(R.drawable.device_body_brightness_one);
        } else if(level == 2) {
            lightButton2.setSelected(true);
            brightnessImage.setImageResource(R.drawable.device_body_brightness_two);
        } else if (level == 3){
            lightButton3.setSelected(true);
            brightnessImage.setImageResource(R.drawable.device_body_brightness_three);
        } else if(level == 4){
            lightButton4.setSelected(true);
            brightnessImage.setImageResource(R.drawable.device_body_brightness_four);
        }
    }

    private void initLightViews() {
        // A cached level below 1 means nothing is known, so the spinner shows and the device is
        // queried; otherwise the cached level is drawn at once.
        if(currentLevel < 1) {
            progressBar.setVisibility(View.VISIBLE);
            brightnessArea.setVisibility(View.GONE);
            loadBrightness();
        } else {
            progressBar.setVisibility(View.GONE);
            brightnessArea.setVisibility(View.VISIBLE);
            updateLightButtons(selectedLevel);
        }

        lightButton1.setOnClickListener(this);
        lightButton2.setOnClickListener(this);
        lightButton3.setOnClickListener(this);
        lightButton4.setOnClickListener(this);
    }

    private void initData() {
        deviceSn = getIntent().getStringExtra("devSN");
        // selectedLevel starts equal to currentLevel, so nothing counts as changed until a button
        // is tapped.
        currentLevel = AccountPrefs.getLightBrightness(deviceSn);
        selectedLevel = currentLevel;
        presenter = new LightBrightnessPresenter();
    }

    private void loadBrightness() {
        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // subscriber touches views.
        presenter.getBrightness(deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getBrightnessSubscriber);
    }

    private void saveBrightness() {
        // Level back to percent: 1→25, 2→50, 3→75, 4→100. These map back to the same levels when
        // read.
        // Each save gets its own subscriber that forwards to saveBrightnessSubscriber, so that one
        // stays usable for a save after a failed one.
        final Subscriber<Boolean> callback = saveBrightnessSubscriber;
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
        // Adding attempt to the shared subscriber means that unsubscribing it in onDestroy also
        // unsubscribes any save still in flight.
        callback.add(attempt);
        presenter.setBrightness(deviceSn, selectedLevel * 100 / 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attempt);
    }

    private boolean isBrightnessChanged() {
        // Example: cached 2 and tapped 3 gives true; cached 0, never loaded, gives false whatever
        // is tapped.
        return currentLevel >= 1 && currentLevel != selectedLevel;
    }

    private void showExitDialog() {
        showConfirmDialog(this, getResources().getString(R.string.common_cancel),
                getResources().getString(R.string.settings_device_share_sure_text),
                getResources().getString(R.string.common_is_abandon_change), new DialogUtils.CustomViewListener() {
                    @Override
                    public void onClick(DialogUtils dialogUtils, int buttonId) {
                        // The listener finishes the screen for whatever buttonId it is given.
                        finish();
                    }
                });
    }

    // 0: left title button, 2: right title button
    @Override
    public void onTitleClick(int direction) {
        switch (direction) {
            case 0:
                // Title back: leave at once when nothing changed, otherwise ask for confirmation.
                if(!isBrightnessChanged()) {
                    finish();
                } else {
                    showExitDialog();
                }
                break;
            case 2:
                if(selectedLevel < 1 && selectedLevel > 4) {
                    break;
                }

                // saveBrightnessSubscriber dismisses this dialog on either outcome.
                showProgressDialog("", false);
                saveBrightness();
                break;
            default:
                break;
        }
    }

    public void initTitle() {
        title.initView(R.drawable.common_title_back, R.drawable.common_icon_save_selector,
                R.string.device_settings_light_brightness_setting);
        // Save starts disabled, and onClick enables it only while the selection differs from the
        // known level.
        title.setTitleEnabled(false, 2);
        title.setOnTitleClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.white_light_setting_1:
            case R.id.white_light_setting_2:
            case R.id.white_light_setting_3:
            case R.id.white_light_setting_4:
                if(view.getId() == R.id.white_light_setting_1) {
                    selectedLevel = 1;
                } else if(view.getId() == R.id.white_light_setting_2) {
                    selectedLevel = 2;
                } else if(view.getId() == R.id.white_light_setting_3) {
                    selectedLevel = 3;
                } else if(view.getId() == R.id.white_light_setting_4) {
                    selectedLevel = 4;
                }

                updateLightButtons(selectedLevel);
                title.setTitleEnabled(isBrightnessChanged(), 2);
                break;
            default:break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the bound fields are first read afterwards
        // in initTitle and initLightViews.
        setContentView(R.layout.device_settings_light_brightness_setting);
        super.onCreate(savedInstanceState);

        initData();
        initTitle();
        initLightViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unsubscribing stops fetch and save callbacks from reaching the destroyed views, and
        // nulling marks both subscribers as released.
        if (getBrightnessSubscriber != null) {
            getBrightnessSubscriber.unsubscribe();
            getBrightnessSubscriber = null;
        }
        if (saveBrightnessSubscriber != null) {
            saveBrightnessSubscriber.unsubscribe();
            saveBrightnessSubscriber = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matches the title back button: with unsaved changes it shows the dialog and consumes the
        // key event.
        if(keyCode == KeyEvent.KEYCODE_BACK && isBrightnessChanged()) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

/*
 * Fills the weather, location and speech info panel above one live-preview window for a device.
 * bindDeviceInfo shows controls only for CE_TC5S devices, dims them when the device is offline or
 * shared, and shows any values already stored in UniDeviceInfo. When the window has no
 * "has_weather" flag and isNormal is true, it starts an asynchronous chain through the device
 * service: loadSpeechState, then loadRegion, then loadWeather. Each step writes its result back
 * into the same UniDeviceInfo, stores it on the LCVideoView window as the "deviceInfo" property
 * and updates the notice and temperature views. A reply is ignored once the host fragment has no
 * activity or is not added.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.WeatherInfo;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.fragment.MediaLivePreviewFragment;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.playmodule.ui.TextCanChangedMarqueeView;
import com.mm.android.playmodule.utils.DayNightHelper;

import java.util.ArrayList;

public class DeviceInfoPanel {
    private MediaLivePreviewFragment fragment;

    /**
     * Package-private views supplied by the constructor; the panel changes their text, alpha,
     * enabled state and visibility.
     */
    LinearLayout controlLayout;
    TextView speechIconView;
    TextView temperatureView;
    TextCanChangedMarqueeView noticeView;

    private LCVideoView videoView;
    /**
     * One pending holder per request kind; starting a request of a kind cancels and replaces the
     * previous holder of that kind.
     */
    private ImageTaskHolder regionCallback;
    private ImageTaskHolder weatherCallback;
    private ImageTaskHolder speechCallback;

    public DeviceInfoPanel(MediaLivePreviewFragment fragment, LCVideoView videoView, LinearLayout controlLayout, TextView speechIconView, TextView temperatureView, TextCanChangedMarqueeView noticeView) {
        this.fragment = fragment;
        this.videoView = videoView;
        this.controlLayout = controlLayout;
        this.speechIconView = speechIconView;
        this.temperatureView = temperatureView;
        this.noticeView = noticeView;
    }

    /**
     * Returns the text after the last "/", or a placeholder when empty; "P/C/A" gives "A", and
     * "P/C/" gives "C" because split drops trailing empty strings.
     */
    private String lastRegionSegment(String regionStr) {
        if (TextUtils.isEmpty(regionStr)) {
            return this.fragment.getString(PlayModuleResources.string.play_module_dev_location_null);
        } else if (regionStr.contains("/")) {
            String[] arr = regionStr.split("/");
            return arr[arr.length - 1];
        } else {
            return regionStr;
        }
    }

    /**
     * Joins the non-empty parts with "/"; with province "P", city "C" and an empty address, "P/C/"
     * is built and the trailing slash removed to give "P/C", while all-empty input gives "".
     */
    private String joinRegion(String province, String city, String address) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(province)) {
            sb.append(province).append("/");
        }
        if (!TextUtils.isEmpty(city)) {
            sb.append(city).append("/");
        }
        if (!TextUtils.isEmpty(address)) {
            sb.append(address);
        }
        String region = sb.toString();
        if (region.endsWith("/")) {
            region = region.substring(0, region.length() - 1);
        }
        return region;
    }

    /**
     * Checked first in every reply, because the replies use the fragment's strings and the views.
     */
    private boolean isHostAlive() {
        return (this.fragment != null && this.fragment.getActivity() != null && this.fragment.isAdded());
    }

    /**
     * Resets the weather notice and temperature to placeholders; callers set the second notice
     * themselves.
     */
    private void showNoInfo() {
        this.noticeView.setFirstNotice(this.noticeView.getResources().getString(PlayModuleResources.string.play_module_dev_weather_null));
        this.temperatureView.setText(PlayModuleResources.string.play_module_dev_temperature_null);
    }

    private void loadRegion(final int winId, final UniDeviceInfo deviceInfo) {
        // No request when the window has no camera or there is no device info.
        if (!this.videoView.isCameraExist(winId) || deviceInfo == null) {
            return;
        }

        if (this.regionCallback != null) {
            this.regionCallback.cancel();
            this.regionCallback = null;
        }

        this.regionCallback = new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message message) {
                if (!DeviceInfoPanel.this.isHostAlive()) {
                    return;
                }
                // Success needs exactly three entries in the order province, city, address; any
                // other size or a failed reply shows the placeholders.
                if (message.what == 1) {
                    ArrayList<String> result = (ArrayList<String>) message.obj;
                    if (result != null && result.size() == 3) {
                        String province = result.get(0);
                        String city = result.get(1);
                        String address = result.get(2);
                        String region = DeviceInfoPanel.this.joinRegion(province, city, address);
                        deviceInfo.setRegion(region);

                        if (DeviceInfoPanel.this.videoView != null) {
                            DeviceInfoPanel.this.videoView.putSerializableProperty(winId, "deviceInfo", deviceInfo);
                        }

                        noticeView.setSecondNotice(lastRegionSegment(deviceInfo.getRegion()));
                        // Weather is requested only after a region has been found, because
                        // loadWeather sends deviceInfo.getRegion().
                        loadWeather(winId, deviceInfo);
                        return;
                    }
                }
                showNoInfo();
                noticeView.setSecondNotice(DeviceInfoPanel.this.fragment.getString(PlayModuleResources.string.play_module_dev_location_null));
            }
        };
        AppEnvironment.getDeviceService().getDeviceRegion(deviceInfo.getUuid(), "", this.regionCallback);
    }

    private void loadWeather(final int winId, final UniDeviceInfo deviceInfo) {
        if (!this.videoView.isCameraExist(winId) || deviceInfo == null) {
            return;
        }

        if (this.weatherCallback != null) {
            this.weatherCallback.cancel();
            this.weatherCallback = null;
        }

        this.weatherCallback = new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message message) {
                if (!DeviceInfoPanel.this.isHostAlive()) {
                    return;
                }
                if (message.what == 1) {
                    // Copies day and night weather and temperature into the device info; the first
                    // notice shows the day or night value according to DayNightHelper.isDaytime.
                    WeatherInfo weatherInfo = (WeatherInfo) message.obj;
                    deviceInfo.setDayWeather(weatherInfo.getDayWeather());
                    deviceInfo.setNightWeather(weatherInfo.getNightWeather());
                    deviceInfo.setTemperature(weatherInfo.getTemperature());

                    noticeView.setFirstNotice(DayNightHelper.isDaytime() ? deviceInfo.getDayWeather() : deviceInfo.getNightWeather());
                    temperatureView.setText(deviceInfo.getTemperature());

                    if (DeviceInfoPanel.this.videoView != null) {
                        DeviceInfoPanel.this.videoView.putSerializableProperty(winId, "deviceInfo", deviceInfo);
                        // Marks the window as having weather, so later bindDeviceInfo calls reuse
                        // the stored values instead of starting the chain again.
                        DeviceInfoPanel.this.videoView.putBooleanProperty(winId, "has_weather", true);
                    }
                } else {
                    showNoInfo();
                    noticeView.setSecondNotice(DeviceInfoPanel.this.fragment.getString(PlayModuleResources.string.play_module_dev_location_null));
                }
            }
        };
        AppEnvironment.getDeviceService().getDeviceWeather(deviceInfo.getUuid(), deviceInfo.getRegion(), this.weatherCallback);
    }

    public void loadSpeechState(final int winId, final UniDeviceInfo deviceInfo) {
        if (!this.videoView.isCameraExist(winId) || deviceInfo == null) {
            return;
        }

        LogUtils.d("test", "getSpeechRecognition: ");

        if (this.speechCallback != null) {
            this.speechCallback.cancel();
            this.speechCallback = null;
        }

        this.speechCallback = new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message message) {
                if (!DeviceInfoPanel.this.isHostAlive()) {
                    return;
                }
                if (message.what == 1) {
                    // Maps 0 to Close and 1 to Open, and any other value stays Unknown; Close
                    // shows the speech-off notice, and any other state goes on to loadRegion.
                    Integer result = (Integer) message.obj;
                    UniDeviceInfo.SpeechState state = UniDeviceInfo.SpeechState.Unknown;
                    switch (result.intValue()) {
                        case 0:
                            state = UniDeviceInfo.SpeechState.Close;
                            break;
                        case 1:
                            state = UniDeviceInfo.SpeechState.Open;
                        default:
                            break;
                    }

                    deviceInfo.setSpeechState(state);

                    if (deviceInfo.getSpeechState() == UniDeviceInfo.SpeechState.Close) {
                        showNoInfo();
                        noticeView.setSecondNotice(fragment.getString(PlayModuleResources.string.play_module_dev_speech_interaction_false));
                    } else if (deviceInfo.getSpeechState() == UniDeviceInfo.SpeechState.Close) {
                        showNoInfo();
                        noticeView.setSecondNotice(DeviceInfoPanel.this.fragment.getString(PlayModuleResources.string.play_module_dev_location_null));
                    } else {
                        DeviceInfoPanel.this.loadRegion(winId, deviceInfo);
                    }

                } else {
                    // A failed request marks the state Unknown and shows the location placeholder.
                    deviceInfo.setSpeechState(UniDeviceInfo.SpeechState.Unknown);
                    showNoInfo();
                    noticeView.setSecondNotice(DeviceInfoPanel.this.fragment.getString(PlayModuleResources.string.play_module_dev_location_null));
                }
            }
        };
        AppEnvironment.getDeviceService().getSpeechRecognition(deviceInfo.getUuid(), "", this.speechCallback);
    }

    public void bindDeviceInfo(int winId, UniDeviceInfo deviceInfo, boolean isNormal) {
        if (deviceInfo == null || this.fragment == null) {
            return;
        }
        // Only CE_TC5S devices get the controls; every other type hides them and nothing is
        // loaded.
        if (deviceInfo.getType() != UniDeviceInfo.DeviceType.CE_TC5S) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
            // Offline: placeholders, a can't-get-location notice and a disabled control layout at
            // 0.3 alpha.
            if (deviceInfo.getState() != UniDeviceInfo.DeviceState.Online) {
                showNoInfo();
                this.noticeView.setSecondNotice(this.fragment.getString(PlayModuleResources.string.play_module_dev_location_can_not_get));
                controlLayout.setEnabled(false);
                controlLayout.setAlpha(0.3f);
            } else {
                controlLayout.setEnabled(true);
                controlLayout.setAlpha(1f);
                speechIconView.setEnabled(true);
                speechIconView.setAlpha(1f);

                // Shared devices still show their info but have the control layout and speech icon
                // disabled and dimmed.
                if (deviceInfo.isShareFrom()) {
                    controlLayout.setEnabled(false);
                    controlLayout.setAlpha(0.3f);

                    speechIconView.setEnabled(false);
                    speechIconView.setAlpha(0.3f);
                }

                // Stored values are shown at once; an Unknown state leaves the views as they were
                // until a load finishes.
                if (deviceInfo.getSpeechState() == UniDeviceInfo.SpeechState.Open) {
                    noticeView.setFirstNotice(DayNightHelper.isDaytime() ? deviceInfo.getDayWeather() : deviceInfo.getNightWeather());
                    noticeView.setSecondNotice(lastRegionSegment(deviceInfo.getRegion()));
                    temperatureView.setText(deviceInfo.getTemperature());
                } else if (deviceInfo.getSpeechState() == UniDeviceInfo.SpeechState.Close) {
                    showNoInfo();
                    noticeView.setSecondNotice(fragment.getString(PlayModuleResources.string.play_module_dev_speech_interaction_false));
                }

                // Starts the chain only when no weather is stored for this window and the caller
                // passes isNormal.
                if (!this.videoView.getBooleanProperty(winId, "has_weather")) {
                    if (isNormal) {
                        loadSpeechState(winId, deviceInfo);
                    }
                }
            }
        }
    }

    public void setControlsVisible(boolean isVisible) {
        // INVISIBLE keeps the views' space in the layout; the notices are refreshed only when the
        // controls are shown.
        speechIconView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        controlLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        if (isVisible) {
            noticeView.refreshNotices();
        }
    }
}

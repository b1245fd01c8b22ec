package com.mm.android.easy4ip.share;

/** The app's shared constants. */
public class AppConstant {

    /** Cover modes: the last live snapshot kept on the phone (automatic), a picture the user chose, one channel's. */
    public static final int COVER_MODE_AUTO = 0;
    public static final int COVER_MODE_LOCAL = COVER_MODE_AUTO;
    public static final int COVER_MODE_CUSTOM = 1;
    public static final int COVER_MODE_CHANNEL = 2;
    public static final int DEV_COVER_MODE_CHANNEL = COVER_MODE_CHANNEL;
    /** Channel.getCloudState() of a channel whose cloud storage is open. */
    public static final int CLOUD_STATE_ENABLED = 1;
    /** Posted on EventBus (CoverChangedEvent code) when a device got a new custom cover. */
    public static final String EVENT_DEVICE_COVER_CHANGED = "deviceCoverChanged";

    /** The permission a storage format needs (DeviceManager.checkPermission). */
    public static final String PERMISSION_FORMAT_TYPE = "Storage";
    public static final String PERMISSION_FORMAT_VALUE = "format";

    /** The days of a weekly plan, Monday first: the keys of a plan's day map and of TimeSlice periods. */
    public static final String[] WEEKDAY_KEYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /** The days' display names, in the order of WEEKDAY_KEYS. */
    public static final int[] WEEKDAY_NAME_IDS = {com.mm.android.qcw1000.R.string.common_monday,
            com.mm.android.qcw1000.R.string.common_tuesday, com.mm.android.qcw1000.R.string.common_wednesday,
            com.mm.android.qcw1000.R.string.common_thursday, com.mm.android.qcw1000.R.string.common_friday,
            com.mm.android.qcw1000.R.string.common_saturday, com.mm.android.qcw1000.R.string.common_sunday};

    /** Notice kinds of the system notice list (extra notifyMsgType). */
    public static final int NOTIFY_TYPE_SYSTEM = 0;
    public static final int NOTIFY_TYPE_ADVERTISEMENT = 1;
    /** Posted on EventBus when a message list's unread state changed. */
    public static final String REFRESH_MESSAGE_STATE = "refresh_message_state";

    /** The kinds of popup a settings screen opens. */
    public enum PopWindowType {
        DevCodePop,
        /** How to restart a device that did not come online. */
        DevRestartGuidePop,
        /** The play screen's popups. */
        PTZPop, DeviceListPop, SetShareTimePop, CloseSharePop, ShareChooseAppPop, ResetShareTimePop, CopyShareLinkPop
    }

    /** Play screen modes: live preview, the day's cloud list (TIMELINE), the SD-card timeline (CLOUD, also named PLAYBACK), stopped. */
    public static final int PLAY_MODE_PREVIEW = 0;
    public static final int PLAY_MODE_TIMELINE = 1;
    public static final int PLAY_MODE_CLOUD = 2;
    public static final int PLAY_MODE_PLAYBACK = PLAY_MODE_CLOUD;
    public static final int PLAY_MODE_STOP = 3;
    /** How long the landscape play controls stay shown, in ms. */
    public static final long HIDE_CONTROLS_DELAY = 5000;

    /** Types (codes) of the add-device DeviceRenameEvent: a device named, an accessory renamed. */
    public static final String EVENT_DEVICE_NAME = "event_device_name";
    public static final String EVENT_AP_RENAME = "event_ap_rename";
}

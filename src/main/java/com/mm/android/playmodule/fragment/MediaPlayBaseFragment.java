/*
 * Provides a shared base for a video-play screen that subclasses complete through abstract hooks.
 * onCreate and onCreateView call these hooks in a fixed order to build the data, menu, views,
 * video view and presenter, then set up the capture sound. A sensor-driven orientation listener
 * posts debounced messages to the fragment's handler, which rotates the activity through
 * setOrientation; forced switches from the UI share a pending-state field with that path. The
 * fragment also keeps the screen awake between onResume and onPause, shows reusable toasts and a
 * timed loading dialog, toggles recording on the selected window, re-runs SDK login after one
 * player error, and tears all of this down in onDestroyView and onDestroy.
 */
package com.mm.android.playmodule.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreno.lcsdk.LCSDK_Login;
import com.lorreno.videoview.Direction;
import com.lorreno.videoview.EventID;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PathRequest;
import com.lorreno.videoview.PlayerController;
import com.lorreno.videoview.PlayerSettings;
import com.lorreno.videoview.VideoViewListener;
import com.lorreno.videoview.ZoomType;
import com.lorreno.videoview.request.RecordRequest;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.base.BaseDialog;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.common.FragmentHelper;
import com.mm.android.mobilecommon.entity.ServerInfo;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.eventbus.event.MobileNetworkEvent;
import com.mm.android.mobilecommon.utils.CacheUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.SDCardUtils;
import com.mm.android.mobilecommon.utils.UriUtils;
import com.mm.android.mobilecommon.utils.ValidUtils;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.controller.VideoController;
import com.mm.android.playmodule.controller.base.MediaPlayView;
import com.mm.android.playmodule.handler.ActivityHandler;
import com.mm.android.playmodule.presenter.PresenterBase;
import com.mm.android.playmodule.utils.SoundHelper;
import com.mm.android.playmodule.utils.TimeRecorder;
import com.mm.android.playmodule.view.PlayLifecycleListener;
import com.mm.android.playmodule.view.PlaybackView;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.environment.LoginInfo;
import com.mm.android.playmodule.utils.FileNameUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to the video view, the title bar and the play presenter at once; most player callbacks
 * are empty here so a subclass overrides only the ones it needs.
 */
public abstract class MediaPlayBaseFragment extends BaseFragment implements VideoViewListener, CommonTitle.TitleClickListener, MediaPlayView, PlaybackView {
    private static final String WAKE_LOCK_TAG = "LorreNo.MediaPlayBaseFragment";
    public static final int ORIENTATION_UNSET = -1;
    public static final int MSG_ORIENTATION_CHANGE = 1;
    public static final int SENSOR_RATE_NORMAL = 3;
    public static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int MSG_DISMISS_DIALOG = 257;
    public static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;
    public static final int ORIENTATION_TEN = 10;
    /**
     * Root of the layout returned by createContentView, kept so getRootView can hand it to
     * subclasses.
     */
    private View rootView;
    protected LCVideoView videoView;
    private CommonTitle titleBar;
    protected SoundHelper screenshotHelper;
    /**
     * Held only between onResume and onPause; each resume creates and acquires a new lock, and
     * each pause releases it and sets the field to null.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * When true, setOrientation ignores both sensor and forced requests.
     */
    private boolean orientationLocked;
    /**
     * Created anew on every enable and set to null on stop, so each enable registers a fresh
     * sensor listener.
     */
    private OrientationEventListener orientationListener;
    protected VideoController presenter;
    protected FragmentHelper basePresenter;
    /**
     * Built in onCreate before super.onCreate; serves orientation messages, the delayed dialog
     * dismissal and subclass messages, and is emptied in onDestroy.
     */
    private Handler handler;
    protected boolean fullScreen;
    private PresenterBase playerMenu;
    protected Dialog loadingDialog;
    /**
     * One Toast reused for every message, so a new message replaces the text of the one on screen.
     */
    private Toast toast;
    /**
     * Set once by markStopRequested and never cleared in this class; after that,
     * enableOrientationListener and disableOrientationListener do nothing.
     */
    private boolean stopRequested = false;
    /**
     * Orientation of the last forced switch, or ORIENTATION_UNSET; the next sensor-driven
     * setOrientation reads it and resets it.
     */
    private int lastOrientation = ORIENTATION_UNSET;
    /**
     * Receivers of onAdded and onDestroy; cleared in onDestroy after they are notified.
     */
    private ArrayList<PlayLifecycleListener> listeners = new ArrayList<>();

    public MediaPlayBaseFragment() {
    }

    private boolean isStopRequested() {
        return this.stopRequested;
    }

    private void startOrientationListener() {
        // The listener holds the handler only through a weak reference, so a live sensor listener
        // does not keep the handler reachable.
        this.orientationListener = new MediaPlayBaseFragment.WeakOrientationListener(this.getActivity(), SENSOR_RATE_NORMAL, this.handler);
        // On a device without a usable sensor the listener is created but left disabled, so no
        // rotation messages are posted.
        if(this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
        } else {
            this.orientationListener.disable();
        }

    }

    private void stopOrientationListener() {
        // Safe to call twice: the null check lets onDestroyView stop a listener that
        // disableOrientationListener has already stopped.
        if(this.orientationListener != null) {
            this.orientationListener.disable();
            this.orientationListener = null;
        }

    }

    /**
     * Checks free space first and availability second, showing one failure toast for the first
     * check that fails; returns true only when both pass.
     */
    private boolean checkRecordStorage() {
        boolean canRecord = false;
        if(!SDCardUtils.hasEnoughSpace()) {
            this.showToastWithIcon(this.getString(PlayModuleResources.string.play_module_media_play_record_sdcard_full), PlayModuleResources.drawable.play_module_toast_failed_icon);
        } else if(!SDCardUtils.isAvailable()) {
            this.showToastWithIcon(this.getString(PlayModuleResources.string.play_module_media_play_record_no_sdcard), PlayModuleResources.drawable.play_module_toast_failed_icon);
        } else {
            canRecord = true;
        }

        return canRecord;
    }

    protected PresenterBase getPlayerMenu() {
        return this.playerMenu;
    }

    @Override
    public void onPlayerCleared(int winId) {
    }

    public LCVideoView getVideoView() {
        return this.videoView;
    }

    @Override
    public void onPlayStateChanged(int winId) {
    }

    protected VideoController getPresenter() {
        return this.presenter;
    }

    @Override
    public void onPlayStateRetry(int winId) {
    }

    public CommonTitle getTitleBar() {
        return this.titleBar;
    }

    @Override
    public void onWindowLayoutChanged(int winId) {
    }

    public SoundHelper getScreenshotHelper() {
        return this.screenshotHelper;
    }

    @Override
    public void onRecordingChanged(int winId) {
    }

    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public void onStreamChanged(int winId) {
    }

    /**
     * Shows the plain loading dialog with no background change and schedules its dismissal after
     * 500 ms.
     */
    protected void dismissDialogDelayed() {
        this.showFadeDialog(false, 0.0F, 0, 500L);
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this.getActivity();
    }

    public void switchToLandscape() {
        // Configuration orientation 1 is portrait, so the switch is forced only from portrait;
        // force true records it in lastOrientation so the next sensor reading can be absorbed.
        if(this.getResources().getConfiguration().orientation == 1) {
            this.setOrientation(0, true);
        }

    }

    public void switchToPortrait() {
        // Configuration orientation 2 is landscape; requests portrait (1) only when the screen is
        // currently in landscape.
        if(this.getResources().getConfiguration().orientation == 2) {
            this.setOrientation(1, true);
        }

    }

    @Override
    public void onPlayError(int winId) {
        // Forwards the window id to showToast, which BaseFragment presumably treats as a string
        // resource id.
        this.showToast(winId);
    }

    public void showErrorCode(int errorCode) {
        // Codes 4 and 5 get fixed device-not-found strings; any other code is turned into text by
        // ErrorMessageUtils with the activity as context.
        if(errorCode == 4) {
            this.showToast(PlayModuleResources.string.mobile_common_bec_device_not_found);
        } else if(errorCode == 5) {
            this.showToast(PlayModuleResources.string.mobile_common_bec_common_device_not_found);
        } else {
            this.showToastMessage(ErrorMessageUtils.getErrorMessage(errorCode, this.getActivity()));
        }

    }

    public boolean getOrientationLocked() {
        return this.orientationLocked;
    }

    public void setOrientationLocked(boolean orientationLocked) {
        this.orientationLocked = orientationLocked;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract VideoController createPresenter(LCVideoView videoView);

    protected abstract CommonTitle findTitle(View rootView);

    protected abstract LCVideoView findVideoView(View rootView);

    protected abstract void initViews(View rootView);

    protected abstract PresenterBase createPlayerMenu();

    @Override
    public void onPlayerStart() {
    }

    protected abstract void initData();

    @Override
    public boolean isActivityAlive() {
        // Requires both a host activity and the attached state; setOrientation and the orientation
        // toggles use it to avoid touching a detached fragment.
        return this.getActivity() != null && this.isAdded();
    }

    @Override
    public void enableOrientationListener() {
        // Does nothing once markStopRequested has been called, so a stopping screen does not start
        // sensor rotation again.
        if(this.isActivityAlive() && !this.isStopRequested()) {
            this.startOrientationListener();
        }

    }

    @Override
    public void disableOrientationListener() {
        if(this.isActivityAlive() && !this.isStopRequested()) {
            this.stopOrientationListener();
        }

    }

    @Override
    public void markStopRequested() {
        this.stopRequested = true;
    }

    @Override
    public void onPlayerStop() {
    }

    @Override
    public void onPageChanged(int winId) {
        // Only window 0 closes the activity, and a fast repeated click is ignored so one gesture
        // cannot finish it twice.
        if(!ViewUtils.isFastClick() && winId == 0) {
            this.getActivity().finish();
        }

    }

    @Override
    public void onWindowPanned(int winId, float delta, float velocity) {
    }

    @Override
    public void onWindowLoaded(int winId) {
    }

    @Override
    public void onWindowDragged(int winId, float delta) {
    }

    @Override
    public void onWindowDragging(int winId, float delta) {
    }

    @Override
    public void onWindowScaled(int winId, float scale, float total) {
    }

    @Override
    public void onPageSwitched(int winId, int pageCount, int targetPageCount, PageChange pageChange) {
    }

    @Override
    public void onPageSwitchEnd(int winId, int index, int totalIndex, PageChange pageChange) {
    }

    @Override
    public void onSoundToggled(int winId, boolean hasSound) {
    }

    @Override
    public void onTalkToggled(int winId, boolean enabled) {
    }

    @Override
    public void onWindowMoved(int winId, float x, float y) {
    }

    @Override
    public void onWindowZoomed(int winId, float x, float y) {
    }

    @Override
    public void onTimeChanged(int winId, long time) {
    }

    @Override
    public void onProgressChanged(int winId, long currentProgress, long totalProgress) {
    }

    @Override
    public void onZoomTypeChanged(int winId, ZoomType currentZoomType) {
    }

    @Override
    public void onPropertyChanged(int winId, String key, int defaultVal) {
    }

    @Override
    public void onChannelChanged(int winId) {
    }

    @Override
    public void onWindowSelected(int winId) {
    }

    @Override
    public void onWindowIndexChanged(int winId, int curIndex, int destIndex) {
    }

    protected abstract void onHandleMessage(Message msg);

    protected abstract void initVideoView(LCVideoView videoView);

    @Override
    public void onPlayerEvent(EventID eventID, int winId, int status, Object var) {
        // Handles only one error status of the player error callback; var must then be a String,
        // since it is cast without a type check.
        if(eventID == EventID.PLAYER_ERROR_CALL_BACK && status == 99) {
            // A valid string is cached; otherwise the "-2" value triggers a full SDK re-login on a
            // background task.
            if(ValidUtils.isValid((String)var)) {
                CacheUtils.save(AppEnvironment.getAppProvider().getContext(), (String)var);
            } else if(TextUtils.equals((String)var, "-2")) {
                // Re-initialise the SDK login with the current server list and account
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String primaryIp = "";
                        int primaryPort = 0;
                        String primaryP2pKey = "";
                        String secondaryIp = "";
                        int secondaryPort = 0;
                        // Server list and login info come from the app environment; the session is
                        // updated with the user id before the servers are read.
                        List<ServerInfo> serverList = AppEnvironment.getServerProvider().getServerList();
                        LoginInfo loginInfo = AppEnvironment.loginInfo();
                        PlayerSettings.session.update(loginInfo.getUserId());
                        // Walks every server and copies the address fields into the primary or
                        // secondary slot by type; with a null list both slots keep their empty and
                        // zero defaults.
                        if(serverList != null) {
                            Iterator<ServerInfo> iterator = serverList.iterator();

                            while(iterator.hasNext()) {
                                ServerInfo server = iterator.next();
                                if(server.getType().equals("")) {
                                    primaryIp = server.getIp();
                                    primaryPort = server.getPort();
                                    primaryP2pKey = server.getP2pKey();
                                } else if(server.getType().equals("")) {
                                    secondaryIp = server.getIp();
                                    secondaryPort = server.getPort();
                                }
                            }
                        }

                        String account = new String(loginInfo.getAccount());
                        // For app type 0, a "token/" account has its prefix swapped for a fixed
                        // path prefix, and login uses account and password with the final flag
                        // false; otherwise the account is empty, the primary P2P key is passed as
                        // the password and the flag is true.
                        if(AppEnvironment.getAppConfig().getAppType() == 0) {
                            if(account.startsWith("token/")) {
                                account = "LeChange\\Base\\phone\\lcbaseapp\\" + account.replace("token/", "");
                            }

                            LCSDK_Login.getInstance().init(primaryIp, primaryPort, secondaryIp, secondaryPort, account, loginInfo.getPassword(), false);
                        } else {
                            LCSDK_Login.getInstance().init(primaryIp, primaryPort, secondaryIp, secondaryPort, "", primaryP2pKey, true);
                        }

                        // Runs after either login branch so the player account always gets the
                        // client id with the raw account and password, not the rewritten account.
                        PlayerSettings.account.init(AppEnvironment.getAppProvider().getClientId(), loginInfo.getAccount(), loginInfo.getPassword());
                    }
                });
            }
        }

    }

    protected void initTitleListener(CommonTitle commonTitle) {
        // Routes title bar clicks to this fragment's TitleClickListener methods.
        commonTitle.setOnTitleClickListener(this);
    }

    public void addListener(PlayLifecycleListener listener) {
        // After adding, onAdded runs on every registered listener, not only the new one, so
        // earlier listeners are notified again on each add.
        this.listeners.add(listener);
        if(this.listeners != null) {
            Iterator<PlayLifecycleListener> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                PlayLifecycleListener item = iterator.next();
                if(item != null) {
                    item.onAdded();
                }
            }
        }

    }

    protected abstract void onNetworkDisconnected(String netName);

    protected abstract void onNetworkConnected(String netName, String netType);

    @Override
    protected void showToastWithIcon(String msg, int iconRes) {
        // Skipped when the fragment is detached or the activity is finishing, so no toast is built
        // on a dying context.
        if(this.getActivity() != null && !this.getActivity().isFinishing()) {
            // The first call creates the toast; later calls reuse it and reset the text and
            // duration.
            if(this.toast == null) {
                this.toast = Toast.makeText(this.getActivity(), msg, 0);
            } else {
                this.toast.setText(msg);
                this.toast.setDuration(0);
            }

            this.toast.setGravity(17, 0, 0);
            if(this.toast.getView() == null) {
                // A platform text toast without a view of its own (newer Android) is shown plain
                this.toast.show();
                return;
            }
            // Restyles the platform message view into a rounded, padded box with white text whose
            // size is set in scaled units.
            TextView messageView = (TextView)this.toast.getView().findViewById(android.R.id.message);
            messageView.setGravity(17);
            messageView.setTextColor(-1);
            messageView.setTextSize(2, 17.0F);
            messageView.setLineSpacing(0.0F, 1.2F);
            messageView.setBackgroundResource(0);
            int paddingHorizontal = (int)this.getResources().getDimension(PlayModuleResources.dimen.mobile_common_dp_10);
            int paddingVertical = (int)this.getResources().getDimension(PlayModuleResources.dimen.mobile_common_dp_10);
            ViewGroup toastView = (ViewGroup)this.toast.getView();
            toastView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            toastView.setBackgroundResource(PlayModuleResources.drawable.mobile_common_shape_round_bg);
            // A positive iconRes adds an icon; if the first child is not already an ImageView, one
            // is inserted at index 0, so a reused toast does not gain a second icon.
            if(iconRes > 0) {
                View iconView = toastView.getChildAt(0);
                if(iconView == null || !(iconView instanceof ImageView)) {
                    iconView = new ImageView(this.getActivity());
                    toastView.addView(iconView, 0);
                }

                ((ImageView)iconView).setImageResource(iconRes);
            }

            this.toast.show();
        }
    }

    @Override
    public PlayerController getPlayController() {
        // The VideoController from createPresenter doubles as the player controller, so this
        // returns null until onCreateView has run.
        return this.getPresenter();
    }

    @Override
    public boolean isEventConsumed() {
        // Always false, so this fragment never reports a player event as consumed.
        return false;
    }

    @Override
    public void onSnapshotChanged(int winId) {
    }

    @Override
    public void onRecordStateChanged(int winId) {
    }

    @Override
    public boolean onWindowAvailable(int winId) {
        return false;
    }

    @Override
    public void onWindowDragEnded(int winId) {
    }

    @Override
    public void onSwapChanged(int winId) {
    }

    @Override
    public void onTalkChanged(int winId) {
    }

    @Override
    public void onPlayerStateChanged(int winId) {
    }

    @Override
    public void onPlaybackChanged(int winId) {
    }

    @Override
    public void onSoundChanged(int winId) {
    }

    @Override
    public void onRecordCountChanged(int winId) {
    }

    @Override
    public void onTalkStateChanged(int winId) {
    }

    @Override
    public void onPtzStateChanged(int winId) {
    }

    @Override
    public void onSoundStateChanged(int winId) {
    }

    @Override
    public void onTalkEnabled(int winId) {
    }

    @Override
    public void onSpeedChanged(int winId, int speed) {
    }

    @Override
    public void onWindowSwapped(int winId, int targetWinId) {
    }

    @Override
    public void onRecordStopped(int winId) {
    }

    @Override
    public boolean onSwapRequested(int winId, int zOrder) {
        return false;
    }

    @Override
    public void onWindowDirection(int winId, Direction direction) {
    }

    @Override
    public void onWindowDirectionChanged(int winId, Direction direction) {
    }

    @Override
    public void onWindowDirectionEnd(int winId, Direction direction) {
    }

    @Override
    public boolean onDirectionChanged(int winId, Direction direction) {
        return false;
    }

    @Override
    public boolean onDirectionStart(int winId, Direction direction) {
        return false;
    }

    @Override
    public boolean onDirectionEnd(int winId, Direction direction) {
        return false;
    }

    @Override
    public void onWindowStateChanged(int winId) {
    }

    @Override
    public void onWindowStopped(int winId) {
    }

    @Override
    public void onP2pChanged(int winId) {
    }

    @Override
    public void onWindowClicked(int winId) {
    }

    @Override
    public void onWindowDoubleClicked(int winId) {
    }

    @Override
    public void onWindowLongPressed(int winId) {
    }

    @Override
    public void onWindowReleased(int winId) {
    }

    @Override
    public void onStreamStarted(int winId) {
    }

    @Override
    @SuppressLint({"HandlerLeak"})
    public void onCreate(Bundle savedInstanceState) {
        // Handles its own two message types and then always passes the message to onHandleMessage,
        // so subclasses also see orientation and dismiss messages.
        this.handler = new ActivityHandler(this.getActivity()) {
            @Override
            public void handleActivityMessage(Message msg) {
                switch(msg.what) {
                    case MSG_ORIENTATION_CHANGE:
                        // Sensor-driven requests use force false so they go through the
                        // pending-state check in setOrientation.
                        MediaPlayBaseFragment.this.setOrientation(msg.arg1, false);
                        break;
                    case MSG_DISMISS_DIALOG:
                        if(MediaPlayBaseFragment.this.loadingDialog != null) {
                            MediaPlayBaseFragment.this.loadingDialog.dismiss();
                        }
                }

                MediaPlayBaseFragment.this.onHandleMessage(msg);
            }
        };
        // The handler exists before super.onCreate runs, so messages can be posted from that point
        // on.
        super.onCreate(savedInstanceState);
        this.basePresenter = new FragmentHelper(this);
        // initData runs before createPlayerMenu, so the menu can use data the subclass has loaded;
        // views do not exist yet.
        this.initData();
        this.playerMenu = this.createPlayerMenu();
        this.bindPresenter(this.playerMenu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the presenter needs the video view from findVideoView, and
        // initVideoView and initViews run only after the presenter exists.
        View rootView = this.createContentView(inflater, container, savedInstanceState);
        this.rootView = rootView;
        this.titleBar = this.findTitle(rootView);
        this.initTitleListener(this.titleBar);
        this.videoView = this.findVideoView(rootView);
        this.presenter = this.createPresenter(this.videoView);
        this.initVideoView(this.videoView);
        this.initViews(rootView);
        this.screenshotHelper = new SoundHelper(this.getActivity());
        // Loads the capture sound into slot 0 of the sound helper, ready for screenshots;
        // onDestroy releases it.
        this.screenshotHelper.load(0, PlayModuleResources.raw.play_module_capture);
        this.setStatusBarEnabled(false);
        return rootView;
    }

    protected void setOrientation(int orientation, boolean force) {
        // Ignored while the fragment is detached, before the video view exists, or while
        // orientation is locked; in those cases lastOrientation is left unchanged too.
        if(this.isActivityAlive() && this.videoView != null && !this.orientationLocked) {
            if(!force) {
                // A sensor change right after a forced switch only clears the pending state
                if(this.lastOrientation == 0) {
                    this.lastOrientation = ORIENTATION_UNSET;
                } else if(this.lastOrientation == 1) {
                    // After a forced portrait (1), a sensor reading of 0 or 1 is dropped once. For
                    // example, switchToPortrait sets lastOrientation to 1; a tilt read as 0 then
                    // only resets it to ORIENTATION_UNSET, and the next distinct reading rotates.
                    if(orientation == 0) {
                        this.lastOrientation = ORIENTATION_UNSET;
                        return;
                    }

                    if(orientation == 1) {
                        this.lastOrientation = ORIENTATION_UNSET;
                        return;
                    }

                    // Reverse landscape (8) or reverse portrait (9) after a forced portrait clears
                    // the state and is applied.
                    this.lastOrientation = ORIENTATION_UNSET;
                }
            } else {
                this.lastOrientation = orientation;
            }

            // Exceptions from setRequestedOrientation are swallowed, so a rejected request leaves
            // the current orientation as it is.
            try {
                this.getActivity().setRequestedOrientation(orientation);
            } catch (Exception ignored) {
            }
        }

    }

    @Override
    public void onDestroy() {
        Iterator<PlayLifecycleListener> iterator;
        PlayLifecycleListener item;
        // Listeners receive onDestroy before the dialog, sound helper and handler are released.
        if(this.listeners != null) {
            iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                item = iterator.next();
                if(item != null) {
                    item.onDestroy();
                }
            }
        }

        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

        // screenshotHelper is created only in onCreateView, so this assumes the view was created
        // at least once.
        this.screenshotHelper.release();
        // Removing every callback and message stops pending orientation changes and dialog
        // dismissals from running after destruction.
        this.handler.removeCallbacksAndMessages(null);
        this.listeners.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        TimeRecorder.record("fragment_on_destroy_view_begin_time");
        // Assumes the host is a BaseActivity; only dialogs that are visible are dismissed, with
        // state loss allowed so this works during teardown.
        List dialogs = ((BaseActivity)this.getActivity()).getDialogs();
        if(dialogs != null) {
            Iterator iterator = dialogs.iterator();

            while(iterator.hasNext()) {
                BaseDialog dialog = (BaseDialog)iterator.next();
                if(dialog.isVisible()) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        }

        // The sensor listener stops before the video view is released, so no rotation request
        // follows the release.
        this.stopOrientationListener();
        this.videoView.release();
        super.onDestroyView();
        TimeRecorder.record("fragment_on_destroy_view_end_time");
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onNetWorkChangeEvent(MobileNetworkEvent event) {
        // Runs on the main thread by EventBus; the event is handled if the fragment is attached or
        // visible.
        if(this.isActivityAlive() || this.isVisible()) {
            if(event.isConnected) {
                // On a Wi-Fi connect, the stored Wi-Fi state is refreshed before the subclass is
                // told about the connection.
                if(TextUtils.equals(event.netType, "WIFI")) {
                    NetworkUtils.updateWifiState(this.getActivity());
                }

                this.onNetworkConnected(event.netName, event.netType);
            } else {
                this.onNetworkDisconnected(event.netName);
            }
        }

    }

    @Override
    public void onPause() {
        // Releases the lock taken in onResume so the screen can sleep while the fragment is
        // paused.
        if(this.wakeLock != null) {
            this.wakeLock.release();
            this.wakeLock = null;
        }

        super.onPause();
        // The simple class name is used, so each subclass reports its own page to the statistics
        // provider.
        AppEnvironment.getStatistics().onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        // The "power" service name is the PowerManager service; the lock flags are passed as a
        // single literal value.
        PowerManager pm = (PowerManager)this.getActivity().getSystemService("power");
        this.wakeLock = pm.newWakeLock(536870922, WAKE_LOCK_TAG);
        this.wakeLock.acquire();
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name.
        AppEnvironment.getStatistics().onPageStart(this.getClass().getSimpleName());
    }

    public View getRootView() {
        return this.rootView;
    }

    protected void startRecord(String key) {
        // Acts as a toggle on the selected window: it starts recording if idle and stops it if
        // recording.
        int curWindowID = this.videoView.getSelectedWinID();
        // Paths are built from the key, "R" and the current time on every call, even when the call
        // only stops recording.
        String[] fileName = FileNameUtils.createRecordPaths(key, "R", System.currentTimeMillis());
        if(!this.videoView.isRecording(curWindowID)) {
            if(this.checkRecordStorage()) {
                // Index 0 is the recording path and index 1 goes with it in the request; index 0
                // is also stored as a window property so later code can find the file.
                this.videoView.sendRequest(curWindowID, new RecordRequest(fileName[0], fileName[1], 1));
                this.videoView.putSerializableProperty(curWindowID, "lc.player.property.PLAYER_RECORD_PATH", fileName[0]);
            }
        } else {
            this.videoView.stopRecord(curWindowID);
        }

    }

    protected void startPlayback(String path) {
        // Uses the same storage checks as recording before asking the selected window to play the
        // file path.
        if(this.checkRecordStorage()) {
            String uri = FileNameUtils.getFilePath(path);
            this.videoView.sendRequest(this.videoView.getSelectedWinID(), new PathRequest(uri));
        }

    }

    protected String[] renameRecordFile(long startRecordTime, String fileName) {
        // Duration is whole seconds, rounded down: a recording started 12,700 ms ago gives 12.
        int recordTime = (int)((System.currentTimeMillis() - startRecordTime) / 1000L);
        LogUtils.debug("recordTime", "renameRecordFile: " + recordTime);
        String rename = FileNameUtils.appendDuration(fileName, recordTime);
        String sourceSnapshot = fileName;
        String targetSnapshot = rename.replace("", ".jpg");
        // Returns the renamed video name and the snapshot name derived from it, even when fileName
        // is null and no file is renamed.
        String[] result = new String[]{rename, targetSnapshot};
        if(fileName != null) {
            // Both the snapshot and the video are renamed to the duration-tagged names only when
            // there is a source name.
            UriUtils.renameFile(sourceSnapshot.replace("", ".jpg"), targetSnapshot);
            UriUtils.renameFile(sourceSnapshot, rename);
        }

        return result;
    }

    protected void showFadeDialog(boolean needChangeBg, float alpha, int resId, long delayTime) {
        // Only one loading dialog exists at a time; a showing one is dismissed before the new one
        // is built.
        if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

        // Fullscreen mode picks the fullscreen dialog style; otherwise a no-title style is used.
        if(this.fullScreen) {
            this.loadingDialog = new Dialog(this.getActivity(), PlayModuleResources.style.mobile_common_Dialog_Fullscreen);
        } else {
            this.loadingDialog = new Dialog(this.getActivity(), PlayModuleResources.style.mobile_common_Dialog_No_Title);
        }

        View loadingView = ((LayoutInflater)this.getActivity().getSystemService("layout_inflater")).inflate(PlayModuleResources.layout.play_module_dialog_layout, (ViewGroup)null, false);
        // With needChangeBg, resId is read as a color resource and alpha is applied to the whole
        // content view.
        if(needChangeBg) {
            loadingView.setBackgroundColor(this.getResources().getColor(resId));
            loadingView.setAlpha(alpha);
        }

        this.loadingDialog.setContentView(loadingView);
        Window window = this.loadingDialog.getWindow();
        window.setWindowAnimations(PlayModuleResources.style.mobile_common_shade_alpha);
        this.loadingDialog.show();
        // The handler dismisses whatever dialog loadingDialog refers to when the message arrives;
        // with delayTime 0 it is dismissed on the next handler pass.
        this.handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, delayTime);
    }

    /**
     * Static and holding the handler weakly, so the sensor listener keeps neither the fragment nor
     * its handler alive.
     */
    static class WeakOrientationListener extends OrientationEventListener {
        private WeakReference<Handler> handlerRef;
        /**
         * Last orientation posted; the same orientation is never posted twice in a row.
         */
        private int lastDetected = -1;

        public WeakOrientationListener(Context context, int rate, Handler handler) {
            super(context, rate);
            this.handlerRef = new WeakReference<>(handler);
        }

        // Maps a sensor angle to a screen orientation, or -1 when it is between the snap ranges
        private int resolveOrientation(int orientation) {
            // Returns screen orientation constants: 1 for portrait, 0 for landscape, 8 and 9 for
            // the reverse forms.
            byte result = -1;
            // An angle of -1 means the sensor gave no reading, and the result stays -1.
            if(orientation != -1) {
                // Angles below 10 or above 350 snap to portrait. Within 10 to 350, only narrow
                // bands count: 81 to 99 gives 8, 171 to 189 gives 9 and 261 to 279 gives 0, so 45
                // gives -1 and is ignored.
                if(orientation >= 10 && orientation <= 350) {
                    if(orientation < 100 && orientation > 80) {
                        result = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    } else if(orientation < 190 && orientation > 170) {
                        result = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else if(orientation < 280 && orientation > 260) {
                        result = 0;
                    }
                } else {
                    result = SCREEN_ORIENTATION_PORTRAIT;
                }
            }

            return result;
        }

        @Override
        public void onOrientationChanged(int rotation) {
            int current = this.resolveOrientation(rotation);
            // Angles between bands return -1 and are skipped, so small wobbles near a band edge do
            // not reset lastDetected.
            if(current != -1 && this.lastDetected != current) {
                Handler handler = this.handlerRef.get();
                if(handler != null) {
                    // Each new reading cancels the pending one and waits 200 ms, so a quick turn
                    // past several bands results in only the final orientation being applied.
                    handler.removeMessages(MSG_ORIENTATION_CHANGE);
                    Message message = handler.obtainMessage(MSG_ORIENTATION_CHANGE);
                    message.arg1 = current;
                    handler.sendMessageDelayed(message, 200L);
                    // Updated only when the handler is still reachable, so a reading lost to a
                    // collected handler is not treated as sent.
                    this.lastDetected = current;
                }
            }

        }
    }
}

/*
 * Hosts one video cell: an LCSDK play window with an "add camera" icon layered above it, turning
 * touch gestures into cell events and SDK player callbacks into player state changes. Gesture
 * hooks check whether EPTZ or PTZ is on, then either drive the play window directly or send a
 * CellMessage upward through sendEvent. SDK callbacks are posted to a Handler, so their work runs
 * on the looper of the thread that built the view. There they update properties of the attached
 * CellPlayer and emit PlayerStateEvent or CellEvent objects. That player's property map is the
 * shared state: the play state, zoom scale, pan offsets and EPTZ flag written here are read back
 * by later gestures and by the next onPlayBegan. Most methods log and bail out when no player or
 * play window is present.
 */
package com.lorreno.videoview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorreno.lcsdk.LCSDK_PlayListener;
import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.videoview.command.PlayCommandHandler;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class LCCellWindow extends AbstractCellWindow implements
        LCSDK_PlayListener {
    /**
     * Log tag for the SDK callback traces, while LOG_TAG carries the guard and gesture messages.
     */
    private static final String PLAYER_RESULT_TAG = "lcsdk.playerResult";
    private static final String LOG_TAG = "apptest.LCCellWindow";
    /**
     * Created lazily on the first data, file-time or play-time callback and then reused by
     * obtainEvent for every later one.
     */
    CellEvent cellEvent;
    private LCSDK_PlayWindow playWindow;
    /**
     * Shown over the play window only after setPlayer(null). A tap in its central hit box raises
     * ADD_CAMERA.
     */
    private final ImageView openView;
    /**
     * Written by adjustIconSize from the cell height, and read by setPlayer(null) to pick the
     * small or the large icon.
     */
    private boolean minimized = false; // see in 'onSizeChanged()' method
    /**
     * the center circle TouchEvent radius
     */
    private float hitRadius = 60;

    /**
     * The play window is added first and the icon second, so the icon is drawn above the video.
     * The icon starts GONE until a player is detached.
     */
    public LCCellWindow(Context context) {
        super(context);
        playWindow = new LCSDK_PlayWindow(context);
        playWindow.setListener(this);
        addView(playWindow);

        openView = new ImageView(context);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        openView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        p.gravity = Gravity.CENTER;

        openView.setLayoutParams(p);
        addView(openView);

        openView.setImageResource(ResourceIds.DrawableIds.small_add);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Catching
        // it lets construction finish with the view's default background.
        try {
            openView.setBackgroundColor(Color.parseColor(ColorConstants.BACKGROUND_COLOR));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        openView.setVisibility(View.GONE);
    }

    private boolean isPlayingOrPaused() {
        // A null play state (no player attached) matches neither value, so every gesture path that
        // needs this check stays inactive.
        return getPlayState() == PlayState.PLAYING
                || getPlayState() == PlayState.PAUSE;
    }

    // reuses one event object for the frequent player callbacks
    private CellEvent obtainEvent(EventID event) {
        // Every call returns the same object with its IDs overwritten, so a receiver that keeps
        // the reference sees later callbacks' values. Fields the caller does not set, such as the
        // data length or times, keep whatever an earlier callback stored. Only the posted
        // runnables call this, and they run one after another on the handler's looper.
        if (cellEvent == null) {
            cellEvent = new CellEvent(event, getPlayer().getPlayerID(), getWinID());
        } else {
            cellEvent.setEventID(event);
            cellEvent.setPlayerID(getPlayer().getPlayerID());
            cellEvent.setWinID(getWinID());
        }
        return cellEvent;
    }

    private void adjustIconSize(int curViewHeight) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int minus = 50;
        // Example: on a 1080x1920 screen the threshold is 1080 / 2 - 50 = 490 px. A 400 px tall
        // cell is minimized and gets the small icon, while a 600 px cell gets the large one. The
        // integer division happens before the subtraction.
        minimized = curViewHeight < (Math.min(dm.heightPixels, dm.widthPixels)
                / 2 - minus);
        if (minimized) {
            showSmallIcon();
        } else {
            showVideoIcon();
        }
    }

    private boolean isInsideIcon(float v, float x, float y) {
        // Example: with hitRadius 60 and density 2.0, dp2px gives 120, so rr is 60. In a 400x300
        // cell a tap hits when x is 140..260 and y is 90..210, edges included. The half width and
        // half height use integer division.
        int rr = dp2px(v) / 2;
        return x >= (getWidth() / 2 - rr) && x <= (getWidth() / 2 + rr)
                && y >= (getHeight() / 2 - rr) && y <= (getHeight() / 2 + rr);
    }

    private int dp2px(float v) {
        int rv = 0;
        // Without resources or display metrics a density of 1.5 is assumed, so 60 dp becomes 90
        // px.
        if (ObjectUtils.isNull(getResources())
                || ObjectUtils.isNull(getResources().getDisplayMetrics())) {
            Logger2.log(LOG_TAG,
                    "dp2px: default value scale = 1.5f");
            rv = (int) (1.5f * v + 0.5f);
        } else {
            // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
            // example, 60 dp at density 2.75 gives 165.5, which becomes 165.
            rv = (int) (getResources().getDisplayMetrics().density * v + 0.5f);
        }
        return rv;
    }

    private boolean processTranslate(float dx, float dy) {
        if (ObjectUtils.isNull(playWindow)) {
            Logger2.log(LOG_TAG,
                    "processTranslate returned: mPlayWindow == null");
            return false;
        }
        float curScale = playWindow.getScale();
        // Panning is allowed only while zoomed in. A scale within 0.0001 of 1 or below it returns
        // before the play window is touched; for example, scale 1.00005 gives 0.00005 and stops
        // here.
        if (curScale - 1 < 0.0001) {
            Logger2.log(LOG_TAG,
                    "processTranslate returned: scale-1.0f<0.0001");
            return false;
        }
        // Receives the normalized delta from onCellMove. The window keeps the accumulated offset
        // that getTranslateX and getTranslateY report, and onTranslateEnd later saves it in the
        // player.
        playWindow.doTranslating(dx, dy);
        float mLastPtXOffset = playWindow.getTranslateX();
        float mLastPtYOffset = playWindow.getTranslateY();

        float cur_x1 = Math.abs(mLastPtXOffset);
        float cur_y1 = Math.abs(mLastPtYOffset);
        cur_x1 = cur_x1 > (curScale - 1) ? (curScale - 1) : cur_x1;
        cur_y1 = cur_y1 > (curScale - 1) ? (curScale - 1) : cur_y1;
        cur_x1 = cur_x1 / (curScale - 1) * 100;
        cur_y1 = cur_y1 / (curScale - 1) * 100;
        if (cur_x1 > 100) {
            cur_x1 = 100;
        }
        if (cur_y1 > 100) {
            cur_y1 = 100;
        }
        if (mLastPtXOffset < 0) {
            cur_x1 = -cur_x1;
        }
        if (mLastPtYOffset < 0) {
            cur_y1 = -cur_y1;
        }
        return false;
    }

    private void handleSlide(Direction direction) {
        // Only the three rightward and three leftward directions change page. A rightward swipe
        // asks for the previous page and a leftward one for the next; up, down or any other
        // direction sends nothing.
        if (direction == Direction.Right || direction == Direction.Right_up
                || direction == Direction.Right_down) {
            sendEvent(new CellMessage(EventID.SLIDE_LAST_PAGE, getWinID(),
                    PageChange.PrePage));
        } else if (direction == Direction.Left
                || direction == Direction.Left_up
                || direction == Direction.Left_down) {
            sendEvent(new CellMessage(EventID.SLIDE_NEXT_PAGE, getWinID(),
                    PageChange.NextPage));
        }
    }

    private void showSmallIcon() {
        if (ObjectUtils.isNull(openView)) {
            Logger2.log(LOG_TAG,
                    "setMinimizedIcon() returned: mOpenView == null");
            return;
        }
        // The same drawable the constructor sets, used for minimized cells.
        openView.setImageResource(ResourceIds.DrawableIds.small_add);
    }

    private void showVideoIcon() {
        if (ObjectUtils.isNull(openView)) {
            Logger2.log(LOG_TAG,
                    "setMinimizedIcon() returned: mOpenView == null");
            return;
        }
        // The large add icon, used when the cell is not minimized.
        openView.setImageResource(ResourceIds.DrawableIds.video_icon_h_add);
    }

    /*************************** gesture ********************************/
    @Override
    public void onZooming(float scaleFactor) {
        // EPTZ is checked first. When EPTZ is on and the video is playing or paused, the zoom is
        // applied locally. PTZ zoom instead requires the PLAYING state and forwards the raw
        // gesture factor. With neither, the gesture is dropped.
        if (isEPTZOpened2() && isPlayingOrPaused()) {
            Logger2.log(LOG_TAG,
                    "doDoingZoom: isEPTZOpened() == true");
            if (ObjectUtils.isNull(playWindow)) {
                Logger2.log(LOG_TAG,
                        "doDoingZoom returned: mPlayWindow == null");
                return;
            }
            playWindow.doEZooming(scaleFactor);
            float scale = playWindow.getScale();
            // EZOOMING carries the window's total scale after this step, not the per-gesture
            // factor.
            sendEvent(new CellMessage(EventID.EZOOMING, getWinID(), scale));
        } else if (isPTZOpened2() && getPlayState() == PlayState.PLAYING) {
            Logger2.log(LOG_TAG,
                    "doDoingZoom: isPTZOpened() == true");
            sendEvent(new CellMessage(EventID.PTZ_ZOOMING, getWinID(),
                    scaleFactor));
        }
    }

    @Override
    public void onCellClick(MotionEvent e) {
        // The icon only counts while it is shown, which is after setPlayer(null) and while every
        // ancestor is visible. A hit selects the window and asks to add a camera.
        if (!ObjectUtils.isNull(openView) && openView.isShown() && isInsideIcon(hitRadius, e.getX(), e.getY())) {
            sendEvents(new EventID[]{EventID.WINDOW_SELECTED, EventID.ADD_CAMERA});
        } else if (getVideoView().isNeedSelectedPoint()) {
            // When the video view wants a point, the tap coordinates in cell pixels go along as a
            // float pair under SELECTED_POINT.
            Bundle b = new Bundle();
            b.putSerializable("SELECTED_POINT", new float[]{e.getX(), e.getY()});
            sendEvent(new CellMessage(EventID.WINDOW_SELECTED, getWinID(), b));
        } else {
            sendEvents(new EventID[]{EventID.WINDOW_SELECTED});
        }
    }

    @Override
    public void onZoomEnd(ZoomType zt) {
        // Uses the same conditions as onZooming.
        if (isEPTZOpened2() && isPlayingOrPaused()) {
            Logger2.log(LOG_TAG, "doZoomEnd: isEPTZOpened() == true");
            if (ObjectUtils.isNull(playWindow)) {
                Logger2.log(LOG_TAG,
                        "doZoomEnd returned: mPlayWindow == null");
                return;
            }
            playWindow.doEZoomEnd();
            sendEvents(new EventID[]{EventID.EZOOM_END});

            float scale = playWindow.getScale();
            // 当前放大倍数
            if (hasPlayer()) {
                // The final scale and pan offset are saved in the player so onPlayBegan can
                // restore them on the next play; without a player nothing is saved. Example: a
                // pinch ending at scale 2.0 stores SCALE_RATIO 2.0, and a later onPlayBegan calls
                // doEZooming(2.0).
                getPlayer().setProperty(
                        "lc.player.property.SCALE_RATIO", scale);
            }

            // 平移偏移量
            float mLastPtXOffset = playWindow.getTranslateX();
            float mLastPtYOffset = playWindow.getTranslateY();
            if (hasPlayer()) {
                getPlayer()
                        .setProperty("lc.player.property.TRANSLATE_X",
                                mLastPtXOffset);
            }
            if (hasPlayer()) {
                getPlayer()
                        .setProperty("lc.player.property.TRANSLATE_Y",
                                mLastPtYOffset);
            }
        } else if (isPTZOpened2() && getPlayState() == PlayState.PLAYING) {
            Logger2.log(LOG_TAG,
                    "doZoomEnd: isPTZOpened() == true");
            // The PTZ end passes the zoom type through instead of a scale.
            sendEvent(new CellMessage(EventID.PTZ_ZOOM_END, getWinID(), zt));
        }
    }

    /*************************** other call back********************************/
    @Override
    public void onPlayerAttached(CellPlayer p) {

        super.onPlayerAttached(p);
    }

    @Override
    public void sendEvent(BaseEvent event) {

        // Data-received events are left out of the log because onReceiveData produces them
        // repeatedly. Every event, logged or not, still goes to the parent.
        if (event.getEventId() != EventID.PLAYER_ON_RECEIVE_DATA)
            Logger2.log(LOG_TAG,
                    "sendEvent: " + event.getEventId() + "winID" + getWinID());
        super.sendEvent(event);
    }

    /*************************** gesture ********************************/
    @Override
    public boolean onCellFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY, Direction direction) {
        // Takes no action and reports the fling as not consumed.
        return false;
    }

    /**
     * Last touch position in pixels for onCellMove, where 0,0 means no previous point.
     * onTranslateBegin clears both at the start of each pan. A real touch exactly at the cell's
     * top-left corner is also read as no previous point.
     */
    float lastX = 0, lastY = 0;

    @Override
    public boolean onCellMove(float cur_x, float cur_y) {
        // Panning needs a playing or paused video.
        if (!isPlayingOrPaused()) {
            return false;
        }
        // The first move of a pan only records the position, so the first delta is never measured
        // from a point left over from an earlier gesture.
        if (lastX == 0 && lastY == 0) {
            lastX = cur_x;
            lastY = cur_y;
            return false;
        }
        float dx = cur_x - lastX;
        float dy = cur_y - lastY;

        // Pixel deltas are scaled so the full width or height spans 2 units, and y is negated so
        // upward finger motion is positive. Example: in a 400x300 cell, moving 100 px right and 30
        // px down gives dx 0.5 and dy -0.2.
        dx = dx * 2.0f / getWidth();
        dy = -dy * 2.0f / getHeight();

        boolean moved = processTranslate(dx, dy);
        // The position is updated even when processTranslate does not pan, so each delta covers
        // only the last step.
        lastX = cur_x;
        lastY = cur_y;
        return moved;
    }

    @Override
    public boolean onTranslateBegin() {
        // The reset comes before the mode checks, so even a refused pan clears the previous
        // position.
        lastX = 0;
        lastY = 0;

        // A pan needs PTZ or EPTZ on. A successful doTranslateBegin also selects this window.
        if ((isPTZOpened2() || isEPTZOpened2()) == false) {
            Logger2.log(LOG_TAG,
                    "onTranslateBegin: isPTZOpened() == false && isEPTZOpened() == false");
            return false;
        }
        if (ObjectUtils.isNull(playWindow)) {
            Logger2.log(LOG_TAG,
                    "onTranslateBegin returned: mPlayWindow == null");
            return false;
        }
        boolean bRet = playWindow.doTranslateBegin();
        if (bRet) {
            sendEvents(new EventID[]{EventID.WINDOW_SELECTED});
            return true;
        }
        return false;
    }

    @Override
    public boolean onCellMoveEnd2(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1, Direction direction, boolean b) {

        // Returns true when the slide is blocked: no video view, freeze mode, or no direction.
        // Returns false after handleSlide has run.
        if (ObjectUtils.isNull(getVideoView())) {
            Logger2.log(LOG_TAG,
                    "onCellMoveEnd() returned: getVideoView() == " + getVideoView());
        } else if (getVideoView().isFreezeMode()) {
            Logger2.log(LOG_TAG,
                    "onCellMoveEnd() returned: getVideoView().isFreezeMode() == " + getVideoView().isFreezeMode());
        } else if (ObjectUtils.isNull(direction)) {
            Logger2.log(LOG_TAG,
                    "onCellMoveEnd() returned: dir == " + direction);
        } else {
            handleSlide(direction);
            return false;
        }
        return true;
    }

    @Override
    public boolean onTranslateEnd(Direction direction) {
        if (ObjectUtils.isNull(playWindow)) {
            Logger2.log(LOG_TAG,
                    "processTranslate returned: mPlayWindow == null");
            return false;
        }
        // The pan offset is saved in the player for onPlayBegan to reapply. doTranslateEnd's
        // result is returned whether or not a player is attached.
        boolean bRet = playWindow.doTranslateEnd();
        float mLastPtXOffset = playWindow.getTranslateX();
        float mLastPtYOffset = playWindow.getTranslateY();
        if (hasPlayer()) {
            getPlayer().setProperty(
                    "lc.player.property.TRANSLATE_X", mLastPtXOffset);
        }
        if (hasPlayer()) {
            getPlayer().setProperty(
                    "lc.player.property.TRANSLATE_Y", mLastPtYOffset);
        }
        return bRet;
    }

    @Override
    public boolean onSlipBegin(Direction direction) {
        // Refused only when EPTZ is on without PTZ. In every other case, including neither mode
        // being on, SLIPPING_BEGIN is sent and the slip is accepted.
        if (isPTZOpened2() == false && isEPTZOpened2() == true) {
            Logger2.log(LOG_TAG,
                    "onFlingBegin: !isPTZOpened() && isEPTZOpened()");
            return false;
        }

        sendEvent(new CellMessage(EventID.SLIPPING_BEGIN, getWinID(), direction));
        return true;
    }

    @Override
    public boolean onFlingPtz(Direction direction) {
        boolean onFlingRet = false;
        // With PTZ, a fling in freeze mode while playing ends a slip; otherwise it turns the page.
        // EPTZ alone consumes the fling with no event, and with neither mode this returns false.
        if (isPTZOpened2()) {
            Logger2.log(LOG_TAG,
                    "onFlingBegin: isPTZOpened() == true");
            if (getVideoView().isFreezeMode()
                    && getPlayState() == PlayState.PLAYING) {
                sendEvent(new CellMessage(EventID.SLIPPING_END, getWinID(), direction));
            } else {
                handleSlide(direction);
            }
            onFlingRet = true;
        } else if (isEPTZOpened2()) {
            Logger2.log(LOG_TAG,
                    "onFlingBegin: isEPTZOpened() == true");
            onFlingRet = true;
        }
        return onFlingRet;
    }

    @Override
    public boolean onFlingEnd(Direction direction) {
        // Applies the same EPTZ-only exclusion as onSlipBegin. The parent's result is returned in
        // every case.
        if (isPTZOpened2() == false && isEPTZOpened2() == true) {
            Logger2.log(LOG_TAG,
                    "onFlingBegin: isPTZOpened() == false && isEPTZOpened() == true");
        } else {
            sendEvent(new CellMessage(EventID.FlINGING, getWinID(), direction));
        }
        return super.onFlingEnd(direction);
    }

    @Override
    public void onLongClick() {
        // Selection is sent first, even without a player. Dragging starts only when a player is
        // attached and freeze mode is off.
        sendEvents(new EventID[]{EventID.WINDOW_SELECTED});
        // 没有play
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "onLongClick returned: mPlayer == null");
            return;
        }
        // Send drag&drop event
        if (getVideoView().isFreezeMode()) {
            Logger2.log(LOG_TAG,
                    "onLongClick: getVideoView().isFreezeMode() == true");
            return;
        }
        sendEvent(new CellMessage(EventID.WINDOW_DRAGING_START, getWinID()));
    }

    @Override
    public boolean onDoubleClick() {
        if (ObjectUtils.isNull(playWindow)) {
            Logger2.log(LOG_TAG,
                    "onDoubleClick returned: mPlayWindow == null");
            return true;
        }
        float curScale = playWindow.getScale();
        // A window zoomed beyond about 1.0001 is reset to identity, and the player's saved scale
        // and offsets go back to 1 and 0 so onPlayBegan restores nothing. Without a player only
        // the window is reset. Either way the double click counts as handled; an unzoomed window
        // leaves it to the parent.
        if (curScale - 1 > 0.0001) {// curScale>1

            playWindow.setIdentity();
            // 当前放大倍数
            if (!hasPlayer()) {
                Logger2.log(LOG_TAG,
                        "onDoubleClick returned: mPlayer == null");
                return true;
            }
            getPlayer().setProperty("lc.player.property.SCALE_RATIO",
                    1.0f);
            getPlayer()
                    .setProperty("lc.player.property.TRANSLATE_X", 0);
            getPlayer()
                    .setProperty("lc.player.property.TRANSLATE_Y", 0);
            return true;
        }
        return super.onDoubleClick();
    }

    @Override
    public void onZoomBegin() {
        // A pinch with PTZ off on a playing or paused video switches EPTZ on, so the isEPTZOpened2
        // check below reads true and zooming begins locally. The window is selected whether or not
        // zooming starts.
        if (isPTZOpened2() == false && isPlayingOrPaused()) {
            Logger2.log(LOG_TAG,
                    "onFlingBegin: isPTZOpened() == false");
            openEPTZ();
        }
        sendEvents(new EventID[]{EventID.WINDOW_SELECTED});
        if (isEPTZOpened2()) {
            Logger2.log(LOG_TAG, "onFlingBegin: isEPTZOpened() == true");
            if (ObjectUtils.isNull(playWindow)) {
                Logger2.log(LOG_TAG,
                        "doZoomBegin returned: mPlayWindow == null");
                return;
            }
            playWindow.doEZoomBegin();
            sendEvents(new EventID[]{EventID.EZOOM_BEGIN});
        } else if (isPTZOpened2()) {
        }
    }

    @Override
    public boolean onCellTouch(MotionEvent m) {
        return false;
    }

    /*************************** command ********************************/
    public boolean processPlayCommand(PlayCommand cmd) {
        // Needs both a player and a play window. Only PlayCommandHandler instances are run,
        // receiving the player and this cell; any other command returns false.
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "processPlayCommand returned: mPlayer == null");
            return false;
        }
        if (ObjectUtils.isNull(playWindow)) {
            Logger2.log(LOG_TAG,
                    "processTranslate returned: mPlayWindow == null");
            return false;
        }
        boolean bRet = false;
        if (cmd instanceof PlayCommandHandler) {
            bRet = ((PlayCommandHandler) cmd).execute(getPlayer(), this);
        }
        return bRet;
    }

    // play commands are handled here first, everything else by the parent
    @Override
    public boolean handleEvent(BaseEvent event) {
        // A play command whose execution returns false also falls through to the parent.
        if (event instanceof PlayCommand && processPlayCommand((PlayCommand) event)) {
            return true;
        }
        return super.handleEvent(event);
    }

    /*************************** eptz ********************************/
    @Override
    public boolean isEPTZOpened2() {
        // EPTZ is tracked as the player's EPTZ_IS_SUPPORTED flag. openEPTZ sets it, while
        // onBadFile, onPlayFinished and stop2 clear it.
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "isPTZOpened() returned: mPlayer == null");
            return false;
        } else {
            return getPlayer().getBoolean("lc.player.property.EPTZ_IS_SUPPORTED");
        }
    }

    public void openEPTZ() {
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "openEPTZ returned: mPlayer == null");
            return;
        }
        getPlayer().setProperty("lc.player.property.EPTZ_IS_SUPPORTED", true);
    }

    @Override
    public boolean isPTZOpened2() {
        // This class only reads PTZ_IS_SUPPORTED and never writes it.
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "isPTZOpened() returned: mPlayer == null");
            return false;
        } else {
            return getPlayer().getBoolean("lc.player.property.PTZ_IS_SUPPORTED");
        }
    }

    /*************************** 状态 ********************************/

    @Override
    public PlayState getPlayState() {
        // Returns null without a player. Callers compare states with ==, so a null state matches
        // none of them.
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "getPlayState returned: mPlayer == null");
            return null;
        } else {
            return (PlayState) getPlayer().getProperty("lc.player.property.PLAY_STATE");
        }
    }

    @Override
    public boolean isRecording() {
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "isRecording returned: mPlayer == null");
            return false;
        } else {
            return getPlayer().getBoolean("lc.player.property.PLAYER_RECORD");
        }
    }

    @Override
    public boolean isSoundOpened() {
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "isSoundOpened returned: mPlayer == null");
            return false;
        } else {
            return getPlayer().getBoolean("lc.player.property.PLAYER_AUDIO");
        }
    }

    @Override
    public boolean isRunP2p() {
        // True only while PLAYING and while the play window reports stream mode 0.
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG, "isRunP2p returned: mPlayer == null");
            return false;
        } else if (ObjectUtils.isNull(playWindow)) {
            Logger2.log(LOG_TAG,
                    "isRunP2p returned: mPlayWindow == null");
            return false;
        } else if (getPlayState() == PlayState.PLAYING
                && playWindow.getCurStreamMode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isTalkEnabled() {
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "isTalkEnabled returned: mPlayer == null");
            return false;
        } else {
            // The talk state comes from the talker of a PlayerBridge source. Any other source
            // type, or a bridge without a talker, yields false.
            if (getPlayer().getSource() instanceof PlayerBridge) {
                PlayerBridge pb = (PlayerBridge) getPlayer().getSource();
                if (pb != null && pb.getTalker() != null) {
                    return pb.getTalker().getBoolean("lc.player.property.TALK_STATE");
                }
            }
            return false;
        }
    }

    @Override
    public Object getPlayWindow() {
        return playWindow;
    }

    // player callbacks arrive off the UI thread and are posted here
    private final Handler handler = new WeakContextHandler(getContext());

    @Override
    public void onReceiveData(int playerID, int length) {
        // The handler comes from Handler's no-argument constructor, so this runnable runs on the
        // looper of the thread that constructed the view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each posted runnable checks hasPlayer again, because the player may be detached
                // between the callback and the run.
                if (!hasPlayer()) {
                    Logger2.log(LOG_TAG,
                            "onReceiveData run returned: mPlayer == null");
                    return;
                }
                CellEvent e = obtainEvent(EventID.PLAYER_ON_RECEIVE_DATA);
                // Only the length is set here; the time fields of the shared event keep their
                // earlier values.
                e.setDataLength(length);
                sendEvent(e);
            }
        });
    }

    @Override
    public void onPlayerResult(int playerID, String code, int type) {
        // This is logged at once on the callback's thread, with -1 when no player is attached. The
        // state change waits for the handler.
        Logger2.log(PLAYER_RESULT_TAG, "onPlayerResult mPlayer.getPlayerID() = "
                + (hasPlayer() ? getPlayer().getPlayerID() : -1) + " code = "
                + code + "type = " + type);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasPlayer()) {
                    Logger2.log(LOG_TAG,
                            "onPlayerResult run returned: mPlayer == null");
                    return;
                }
                // A result is a play the player refused: it has ended, so the next play starts over.
                getPlayer().setProperty("lc.player.property.PLAY_STATE", PlayState.STOPPED);
                sendEvent(new PlayerResultEvent(getPlayer()
                        .getPlayerID(), getWinID(), code, type));
            }
        });
    }

    @Override
    public void onBadFile(int playerID) {
        Logger2.log(PLAYER_RESULT_TAG, "onBadFile PlayerID = "
                + (hasPlayer() ? getPlayer().getPlayerID() : -1));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasPlayer()) {
                    Logger2.log(LOG_TAG,
                            "onBadFile run returned: mPlayer == null");
                    return;
                }

                // Unlike onPlayFinished, a bad file stops the window and sets PLAY_STATE to
                // STOPPED before the events are sent.
                playWindow.stop();
                // Clearing EPTZ means the next pinch must pass onZoomBegin's check to switch it on
                // again.
                getPlayer().setProperty("lc.player.property.EPTZ_IS_SUPPORTED", false);
                getPlayer().setProperty("lc.player.property.PLAY_STATE", PlayState.STOPPED);

                sendEvent(new PlayerStateEvent(EventID.PLAYER_STOPPED, getPlayer()
                        .getPlayerID(), getWinID()));

                // PLAYER_STOPPED is always sent before PLAYER_BAD_FILE.
                sendEvent(new PlayerStateEvent(EventID.PLAYER_BAD_FILE, getPlayer()
                        .getPlayerID(), getWinID()));
            }
        });
    }

    @Override
    public void onFileTime(int playerID, final long beginTime, final long endTime) {
        Logger2.log(PLAYER_RESULT_TAG, "onFileTime PlayerID = "
                + (hasPlayer() ? getPlayer().getPlayerID() : -1) + " beginTime = "
                + beginTime + "endTime = " + endTime);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasPlayer()) {
                    Logger2.log(LOG_TAG,
                            "onFileTime run returned: mPlayer == null");
                    return;
                }

                // The begin and end times are written onto the shared event before it is sent.
                CellEvent e = obtainEvent(EventID.PLAYER_ON_FILE_TIME);
                e.setBeginTime(beginTime);
                e.setEndTime(endTime);
                sendEvent(e);
            }
        });
    }

    @Override
    public void onFrameLost(int playerId) {
        // Only logged; this changes no state and sends no event.
        Logger2
                .log(PLAYER_RESULT_TAG, "onFrameLost PlayerID = "
                        + (hasPlayer() ? getPlayer().getPlayerID() : -1));
    }

    /**
     * Created with Handler's no-argument constructor, so it is bound to the looper of the thread
     * that creates it. It stores a weak reference to the context and adds no message handling of
     * its own.
     */
    static class WeakContextHandler extends Handler {
        Reference<Context> reference;

        WeakContextHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }
    }

    @Override
    public void onNetworkDisconnected(int playerID) {
        // Only logged; this changes no state and sends no event.
        Logger2.log(PLAYER_RESULT_TAG,
                "onNetworkDisconnected PlayerID = "
                        + (hasPlayer() ? getPlayer().getPlayerID() : -1));
    }

    /********************************* other **********************************/
    @Override
    public void release() {
        // uninit runs before the player is detached. setPlayer(null) then sends
        // REMOVE_CAMERA_SUCCESS and shows the add icon.
        playWindow.uninit();
        setPlayer(null);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void stop2() {
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG, "onPlayBegan run returned: mPlayer == null");
        } else if (getPlayState() != PlayState.FINISHED && getPlayState() != PlayState.STOPPED && getPlayState() != null) {
            Logger2.log(LOG_TAG, " stop()");
            playWindow.stop();   // stop player
            getPlayer().setProperty("lc.player.property.EPTZ_IS_SUPPORTED", false);
            // Unlike onPlayFinished, the STOPPED state is stored before the event is sent.
            getPlayer().setProperty("lc.player.property.PLAY_STATE", PlayState.STOPPED);
            sendEvent(new PlayerStateEvent(EventID.PLAYER_STOPPED, getPlayer().getPlayerID(), getWinID()));
        }
    }

    @Override
    public void onPlayBegan(int playerID) {
        Logger2.log(PLAYER_RESULT_TAG, "onPlayBegan PlayerID = " + (hasPlayer() ? getPlayer().getPlayerID() : -1));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasPlayer()) {
                    Logger2.log(LOG_TAG,
                            "onPlayBegan run returned: mPlayer == null");
                    return;
                }
                // When the player's CAN_PLAY flag is false, its state is left as it was and no
                // PLAYER_BEGIN is sent.
                if (getPlayer().getBoolean("lc.player.property.CAN_PLAY") == false) {
                    return;
                }
                getPlayer().setProperty("lc.player.property.PLAY_STATE", PlayState.PLAYING);
                sendEvent(new PlayerStateEvent(EventID.PLAYER_BEGIN, getPlayer()
                        .getPlayerID(), getWinID()));

                // 连续放大倍数
                float scale = getPlayer()
                        .getFloat("lc.player.property.SCALE_RATIO");
                // The scale and offsets saved by onZoomEnd, onTranslateEnd or onDoubleClick are
                // reapplied to the window. Scale 1 and offset 0,0 skip the calls; for example, a
                // saved scale of 1.00005 is within 0.0001 of 1 and is not reapplied.
                if (ObjectUtils.isNull(playWindow)) {
                    Logger2.log(LOG_TAG,
                            "onPlayBegan run returned: mPlayWindow == null");
                } else if (scale - 1.0f > 0.0001) {
                    playWindow.doEZooming(scale);
                }

                // 平移偏移量
                float translatex = getPlayer().getFloat(
                        "lc.player.property.TRANSLATE_X");
                float translatey = getPlayer().getFloat(
                        "lc.player.property.TRANSLATE_Y");

                if (ObjectUtils.isNull(playWindow)) {
                    Logger2.log(LOG_TAG,
                            "onPlayBegan run returned: mPlayWindow == null");
                } else if (!(translatex == 0 && translatey == 0)) {
                    playWindow.doTranslating(translatex, translatey);
                }
            }
        });
    }

    @Override
    public void onResolutionChanged(int playerID, int width, int height) {
        Logger2.log(PLAYER_RESULT_TAG,
                "onResolutionChanged PlayerID = "
                        + (hasPlayer() ? getPlayer().getPlayerID() : -1) + " width = " + width
                        + "height = " + height);
    }

    @Override
    public void onPlayFinished(int playerID) {
        Logger2.log(PLAYER_RESULT_TAG,
                "onPlayFinished PlayerID = "
                        + (hasPlayer() ? getPlayer().getPlayerID() : -1));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasPlayer()) {
                    Logger2.log(LOG_TAG,
                            "onPlayFinished run returned: mPlayer == null");
                    return;
                }

                // PLAY_STATE becomes FINISHED only after PLAYER_STOPPED and PLAYER_FINISHED have
                // been sent. From then on stop2 treats the cell as already stopped.
                playWindow.stop();
                getPlayer().setProperty("lc.player.property.EPTZ_IS_SUPPORTED", false);

                sendEvent(new PlayerStateEvent(EventID.PLAYER_STOPPED, getPlayer()
                        .getPlayerID(), getWinID()));

                sendEvent(new PlayerStateEvent(EventID.PLAYER_FINISHED, getPlayer()
                        .getPlayerID(), getWinID()));
                getPlayer().setProperty("lc.player.property.PLAY_STATE", PlayState.FINISHED);
            }
        });
    }

    @Override
    public void onPlayerTime(int playerID, long time) {
        Logger2.log(PLAYER_RESULT_TAG, "onPlayerTime PlayerID = "
                + (hasPlayer() ? getPlayer().getPlayerID() : -1) + " time = "
                + time);
        // The time is copied into a final local that the anonymous runnable captures.
        final long timeTmp = time;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasPlayer()) {
                    Logger2.log(LOG_TAG,
                            "onPlayerTime run returned: mPlayer == null");
                    return;
                }
                CellEvent e = obtainEvent(EventID.PLAYER_TIME);
                // The play time goes out on the shared event from obtainEvent.
                e.setTime(timeTmp);
                sendEvent(e);
            }
        });
    }

    @Override
    public void onRecordStop(int playerID, int type) {
    }

    /**
     * ************************* UI ***********
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Listeners get the new size in pixels under cell_window_width and cell_window_height. The
        // icon size is recomputed from the new height afterwards.
        super.onSizeChanged(w, h, oldw, oldh);
        Bundle b = new Bundle();
        b.putInt("cell_window_width", w);
        b.putInt("cell_window_height", h);
        sendEvent(new CellMessage(EventID.WINDOW_SIZE_CHANGED, getWinID(), b));
        adjustIconSize(h);
    }

    @Override
    public void bringToFront() {
        super.bringToFront();
    }

    @Override
    public boolean isShown() {
        return super.isShown();
    }

    @Override
    public void setWindowRect(Rect rect) {
        super.setWindowRect(rect);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        // When the video view intercepts, returning true swallows the event, so no child view
        // receives it. With no parent view the event is dispatched normally.
        if (!ObjectUtils.isNull(getVideoView()) && getVideoView().isTouchIntercepted()) {
            return true; // intercept the touch event
        } else {
            return super.dispatchTouchEvent(m);
        } // pass the touch event to the children
    }

    @Override
    public void setWinPos(int winPos) {
        super.setWinPos(winPos);
    }

    @Override
    public CellVideoView getVideoView() {
        // Returns null when the cell has no parent. A parent of any other type makes the cast
        // throw ClassCastException.
        return (CellVideoView) getParent();
    }

    @Override
    public PlayerSource getPlayerSource() {
        // Returns null without a player, just as getPlayState does.
        if (!hasPlayer()) {
            Logger2.log(LOG_TAG,
                    "getPlayerSource returned: mPlayer == null");
            return null;
        } else {
            return getPlayer().getSource();
        }
    }

    @Override
    public void setPlayer(CellPlayer p) {
        // Detaching announces REMOVE_CAMERA_SUCCESS and brings the add icon to the front, sized by
        // the last adjustIconSize result. Attaching hides the icon before the parent stores the
        // player.
        if (p == null) {
            super.setPlayer(null);
            sendEvent(new CellMessage(EventID.REMOVE_CAMERA_SUCCESS, getWinID()));
            openView.setVisibility(View.VISIBLE);
            bringChildToFront(openView);
            if (minimized) {
                showSmallIcon();
            } else {
                showVideoIcon();
            }
        } else {
            openView.setVisibility(View.GONE);
            super.setPlayer(p);
        }
    }

    /**
     * ************************ Audio *********************
     */

    @Override
    public void stopAudio() {
        if (ObjectUtils.isNull(playWindow)) {
            Logger2.log(LOG_TAG,
                    "stopAudio returned: mPlayWindow == null");
            return;
        }
        // The play window's result only goes to the log.
        Logger2.log("testSound", "stopAudio bRet=" + playWindow.stopAudio() + "; winID = " + getWinID());
    }

    @Override
    public int playAudio() {
        if (ObjectUtils.isNull(playWindow)) {
            Logger2.log(LOG_TAG,
                    "playAudio returned: mPlayWindow == null");
            // -1 means there is no play window; otherwise the play window's own result is passed
            // through.
            return -1;
        }
        int bRet = playWindow.playAudio();
        Logger2.log("testSound", "playAudio bRet=" + bRet + " winID = " + getWinID());
        return bRet;
    }

    @Override
    public String toString() {
        // Used in log lines to identify the cell by its window ID and position.
        return "<mWinID> : " + getWinID() + ";<mWinPos> : " + getWinPos();
    }
}

/*
 * Hosts a grid of video player cells in an AbsoluteLayout and forwards nearly every window, player
 * and property operation to a page window manager, logging and returning a default when that
 * manager is null. Events take one path: sendEvent and postEvent hand them to an
 * EventDispatcherImpl, and dispatchEvent first tries processWindowEvent (for CellMessage) or
 * processPlayerEvent (for PlayerStateEvent), which fan out to the registered WindowListeners;
 * anything not consumed goes back to the dispatcher. Long-press dragging is tracked in shared
 * fields (mDragX/mDragY and mOffsetX/mOffsetY, with -1 meaning no move yet) and ends with the
 * window either deleted, swapped into the empty slot, or snapped back. init must build the
 * listener list, copy view, dispatcher and then the manager, in that order, before any event is
 * sent.
 */
package com.lorreno.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.lorreno.lcsdk.LCSDK_Talk;
import com.lorreno.videoview.source.CloudSource;
import com.lorreno.videoview.source.LocalCamera;
import com.lorreno.videoview.request.RecordRequest;
import com.lorreno.videoview.source.FileSource;
import com.lorreno.videoview.source.RecordCamera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本类为管理手机上多个Player显示界面的容器
 * 本类中包含播放器管理类，播放器管理类负责管理播放器的播放交互
 */
public class LCVideoView extends AbsoluteLayout implements CellVideoView,
        VideoViewOperations, EventDispatcher
{
    
    /**
     * Tag passed to every Logger2 call in this class.
     */
    private static final String TAG = "apptest.VideoView";
    
    /**
     * Receives every callback this class fans out, in insertion order; created in init and only
     * appended to by addWindowListener.
     */
    private List<WindowListener> mWindowListeners;
    
    /**
     * Owns the cell windows and their players; almost every public method delegates here, and a
     * null value makes each method log and return its default.
     */
    private PageWindowManager mPageWindowManager;
    /**
     * Created with this view as owner; sendEvent, postEvent and child registration all go through
     * it, and dispatchEvent falls back to it when the local handlers do not consume an event.
     */
    private EventDispatcherImpl mDispatcher;
    /**
     * When true, a WINDOW_SELECTED message reads the touched point from its Bundle; when false,
     * listeners get -1, -1 as the point.
     */
    private boolean mNeedSelectedPoint = false;
    /**
     * Freeze mode stops maximizeOrResume, resumeWindow and the end of a long-press drag from
     * acting; it does not stop window moves.
     */
    private boolean mFreezeMode = false;

    
    /**
     * 窗口的宽高比
     */
    private float mWindowRatio = (9 / (float) 16);
    
    /**
     * Cached screen metrics, set in init, refreshed in onConfigurationChanged and lazily reloaded
     * by getDisplayMetrics; used to size the windows.
     */
    private DisplayMetrics mDisplayMetrics;
    /**
     * Its orientation chooses the formulas in getWindowWidth and getWindowHeight and gates
     * relayout in onLayout and onConfigurationChanged.
     */
    private Configuration mConfiguration;
    /**
     * Outline view shown over the dragged window's original slot during a drag; it is the first
     * child added, so cell windows draw above it. Set to null by release.
     */
    private View mDraggingCopyView;
    
    /**
     * Drag threshold in dp below the container's top edge on screen. With density 2 this is 70 px,
     * so with the container top at 100 px on screen, a release at raw Y 170 or above deletes the
     * window.
     */
    private int mOffsetDp = 35;
    /**
     * Reused buffer for getLocationOnScreen; only index 1 (the screen Y of this view) is read.
     */
    int[] mLocationOnScreen = new int[2];

    /**
     * Latest raw screen coordinates of the drag; both -1 means no move event has arrived since the
     * drag state was last reset.
     */
    private int mDragX = -1;
    private int mDragY = -1;

    /**
     * Grip offset from the window's top-left corner, taken on the first move. Example: window left
     * 50, first raw X 80 gives offset 30; a later raw X of 120 lays the window out at left 90.
     */
    private int mOffsetX = -1;
    private int mOffsetY = -1;
    
    /**
     * Only the portrait branch of onConfigurationChanged reads this; when false, portrait
     * configuration changes skip the window relayout.
     */
    private boolean mNeedRefreshAllCellWindowLayout = true;
    
    /**
     * Orientation seen at the previous configuration change; onConfigurationChanged compares it
     * with the new one to detect a real rotation.
     */
    private int mLastOrientation = -1;
    
    public LCVideoView(Context context)
    {
        super(context);
        // A view created from code has no attribute set, so null goes to ViewAttributes.apply;
        // attributes are applied before init in every constructor.
        setAttribute(null);
        init();
    }
    
    public LCVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setAttribute(attrs);
        init();
    }

    public static void initLibrary()
    {
        // Static and touches no instance state; it only forwards to LiveCameraPlayer.init.
        LiveCameraPlayer.init();
    }
    
    public LCVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setAttribute(attrs);
        init();
    }
    
    private int dp2px(float px)
    {
        // Rounds by adding 0.5 before truncating. Example: 35 dp at density 3 gives 105.5 and
        // returns 105; with no resources or metrics the fixed 1.5 scale gives 53.
        int result = 0;
        if (ObjectUtils.isNull(getResources())
                || ObjectUtils.isNull(getResources().getDisplayMetrics()))
        {
            Logger2.info(TAG, "dp2px: default value scale = 1.5f");
            result = (int)(1.5f * px + 0.5f);
        }
        else
        {
            float scale = getResources().getDisplayMetrics().density;
            result = (int)(scale * px + 0.5f);
        }
        
        return result;
    }
    
    /**
     * 移动CellWindow
     */
    private void moveCellWindow(LCCellWindow win, float rawX, float rawY)
    {
        // The first move after a reset only records the grip point and offset; the window is not
        // moved until the next move event.
        if (mDragX == -1 || mDragY == -1)
        {
            mDragX = (int)rawX;
            mDragY = (int)rawY;
            mOffsetX = mDragX - win.getLeft();
            mOffsetY = mDragY - win.getTop();
        }
        else
        {
            // Later moves place the window so that the grip point stays under the finger; layout
            // is called directly, so the layout params are left unchanged.
            int tempX = (int)rawX - mOffsetX;
            int tempY = (int)rawY - mOffsetY;
            win.layout(tempX,
                       tempY,
                       tempX + win.getWidth(),
                       tempY + win.getHeight());
            // The stored coordinates are read by isDragOverThreshold right below and again when
            // the drag ends.
            mDragX = (int)rawX;
            mDragY = (int)rawY;
        }
        // The threshold is checked on every move, the first included, so the highlight and
        // listener status follow the finger.
        boolean isIncludeBorder = isDragOverThreshold();
        // 高亮交换窗口
        highlightSwapWindows(isIncludeBorder);
        
        if (ObjectUtils.isNull(mWindowListeners))
        {
            Logger2.error(TAG, "doingMoveCellWinEvent: mWindowListeners == null");
        }
        else
        {
            // Each listener gets the threshold status first and then the raw screen position, both
            // for the same window id.
            for (WindowListener l : mWindowListeners)
            {
                // 设置高亮
                l.onWindowMoveStatus(win.getWinID(), isIncludeBorder);
                l.onWindowMovePos(win.getWinID(), mDragX, mDragY);
            }
            
        }
    }
    
    private void resetDraggedWindow(CellWindow win, boolean isReset)
    {
        // Resetting to -1 makes the next drag start with a fresh grip point in moveCellWindow.
        mDragX = -1;
        mDragY = -1;
        mOffsetX = -1;
        mOffsetY = -1;
        // The border is restored from the window's own selected state, because the drag drew its
        // own border on it.
        win.setWindowBorder(win.isSelected() ? ColorConstants.SELECTED_BORDER
                : ColorConstants.NORMAL_BORDER);
        Rect rect = getWindowRect(win.getWinPos());
        // The window is snapped to the rect of its current slot position, which is the new slot
        // after a swap. A deleted window (isReset true) keeps its rect, and a null rect leaves it
        // unchanged.
        if (null != rect && !isReset)
        {
            win.setWindowRect(rect);
        }
        // 拖动完成
        onWindowDragFinished(win.getWinID());
    }

    /**
     * 高亮交换边框
     */
    private void highlightSwapWindows(boolean highlight)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "showDesSwapWindowBorder: mPageWindowManager == null");
        }
        else
        {
            // 设置目标边框
            int winPos = mPageWindowManager.getEmptyWinPos();
            // The highlight goes on whatever slot the manager reports as empty at this moment.
            mPageWindowManager.setSwapBorder(winPos, highlight);
            
            // The outline view gets the swap colour whether highlight is true or false.
            setDraggingCopyWindowBorderColor(ColorConstants.SWAP_BORDER_COLOR);
        }
        
    }
    
    /**
     * 处理播放数据和时间事件并通知窗口监听器
     */
    private boolean processCellWindowEvent(CellEvent event)
    {
        // Returns true only when the event was consumed; false lets dispatchEvent pass it to the
        // dispatcher. It is reached only from processPlayerEvent, after the listener list was
        // checked for null.
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "processCellWindowEvent: mPageWindowManager == null");
            return false;
        }
        else if (event.getEventId() == EventID.PLAYER_ON_RECEIVE_DATA)
        {
            // Data events reach the listeners for any window, selected or not.
            for (WindowListener l : mWindowListeners)
            {
                l.onDataReceived(event.getWinId(), event.getData());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_TIME)
        {
            // Time events count only when they come from the selected window's player. Example: if
            // the selected window's player id is 3, a time event from player 5 is not reported and
            // falls through to return false.
            if (event.getPlayerId() == getPlayerID(mPageWindowManager.getSelectedWinID()))
            {
                for (WindowListener l : mWindowListeners)
                {
                    l.onPlayTime(event.getWinId(), event.getPlayTime());
                }
                
                return true;
            }
        }
        else if (event.getEventId() == EventID.PLAYER_ON_FILE_TIME)
        {
            if (event.getPlayerId() == getPlayerID(mPageWindowManager.getSelectedWinID()))
            {
                for (WindowListener l : mWindowListeners)
                {
                    l.onFileTime(event.getWinId(),
                                 event.getFileStartTime(),
                                 event.getFileEndTime());
                }
                
                return true;
            }
        }
        
        return false;
    }

    /**
     * 处理播放器状态事件并通知窗口监听器
     */
    private boolean processPlayerEvent(PlayerStateEvent event)
    {
        // An if-else chain on the event id, where each branch notifies every listener and returns
        // true. Four ids (sound changed, PTZ state, pause/resume, seek start) are reported only
        // for the selected window's player; a mismatch falls through to return false, while a null
        // manager returns true without notifying.
        if (ObjectUtils.isNull(mWindowListeners))
        {
            Logger2.error(TAG, "processPlayerEvent: mWindowListeners == null");
            return false;
        }
        else if (event.getEventId() == EventID.PLAYER_LOADING)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onLoading(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_BEGIN)
        {
            // Audio is settled first, and a SOUND_CHANGED event may be sent, before the listeners
            // hear onBegin.
            handlePlayerBegin(event);
            
            for (WindowListener l : mWindowListeners)
            {
                l.onBegin(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_ERROR)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onError(event.getWinId(),
                          event.getErrorCode(),
                          event.getErrorDetail());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_ERROR_CALL_BACK)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onErrorCallBack(event.getEventId(),event.getWinId(),event.getErrorDetail(),event.getErrorCode());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_FINISHED)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onFinished(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_STOPPED)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onStopped(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_BAD_FILE)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onBadFile(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_KEY_MISMATCH)
        {
            for (WindowListener l : mWindowListeners)
            {
                // A key mismatch and an RTSP authorization failure use the same callback, told
                // apart by the false and true flag.
                l.onAuthChanged(event.getWinId(), false);
            }
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_RTSP_AUTHORIZATION_FAIL)
        {
            for (WindowListener l : mWindowListeners)
            {
                Log.i("32752", "player_rtsp_authorization_fail");
                l.onAuthChanged(event.getWinId(), true);
            }
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_SEEK_FAILED)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onSeekFailed(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_SEEK_SUCCESS)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onSeekSuccess(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_SOUND_CHANGED)
        {
            // A null manager makes this branch return true, so the event is treated as consumed
            // without any listener being told.
            if (ObjectUtils.isNull(mPageWindowManager))
            {
                Logger2.error(TAG,
                              "processCellWindowEvent: mPageWindowManager == null");
                return true;
            }
            else if (event.getPlayerId() == getPlayerID(mPageWindowManager.getSelectedWinID()))
            {
                for (WindowListener l : mWindowListeners)
                {
                    l.onSoundChanged(event.getWinId());
                }
                
                return true;
            }
        }
        else if (event.getEventId() == EventID.PLAYER_RECORD_STATE_CHANGED)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onRecordStateChanged(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_RECORD_FAILED)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onRecordFailed(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_PTZ_STATE_CHANGED)
        {
            if (ObjectUtils.isNull(mPageWindowManager))
            {
                Logger2.error(TAG,
                              "processCellWindowEvent: mPageWindowManager == null");
                return true;
            }
            else if (event.getPlayerId() == getPlayerID(mPageWindowManager.getSelectedWinID()))
            {
                for (WindowListener l : mWindowListeners)
                {
                    l.onPtzStateChanged(event.getWinId());
                }
                
                return true;
            }
        }
        else if (event.getEventId() == EventID.PLAYER_SNAP_PIC_SUCCESS)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onSnapSuccess(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_SNAP_PIC_FAILED)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onSnapFailed(event.getWinId());
            }
            
            return true;
        }
        else if (event.getEventId() == EventID.PLAYER_PAUSE_OR_RESUME)
        {
            if (ObjectUtils.isNull(mPageWindowManager))
            {
                Logger2.error(TAG,
                              "processCellWindowEvent: mPageWindowManager == null");
                return true;
            }
            else if (event.getPlayerId() == getPlayerID(mPageWindowManager.getSelectedWinID()))
            {
                for (WindowListener l : mWindowListeners)
                {
                    l.onPauseOrResume(event.getWinId());
                }
                
                return true;
            }
        }
        else if (event.getEventId() == EventID.PLAYER_SEEK_START)
        {
            if (ObjectUtils.isNull(mPageWindowManager))
            {
                Logger2.error(TAG,
                              "processCellWindowEvent: mPageWindowManager == null");
                return true;
            }
            else if (event.getPlayerId() == getPlayerID(mPageWindowManager.getSelectedWinID()))
            {
                for (WindowListener l : mWindowListeners)
                {
                    l.onSeekStart(event.getWinId());
                }
                
                return true;
            }
        }
        else if (event instanceof CellEvent)
        {
            if (processCellWindowEvent((CellEvent)event))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 长按移动窗口结束
     */
    private boolean onLongClickMoveEnd(CellWindow win, float rawX, float rawY)
    {
        // Always returns false, and processMoveCellWinEvent ignores the result. The drag is ended
        // only for a non-null window outside freeze mode while the manager still reports a drag.
        if (win == null)
        {
            Logger2.info(TAG, "onLongClickMoveEnd returned: win == null");
        }
        else if (isFreezeMode() || (!isDragging()))
        {
            Logger2.info(TAG,
                         "onLongClickMoveEnd returned: isFreezeMode == true && isDragging == false");
        }
        else
        {
            onWindowDragEnd(win);
        }
        return false;
    }

    private void handlePlayerBegin(PlayerStateEvent event)
    {
        // When a window with sound on begins playing, only the selected window keeps audio: other
        // windows stop it, and the selected one tries playAudio.
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "processCellWindowEvent: mPageWindowManager == null");
        }
        else
        {
            // Cast to LCCellWindow, the type createCellWindow builds.
            LCCellWindow win = (LCCellWindow)mPageWindowManager.getCellWindow(event.getWinId());
            if (win != null && win.isSoundOpened())
            {
                if (win.getWinID() != mPageWindowManager.getSelectedWinID())
                {
                    win.stopAudio();
                }
                else
                {
                    // A -1 result from playAudio sends SOUND_CHANGED for the same player and
                    // window; processPlayerEvent reports it only if that player still belongs to
                    // the selected window.
                    if (-1 == win.playAudio())
                    {
                        sendEvent(new PlayerStateEvent(EventID.PLAYER_SOUND_CHANGED, event.getPlayerId(), event.getWinId()));
                    }
                }
            }
        }
    }
    
    /**
     * 拖动完成事件
     */
    private void onWindowDragEnd(CellWindow win)
    {
        // Both coordinates still -1 means the window was never moved: only the drag state is
        // reset. Otherwise: above the threshold the window is deleted, below it a non-selected
        // window is offered to the empty slot. tempPos stays -1 when the window is deleted, is
        // selected, or finds no empty slot. Only when the window is deleted does
        // resetDraggedWindow get isReset true and leave the window's rect as it is.
        int tempPos = -1;
        boolean deleted = false;
        int windowId = win.getWinID();
        // Both coordinates are set together in moveCellWindow, so testing both for -1 tells
        // whether any move happened.
        if (mDragX == -1 && mDragY == -1)
        {
            // 没有拖动交换窗口
            if (!ObjectUtils.isNull(mWindowListeners))
            {
                // The listener check only guards this send: the end message goes through the
                // dispatcher, not straight to the listeners.
                sendEvent(new CellMessage(EventID.WINDOW_DRAGING_END, -1));
            }
            resetDraggedWindow(win, false);
        }
        else
        {
            // 已经拖动交换窗口
            
            if (isDragOverThreshold())
            {
                // 滚动超过一定值，自动删除窗口
                deleteWindow(windowId);
                // The flag reaches resetDraggedWindow so that it leaves the deleted window's rect
                // as it is.
                deleted = true;
            }
            else
            {
                if (!win.isSelected())
                {
                    tempPos = trySwapWindow(win);
                }
            }
            // 通知停止拖动
            sendEvent(new CellMessage(EventID.WINDOW_DRAGING_END, -1));
            
            // 重置拖动窗口属性
            resetDraggedWindow(win, deleted);

        }
    }
    
    private DisplayMetrics getDisplayMetrics()
    {
        // Normally already set by init; the lazy load covers a null cache.
        if (mDisplayMetrics == null)
        {
            mDisplayMetrics = getResources().getDisplayMetrics();
        }
        return mDisplayMetrics;
    }
    
    /**
     * 取消拖动
     */
    private void cancelDragging()
    {
        // Does nothing unless the manager reports a drag. It sends the drag-end message and resets
        // the selected window, snapped back to its slot. It runs before maximize, resume and
        // relayouts, so a drag never outlives a layout change.
        if (isDragging())
        {
            // 通知停止拖动
            if (!ObjectUtils.isNull(mWindowListeners))
            {
                sendEvent(new CellMessage(EventID.WINDOW_DRAGING_END, -1));
            }
            
            // The selected window is treated as the dragged one, matching onStartDragging, which
            // also outlines the selected window's slot.
            CellWindow win = mPageWindowManager.getSelectedWindow();
            resetDraggedWindow(win, false);
        }
    }
    
    /**
     * 设置拖动时的边框颜色
     * 
     * @param color 边框颜色
     */
    private void setDraggingCopyWindowBorderColor(String color)
    {
        // Does nothing after release has set the view to null.
        if (mDraggingCopyView != null)
        {
            mDraggingCopyView.setPadding(2, 2, 2, 2);
            GradientDrawable gd = new GradientDrawable();
            try
            {
                // If the colour cannot be parsed, only the stack trace is printed and a drawable
                // with no stroke is still set.
                gd.setStroke(2, Color.parseColor(color));
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            mDraggingCopyView.setBackgroundDrawable(gd);
        }
    }
    
    /**
     * 根据属性集设置属性
     */
    private void setAttribute(AttributeSet attrs)
    {
        // Runs before init in every constructor, through a static helper.
        ViewAttributes.apply(attrs);
    }
    
    private void init()
    {
        // 初始化资源
        LCCellWindow.initResources();
        
        // The list must exist before the manager is built and before the first event is sent,
        // because the event handlers read it.
        mWindowListeners = new ArrayList<WindowListener>();
        
        // 用来展示交换效果的view
        mDraggingCopyView = new View(getContext());
        // Added as the first child, so every cell window added later by createCellWindow draws
        // above this outline.
        addView(mDraggingCopyView);
        hideDraggingCopyView();
        
        mConfiguration = getResources().getConfiguration();
        mLastOrientation = mConfiguration.orientation;
        mDisplayMetrics = getResources().getDisplayMetrics();
        // The dispatcher must exist before addChildDispatcher and sendEvent below; with it null
        // they only log.
        mDispatcher = new EventDispatcherImpl(this);
        mPageWindowManager = new DefaultPageWindowManager(this);
        addChildDispatcher(mPageWindowManager);
        // Window 0 is selected through the dispatcher, so startup takes the same path as a user
        // selection: processWindowEvent calls selectWindow and notifies the listeners.
        sendEvent(new CellMessage(EventID.WINDOW_SELECTED, 0));
        
        try
        {
            // If the colour cannot be parsed, only the stack trace is printed and the default
            // background stays.
            setBackgroundColor(Color.parseColor(ColorConstants.BACKGROUND_COLOR));
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 滚动超过阀值
     */
    private boolean isDragOverThreshold()
    {
        // Both values are in screen pixels, since the drag Y comes from getRawY. Example: view top
        // 200, offset 105 px gives a limit of 305; a drag Y of 300 counts as over it, 310 does
        // not.
        getLocationOnScreen(mLocationOnScreen);
        return mLocationOnScreen[1] + dp2px(mOffsetDp) >= mDragY;
    }
    
    private void hideDraggingCopyView()
    {
        if (mDraggingCopyView != null)
        {
            mDraggingCopyView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 通过窗口索引获取一个窗口的边界
     */
    private Rect getWindowRect(int windowPos)
    {
        // The container rect comes from the computed window size, not the view's measured bounds.
        Rect containerRect = new Rect(0,
                                      0,
                                      getWindowWidth(),
                                      getWindowHeight());
        Rect rect = null;
        // When maximized the slot position is ignored and one full rect is used. Either
        // calculation may return null, which callers check.
        if (!isMaximized())
        {
            rect = RectCalculator.calcRect(windowPos, containerRect);
        }
        else
        {
            rect = RectCalculator.calcRect(containerRect);
        }
        return rect;
    }
    
    /**
     * 窗口拖动完成
     */
    private void onWindowDragFinished(int winID)
    {
        // Listeners are told first, then the outline view is hidden, the same way
        // hideDraggingCopyView does.
        if (!ObjectUtils.isNull(mWindowListeners))
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onDragFinished(winID);
            }
        }
        if (mDraggingCopyView != null)
        {
            mDraggingCopyView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 开始拖动
     */
    private void onStartDragging(int winID)
    {
        // Listeners are told the drag has started even when the manager is null; only the outline
        // setup is skipped.
        if (!ObjectUtils.isNull(mWindowListeners))
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onDragStart(winID);
            }
        }
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "onStartDragging: mPageWindowManager == null");
        }
        else
        {
            
            if (mDraggingCopyView != null)
            {
                mDraggingCopyView.setVisibility(View.VISIBLE);
                
                try
                {
                    mDraggingCopyView.setPadding(2, 2, 2, 2);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setStroke(2,
                                 Color.parseColor(ColorConstants.NORMAL_BORDER));
                    mDraggingCopyView.setBackgroundDrawable(gd);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                // The outline covers the selected window's slot rect, so its original place stays
                // marked while the window follows the finger.
                CellWindow win = mPageWindowManager.getSelectedWindow();
                int draggingPos = win.getWinPos();
                // The cast holds because the view was added through this AbsoluteLayout, whose
                // default layout params are AbsoluteLayout.LayoutParams.
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)mDraggingCopyView.getLayoutParams();
                final Rect rect = getWindowRect(draggingPos);
                if (null != rect)
                {
                    lp.x = rect.left;
                    lp.y = rect.top;
                    lp.width = rect.right - rect.left;
                    lp.height = rect.bottom - rect.top;
                }
                // Params are set back even when the rect was null, so the outline keeps its
                // previous place in that case.
                mDraggingCopyView.setLayoutParams(lp);
            }
            
        }
    }
    
    public float getFloatProperty(int windowPos, String key)
    {
        // The result is -1 both when the manager is null and when no player sits at the position,
        // so a stored -1 cannot be told apart from a missing one.
        float floatValue = -1f;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getIntProperty: mPageWindowManager == null");
        }
        else
        {
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                floatValue = player.getFloat(key);
            }
            
        }
        return floatValue;
    }
    
    /**
     * 尝试交换窗口
     * 
     * @param win 被拖动的窗口
     * @return 交换的目标位置，没有则为-1
     */
    int trySwapWindow(CellWindow win)
    {
        // Moves the window id into the slot the manager reports as empty. Returns that slot, or -1
        // when there is none or the manager is null.
        int winPos = -1;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "trySwapWindow: mPageWindowManager == null");
        }
        else
        {
            winPos = mPageWindowManager.getEmptyWinPos();
            if (winPos != -1)
            {
                mPageWindowManager.swapWindow(win.getWinID(), winPos);
            }
        }
        
        return winPos;
    }
    
    @Override
    public CellWindow createCellWindow()
    {
        // 创建窗口并加入容器
        LCCellWindow cellWindow = new LCCellWindow(getContext());
        addView(cellWindow);
        return cellWindow;
    }
    
    public SnapResult snapPic(String winID)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "snapPic: mPageWindowManager == null");
            // Null means no manager; otherwise the manager's result is returned as is.
            return null;
        }
        else
        {
            return mPageWindowManager.snapPic(winID);
        }
        
    }
    
    public ArrayList<PlayerSource> getPlayersByProperty(String key,
            String value)
    {
        // Returns null, not an empty list, when there is no manager or no players; otherwise a
        // list that may be empty.
        ArrayList<PlayerSource> playerSourceList = null;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "isStateTrue: mPageWindowManager == null");
            return playerSourceList;
        }
        else
        {
            List<CellPlayer> players = mPageWindowManager.getPlayers();
            if (ObjectUtils.isNull(players) || players.size() == 0)
            {
                Logger2.error(TAG,
                              "isStateTrue: players == null");
                return playerSourceList;
            }
            else
            {
                playerSourceList = new ArrayList<PlayerSource>();
                Logger2.info(TAG, "isStateTrue: for begin ");
                for (CellPlayer player : players)
                {
                    // A player with no value for the key matches only when value is null.
                    if(player.getSerializable(key) == null){
                        if(value == null) {
                            playerSourceList.add(player.getSource());
                        }
                        continue;
                    }
                    // Values are matched on their toString text; for example, a stored Integer 3
                    // matches the value "3".
                    if (player.getSerializable(key).toString().equals(value))
                    {
                        Logger2.info(TAG,
                                     "isStateTrue: value.toString == "
                                             + player.getSerializable(key).toString());
                        playerSourceList.add(player.getSource());
                    }
                }
                Logger2.info(TAG, "isStateTrue: for end");
            }
        }
        return playerSourceList;
    }
    
    @Override
    public void seekTo(int windowPos, int secs)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "seek: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation; a null manager only logs, and no seek event is sent.
            mPageWindowManager.seekTo(windowPos, secs);
        }
    }
    
    public void addLocalCamera(int winID, LocalCamera localCamera)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "addLocalCamera: mPageWindowManager == null");
        }
        else
        {
            // An existing player for the same camera is re-added to the window instead of building
            // a new LocalCameraPlayer; the same reuse pattern appears in every add method that
            // looks a player up by its source.
            CellPlayer player = mPageWindowManager.findPlayer(localCamera);
            if (player == null)
            {
                mPageWindowManager.addPlayer(winID,
                                             new LocalCameraPlayer(localCamera));
            }
            else
            {
                mPageWindowManager.addPlayer(winID, player);
            }
        }
    }
    
    @Override
    public void startRecord(int windowPos, RecordCamera recordCamera)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "startRecord: mPageWindowManager == null");
        }
        else
        {
            mPageWindowManager.startRecord(windowPos, recordCamera);
        }
    }
    
    public void addLiveCamera(int windowPos, CameraInfo liveCamera)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "addLiveCamera: mPageWindowManager == null");
        }
        else
        {
            // Same lookup-then-reuse as addCamera: a LiveCameraPlayer is built only when no player
            // already holds this camera info.
            CellPlayer player = mPageWindowManager.findPlayer(liveCamera);
            if (player == null)
            {
                mPageWindowManager.addPlayer(windowPos,
                                             new LiveCameraPlayer(liveCamera));
            }
            else
            {
                mPageWindowManager.addPlayer(windowPos, player);
            }
        }
    }
    
    @Override
    public void setPlayerSource(int windowPos, PlayerSetting setting)
    {
        // The log text names snapPic, but the path is setPlayerSource.
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "snapPic: mPageWindowManager == null");
        }
        else
        {
            mPageWindowManager.setPlayerSource(windowPos, setting);
        }
    }
    
    @Override
    public void addChannel(int windowPos, PlayerBridge bridge)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "addChannel: mPageWindowManager == null");
        }
        else
        {
            // When no player holds this bridge, existing players are scanned for a source with
            // equal properties, and the first match's properties object is handed to the new
            // bridge through setProperties before a ChannelPlayer is built.
            CellPlayer player = mPageWindowManager.findPlayer(bridge);
            if (player == null)
            {
            	List<CellPlayer> players = mPageWindowManager.getPlayers();
            	if (players != null)
            	{
					for (CellPlayer cellPlayer : players)
					{
						// Every current player's source must be a PlayerBridge for this cast; any
						// other source type throws ClassCastException.
						PlayerBridge look = (PlayerBridge)cellPlayer.getSource();
						
						if (look.getProperties().equalsProperties(bridge.getProperties()))
						{
							bridge.setProperties(look.getProperties());
							break;
						}
					}
            	}
            	
                mPageWindowManager.addPlayer(windowPos,
                                             new ChannelPlayer(bridge));
            }
            else
            {
                mPageWindowManager.addPlayer(windowPos, player);
            }
        }
    }
    
    public void putFloatProperty(int windowPos, String key, float value)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "putIntProperty: mPageWindowManager == null");
        }
        else
        {
            // Like every put method here, the value is dropped with no error when no player sits
            // at the position.
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                player.setFloat(key, value);
            }
        }
    }
    
    public void putIntProperty(int windowPos, String key, int value)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "putIntProperty: mPageWindowManager == null");
        }
        else
        {
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            // Dropped when no player sits at the position, as with the other setters.
            if (player != null)
            {
                player.setInt(key, value);
            }
        }
    }
    
    public void putSerializableProperty(int windowPos,
            String key,
            Serializable serial)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "putSerializableProperty: mPageWindowManager == null");
        }
        else
        {
            // Same position lookup; the object is stored through the player's setSerializable.
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                player.setSerializable(key, serial);
            }
        }
    }
    
    @Override
    public void putStringProperty(int windowPos, String key, String value)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "putStringProperty: mPageWindowManager == null");
        }
        else
        {
            // Same position lookup; the value is dropped when the slot has no player.
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                player.setString(key, value);
            }
        }
    }
    
    public void putStringListProperty(int windowPos,
            String key,
            ArrayList<String> list)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "putSerializableProperty: mPageWindowManager == null");
        }
        else
        {
            // Same position lookup; the list is stored through the player's setStringList.
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                player.setStringList(key, list);
            }
        }
    }
    
    public void putBooleanProperty(int windowPos, String key, boolean newValue)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "putBooleanProperty: mPageWindowManager == null");
        }
        else
        {
            // Same position lookup; the flag is dropped when the slot has no player.
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                player.setBoolean(key, newValue);
            }
        }
    }
    
    @Override
    public void setPtzEnabled(int windowPos, boolean enabled)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "openPTZ: mPageWindowManager == null");
        }
        else
        {
            // One boolean chooses between the manager's openPTZ and closePTZ.
            if (enabled)
            {
                mPageWindowManager.openPTZ(windowPos);
            }
            else
            {
                mPageWindowManager.closePTZ(windowPos);
            }
        }
    }
    
    public void addWindowListener(WindowListener l)
    {
        if (ObjectUtils.isNull(mWindowListeners))
        {
            Logger2.error(TAG,
                          "addWindowListener: mWindowListeners == null");
        }
        else
        {
            // Duplicates are not checked, so a listener added twice gets every callback twice.
            mWindowListeners.add(l);
        }
    }
    
    @Override
    public void sendEvent(BaseEvent event)
    {
        if (ObjectUtils.isNull(mDispatcher))
        {
            Logger2.error(TAG, "sendEvent returned: mDispatcher == null");
        }
        else
        {
            // Delegates to the dispatcher; how sendEvent differs from postEvent is decided there.
            mDispatcher.sendEvent(event);
        }
    }
    
    @Override
    public void addChildDispatcher(EventDispatcher dispatcher)
    {
        if (ObjectUtils.isNull(mDispatcher))
        {
            Logger2.error(TAG,
                          "addChildDispatcher returned: mDispatcher == null");
        }
        else
        {
            // init uses this to register the page window manager as a child dispatcher.
            mDispatcher.addChildDispatcher(dispatcher);
        }
        
    }
    
    @Override
    public void addChannels(List<PlayerBridge> bridgeList)
    {
        // bridgeList must be non-null. Unlike addChannel, every bridge gets a new ChannelPlayer
        // with no reuse lookup, and the players are built even when the manager is null.
        List<CellPlayer> playerList = new ArrayList<>();
        for (PlayerBridge bridge : bridgeList)
        {
            playerList.add(new ChannelPlayer(bridge));
        }
        
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "addChannels: mPageWindowManager == null");
        }
        else
        {
            mPageWindowManager.addPlayers(playerList);
            // After the bulk add, window 0 is selected again through the dispatcher.
            sendEvent(new CellMessage(EventID.WINDOW_SELECTED, 0));
        }
        
    }
    
    public boolean isCameraExist(int winID)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "isCameraExist: mPageWindowManager == null");
            return false;
        }
        else
        {
            // False when there is no manager; otherwise the manager's hasCamera result.
            return mPageWindowManager.hasCamera(winID);
        }
    }
    
    boolean processMoveCellWinEvent(MotionEvent event)
    {
        // Returning true consumes the touch, so child windows see no move, up or cancel while a
        // window is being dragged.
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "processMoveCellWinEvent: mPageWindowManager == null");
            return false;
        }
        else if (isDragging())
        {
            // The moving window comes from getDraggingWindow, while cancelDragging resets the
            // selected window.
            LCCellWindow win = (LCCellWindow)mPageWindowManager.getDraggingWindow();
            
            if (ObjectUtils.isNull(win))
            {
                Logger2.error(TAG,
                              "processMoveCellWinEvent: win == null");
                return false;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                moveCellWindow(win, event.getRawX(), event.getRawY());
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP
                    || (event.getAction() == MotionEvent.ACTION_CANCEL))
            {
                // The drag ends on ACTION_CANCEL as on ACTION_UP; other actions, such as
                // ACTION_DOWN, fall through to return false.
                onLongClickMoveEnd(win, event.getRawX(), event.getRawY());
                return true;
            }
        }
        return false;
    }
    
    boolean processWindowEvent(CellMessage msg)
    {
        // WINDOW_SELECTED, WINDOW_MAX, WINDOW_RESUME and WINDOW_DRAGING_START fall through to
        // return false after being handled, so dispatchEvent also forwards them to the dispatcher;
        // the other handled ids return true.
        if (ObjectUtils.isNull(mWindowListeners))
        {
            Logger2.error(TAG,
                          "processCellWindowEvent: mWindowListeners == null");
            return false;
        }
        else if (msg.getEventId() == EventID.WINDOW_SELECTED)
        {
            if (ObjectUtils.isNull(mPageWindowManager))
            {
                Logger2.error(TAG,
                              "processCellWindowEvent: mPageWindowManager == null");
                return false;
            }
            else
            {
                // The manager's selection changes before any listener is told.
                mPageWindowManager.selectWindow(msg.getWinId());
                // 是否需要选中的点
                if (isNeedSelectedPoint() == true)
                {
                    float[] selectedPoint = null;
                    // The message data must be a Bundle or null, and SELECTED_POINT must hold a
                    // float array of at least two entries; a null array throws when indexed.
                    Bundle b = (Bundle)msg.getData();
                    if (null == b)
                    {
                        selectedPoint = new float[] { 0.0f, 0.0f };
                    }
                    else
                    {
                        selectedPoint = (float[])b.getSerializable("SELECTED_POINT");
                    }
                    
                    for (WindowListener l : mWindowListeners)
                    {
                        // 设置窗口被选中
                        l.onWindowSelected(msg.getWinId(),
                                           selectedPoint[0],
                                           selectedPoint[1]);
                    }
                }
                else
                {
                    for (WindowListener l : mWindowListeners)
                    {
                        // 设置窗口被选中
                        l.onWindowSelected(msg.getWinId(), -1.0f, -1.0f);
                    }
                }
            }
        }
        else if (msg.getEventId() == EventID.WINDOW_MAX)
        {
            for (WindowListener l : mWindowListeners)
            {
                // Listeners get state 1 for maximize and 0 for resume.
                l.onWindowState(msg.getWinId(), 1);
            }
        }
        else if (msg.getEventId() == EventID.WINDOW_RESUME)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onWindowState(msg.getWinId(), 0);
            }
        }
        else if (msg.getEventId() == EventID.EZOOM_BEGIN)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onEzoomBegin(msg.getWinId());
            }
            
            return true;
        }
        else if (msg.getEventId() == EventID.EZOOMING)
        {
            for (WindowListener l : mWindowListeners)
            {
                // EZOOMING and PTZ_ZOOMING data must be a Float; the slip and fling ids carry a
                // Direction and PTZ_ZOOM_END carries a ZoomType.
                l.onEzooming(msg.getWinId(), (Float)msg.getData());
            }
            
            return true;
        }
        else if (msg.getEventId() == EventID.EZOOM_END)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onEzoomEnd(msg.getWinId());
            }
            
            return true;
        }
        else if (msg.getEventId() == EventID.SLIPPING_BEGIN)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onSlipBegin(msg.getWinId(), (Direction)msg.getData());
            }
            
            return true;
        }
        else if (msg.getEventId() == EventID.FlINGING)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onFlinging(msg.getWinId(), (Direction)msg.getData());
            }
            
            return true;
        }
        else if (msg.getEventId() == EventID.SLIPPING_END)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onSlipEnd(msg.getWinId(), (Direction)msg.getData());
            }
            
            return true;
        }

        else if (msg.getEventId() == EventID.PTZ_ZOOM_BEGIN)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onPtzZoomBegin(msg.getWinId());
            }
            
            return true;
        }
        else if (msg.getEventId() == EventID.PTZ_ZOOMING)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onPtzZooming(msg.getWinId(), (Float)msg.getData());
            }
            
            return true;
        }
        else if (msg.getEventId() == EventID.PTZ_ZOOM_END)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onPtzZoomEnd(msg.getWinId(), (ZoomType)msg.getData());
            }
            
            return true;
        }
        else if (msg.getEventId() == EventID.WINDOW_DRAGING_START)
        {
            // 拖动开始
            onStartDragging(msg.getWinId());
        }
        else if (msg.getEventId() == EventID.PAGE_CHANGE_END)
        {
            Logger2.info(TAG,
                         "processCellWindowEvent:  == "
                                 + msg.toString());
            for (WindowListener l : mWindowListeners)
            {
                // The Bundle is read again for each listener; a missing int key reads as 0, as
                // Bundle.getInt does.
                Bundle b = (Bundle)msg.getData();
                l.onPageChangeEnd(msg.getWinId(),
                                  b.getInt("cur_page_index"),
                                  b.getInt("page_size"),
                                  (PageChange)b.getSerializable("page_change_dir"));
            }
            
            return true;
            
        }
        else if (msg.getEventId() == EventID.PAGE_CHANGE_START)
        {
            Logger2.info(TAG,
                         "processCellWindowEvent:  == "
                                 + msg.toString());
            for (WindowListener l : mWindowListeners)
            {
                Bundle b = (Bundle)msg.getData();
                l.onPageChangeStart(msg.getWinId(),
                                    b.getInt("cur_page_index"),
                                    b.getInt("page_size"),
                                    (PageChange)b.getSerializable("page_change_dir"));
            }
            
            return true;
            
        }
        else if (msg.getEventId() == EventID.ADD_CAMERA)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onAddCamera(msg.getWinId());
            }
            
            return true;
            
        }
        else if (msg.getEventId() == EventID.WINDOW_SIZE_CHANGED)
        {
            for (WindowListener l : mWindowListeners)
            {
                Bundle b = (Bundle)msg.getData();
                // A missing width or height key reads as 0, as Bundle.getInt does.
                l.onWindowSizeChanged(msg.getWinId(), b.getInt("cell_window_width"), b.getInt("cell_window_height"));
            }
            
            return true;
            
        }
        else if (msg.getEventId() == EventID.ADD_CAMERA_SUCCESS)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onCameraReady(msg.getWinId());
            }
            
            return true;
            
        }
        else if (msg.getEventId() == EventID.REMOVE_CAMERA_SUCCESS)
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onRemoveCameraSuccess(msg.getWinId());
            }
            
            return true;
            
        }
        
        return false;
    }
    
    public int getPlayerID(int winId)
    {
        // -1 means no manager; otherwise the manager's id is returned, and callers compare it with
        // event player ids.
        int pid = -1;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "getPlayerID: mPageWindowManager == null");
            return pid;
        }
        else
        {
            return mPageWindowManager.getPlayerId(winId);
        }
    }
    
    public int getIntProperty(int windowPos, String key)
    {
        // 0 is returned both with no manager and with no player at the position.
        int intValue = 0;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getIntProperty: mPageWindowManager == null");
        }
        else
        {
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                intValue = player.getInt(key);
            }
            
        }
        return intValue;
    }
    
    public void addCamera(int winID, CameraInfo cameraInfo)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "addCamera: mPageWindowManager == null");
        }
        else
        {
            // Same lookup-then-reuse as addLiveCamera, building a LiveCameraPlayer only for an
            // unknown camera.
            CellPlayer player = mPageWindowManager.findPlayer(cameraInfo);
            if (player == null)
            {
                mPageWindowManager.addPlayer(winID,
                                             new LiveCameraPlayer(cameraInfo));
            }
            else
            {
                mPageWindowManager.addPlayer(winID, player);
            }
        }
    }
    
    public void startTalk(int windowPos, boolean normal)
    {
        // Only a PlayerBridge source starts a talk; any other source, or none, does nothing.
        PlayerSource playerSource = getPlayerSource(windowPos);
        if (playerSource != null && playerSource instanceof PlayerBridge)
        {
            PlayerBridge bridge = (PlayerBridge)playerSource;
            // The result listener is bound to this bridge before the talk starts, so callbacks for
            // this talk reach it.
            LCSDK_Talk.setListener(new TalkResultListener(bridge));
            // A channel type below 2 takes the startDHTalk path with no user, password or key.
            if (bridge.getChannelType() < 2)
            {
                LCSDK_Talk.startDHTalk(bridge.getDeviceId(),
                                      bridge.getChannel(),
                                      false,
                                      true);
            }
            else
            {
                String talkKey = "";
                boolean send = true;
                // Key choice: a special serial and device pair uses the serial itself, otherwise
                // the key is derived by getTalkKey; a secure bridge overrides both with
                // getTalkKeyEx and clears the send flag.
                if(TalkUtils.isSpecial(bridge.getSerial(), bridge.getDeviceId())) {
                    talkKey = bridge.getSerial();
                } else {
                    talkKey = TalkUtils.getTalkKey(bridge.getSerial());
                }
                if(bridge.isSecure()) {
                    talkKey = TalkUtils.getTalkKeyEx(bridge.getSerial());
                    send = false;
                }
                LCSDK_Talk.startTalk(bridge.getDeviceId(),
                                     bridge.getChannel(),
                                     bridge.getUser(),
                                     bridge.getPassword(),
                                     normal ? 5 : 0,
                                     send,
                                     talkKey,
                                     false);
            }
        }
    }
    
    @Override
    public void postEvent(BaseEvent event)
    {
        if (ObjectUtils.isNull(mDispatcher))
        {
            Logger2.error(TAG, "postEvent returned: mDispatcher == null");
        }
        else
        {
            // Delegates to the dispatcher; a null dispatcher only logs.
            mDispatcher.postEvent(event);
        }
    }
    
    @Override
    public void removeChildDispatcher(EventDispatcher dispatcher)
    {
        if (ObjectUtils.isNull(mDispatcher))
        {
            Logger2.error(TAG,
                          "removeChildDispatcher returned: mDispatcher == null");
        }
        else
        {
            mDispatcher.removeChildDispatcher(dispatcher);
        }
        
    }
    
    @Override
    public boolean isMaximized()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "isMaximized: mPlayerManager == null");
            return false;
        }
        // False when there is no manager.
        return mPageWindowManager.isMaximized();
    }
    
    public CellPlayer getPlayer(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "getPlayer: mPageWindowManager == null");
            return null;
        }
        else
        {
            CellPlayer player = null;
            // The player is found through the window lookup, not findPlayer; null when no window
            // matches.
            CellWindow win = mPageWindowManager.getCellWindow(windowPos);
            if (win != null)
            {
                player = win.getPlayer();
            }
            
            return player;
        }
    }
    
    @Override
    public String getStringProperty(int windowPos, String key)
    {
        // null is returned both with no manager and with no player at the position.
        String stringValue = null;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getStringProperty: mPageWindowManager == null");
        }
        else
        {
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                stringValue = player.getString(key);
            }
            
        }
        return stringValue;
    }
    
    public void addCloudRecordCamera(int winID, CameraInfo cameraInfo)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "addCloudRecordCamera: mPageWindowManager == null");
        }
        else
        {
            // Same lookup-then-reuse, building a CloudRecordPlayer only for an unknown camera.
            CellPlayer player = mPageWindowManager.findPlayer(cameraInfo);
            if (player == null)
            {
                mPageWindowManager.addPlayer(winID,
                                             new CloudRecordPlayer(cameraInfo));
            }
            else
            {
                mPageWindowManager.addPlayer(winID, player);
            }
        }
    }
    
    @Override
    public boolean isDragging()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "isDragging: mPageWindowManager == null");
            return false;
        }
        // The manager's drag flag decides whether touches are captured for moving a window.
        return mPageWindowManager.isDragging();
    }

    @Override
    public boolean dispatchEvent(BaseEvent event)
    {
        // Local handling comes first; only when it returns false is the event passed to the
        // dispatcher, and that result is returned. A null dispatcher counts as handled.
        if (event instanceof CellMessage)
        {
            if (processWindowEvent((CellMessage)event))
            {
                return true;
            }
        }
        else if (event instanceof PlayerStateEvent)
        {
            if (processPlayerEvent((PlayerStateEvent)event))
            {
                return true;
            }
        }
        
        if (ObjectUtils.isNull(mDispatcher))
        {
            Logger2.error(TAG, "dispatchEvent returned: mDispatcher == null");
            return true;
        }
        else
        {
            return mDispatcher.dispatchEvent(event);
        }
    }
    
    public int getWindowPosByWinID(int winID)
    {
        int windowPos = -1;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getWindowPosByWinID: mPageWindowManager == null");
        }
        else
        {
            // -1 when there is no manager or no window with this id.
            windowPos = (mPageWindowManager.getCellWindow(winID) == null ? -1
                    : mPageWindowManager.getCellWindow(winID).getWinPos());
        }
        return windowPos;
    }
    
    public void addRecordCamera(int winID, CameraInfo cameraInfo)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "addRecordCamera: mPageWindowManager == null");
        }
        else
        {
            // Same lookup-then-reuse, building a RecordCameraPlayer only for an unknown camera.
            CellPlayer player = mPageWindowManager.findPlayer(cameraInfo);
            if (player == null)
            {
                mPageWindowManager.addPlayer(winID,
                                             new RecordCameraPlayer(cameraInfo));
            }
            else
            {
                mPageWindowManager.addPlayer(winID, player);
            }
        }
    }
    
    @Override
    public boolean isNeedSelectedPoint()
    {
        return mNeedSelectedPoint;
    }
    
    public boolean getBooleanProperty(int windowPos, String key)
    {
        // false is returned both with no manager and with no player at the position.
        boolean newValue = false;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getBooleanProperty: mPageWindowManager == null");
        }
        else
        {
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                newValue = player.getBoolean(key);
            }
            
        }
        return newValue;
        
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Only single-pointer events are checked for dragging, so multi-touch gestures always
        // reach the children.
        if (event.getPointerCount() == 1)
        {
            if (processMoveCellWinEvent(event))
            {
                return true;
            }
        }
        
        // true is returned whatever the children return, so every touch counts as consumed by this
        // view.
        super.dispatchTouchEvent(event);
        return true;
    }
    
    @Override
    public Serializable getSerializableProperty(int windowPos, String key)
    {
        // null is returned both with no manager and with no player at the position.
        Serializable serial = null;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getSerializableProperty: mPageWindowManager == null");
        }
        else
        {
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                serial = player.getSerializable(key);
            }
            
        }
        return serial;
    }
    
    public void deleteWindow(int windowId)
    {
        // Listeners run before the manager deletes the window, so the window still exists while
        // they are told.
        if (!ObjectUtils.isNull(mWindowListeners))
        {
            for (WindowListener l : mWindowListeners)
            {
                l.onWindowDeleted(windowId);
            }
        }
        
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "onDelete: mPageWindowManager == null");
        }
        else
        {
            mPageWindowManager.deleteWindow(windowId);
        }
    }

    @Override
    public boolean isTouchIntercepted()
    {
        // Touch is intercepted exactly while the manager reports a drag.
        return isDragging();
    }

    @Override
    public boolean isFreezeMode()
    {
        return mFreezeMode;
    }
    
    public ArrayList<String> getStringListProperty(int windowPos, String key)
    {
        // null is returned both with no manager and with no player at the position.
        ArrayList<String> list = null;
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getSerializableProperty: mPageWindowManager == null");
        }
        else
        {
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            if (player != null)
            {
                list = player.getStringList(key);
            }
            
        }
        return list;
    }
    
    public void replaceWindowCamera(int windowPos, CameraInfo cameraInfo)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "addCloudRecordCamera: mPageWindowManager == null");
        }
        else
        {
            // The current player, which may be null, is passed with the new camera info for the
            // manager to replace.
            CellPlayer player = mPageWindowManager.findPlayer(windowPos);
            mPageWindowManager.replacePlayer(windowPos,
                                             player,
                                             cameraInfo);
        }
    }
    
    @Override
    public void playCurPage()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "playCurPage: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation to the manager's playCurPage.
            mPageWindowManager.playCurPage();
        }
        
    }
    
    @Override
    public void play(int winID)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "play: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation; a null manager only logs.
            mPageWindowManager.play(winID);
        }
    }
    
    @Override
    public void stopCurPage()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "stopCurPage: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation to the manager's stopCurPage.
            mPageWindowManager.stopCurPage();
        }
    }
    
    public void stopPlayer(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "stop: mPageWindowManager == null");
        }
        else
        {
            // Calls the manager's stop, a different call from the one stopWindow uses.
            mPageWindowManager.stop(windowPos);
        }
    }
    
    @Override
    public void setCloudRecordParam(int windowPos, String param)
    {
        // Only a CloudSource takes the parameter; other sources ignore it.
        PlayerSource playerSource = getPlayerSource(windowPos);
        if (playerSource != null && playerSource instanceof CloudSource)
        {
            CloudSource bridge = (CloudSource)playerSource;
            bridge.setParam(param);
        }
    }
    
    @Override
    public List<EventDispatcher> getChildDispatchers()
    {
        if (ObjectUtils.isNull(mDispatcher))
        {
            Logger2.error(TAG,
                          "getChildDispatchers returned: mDispatcher == null");
            // null means there is no dispatcher, not an empty child list.
            return null;
        }
        else
        {
            return mDispatcher.getChildDispatchers();
        }
    }
    
    public int getCurPageCellCount()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "isMaximized: mPlayerManager == null");
            return 0;
        }
        
        // A maximized page counts as one cell; isCurPageNeedToPlay uses this count as its range of
        // positions.
        if (isMaximized())
        {
            return 1;
        }
        else
        {
            return mPageWindowManager.getCellCount();
        }
    }
    
    public int getCurTalkWinID()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getCurTalkWinID: mPageWindowManager == null");
            return -1;
        }
        else
        {
            // -1 when there is no manager.
            return mPageWindowManager.getCurTalkWinID();
        }
    }
    
    public int getPageSize()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getPageSize: mPageWindowManager == null");
            // 0 when there is no manager.
            return 0;
        }
        else
        {
            return mPageWindowManager.getPageSize();
        }
        
    }
    
    @Override
    public EventDispatcher getParentDispatcher()
    {
        if (ObjectUtils.isNull(mDispatcher))
        {
            Logger2.error(TAG,
                          "getParentDispatcher returned: mDispatcher == null");
            return null;
        }
        // null when there is no dispatcher.
        return mDispatcher.getParentDispatcher();
    }
    
    @Override
    public int getSelectedWinID()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getSelectedWinID: mPageWindowManager == null");
            // -1 when there is no manager; getSourceType and the event filters pass it on.
            return -1;
        }
        return mPageWindowManager.getSelectedWinID();
    }
    
    @Override
    public int getWindowHeight()
    {
        
        // The configuration is loaded on demand if init has not set it.
        if (mConfiguration == null)
        {
            mConfiguration = getResources().getConfiguration();
        }
        
        DisplayMetrics dm = getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int windowHeight = 0;
        // Landscape uses the full screen height minus vertical padding; portrait uses 9/16 of the
        // screen width. Example: a 1080 px wide portrait screen gives 1080 * 0.5625 = 607.5,
        // truncated to 607.
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            windowHeight = height - (getPaddingBottom() + getPaddingTop());
        }
        else
        {
            windowHeight = (int)(width * mWindowRatio);
        }
        return windowHeight;
    }

    @Override
    public int getWindowWidth()
    {
        int windowWidth = 0;
        // mConfiguration must already be set, as init does. Landscape uses the root view's right
        // edge minus horizontal padding; portrait uses the screen width.
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            windowWidth = getRootView().getRight() - (getPaddingLeft() + getPaddingRight());
        }
        else
        {
            windowWidth = getDisplayMetrics().widthPixels;
        }
        return windowWidth;
    }
    
    public void release()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "uninit: mPageWindowManager == null");
        }
        else
        {
            // With the outline view null, border updates and hiding it become no-ops; this happens
            // only when the manager is non-null.
            mDraggingCopyView = null;
            mPageWindowManager.release();
        }
    }
    
    public void stopWindow(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "stop: mPageWindowManager == null");
        }
        else
        {
            mPageWindowManager.stopWindow(windowPos);
        }
        
    }
    
    @Override
    public void setChannelParam(int windowPos, String param)
    {
        PlayerSource playerSource = getPlayerSource(windowPos);
        // Only a PlayerBridge source takes the parameter; other sources ignore it.
        if (playerSource != null && playerSource instanceof PlayerBridge)
        {
            PlayerBridge bridge = (PlayerBridge)playerSource;
            bridge.setParam(param);
        }
    }
    
    public void maximizeOrResume()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "maximizeOrResume: mPageWindowManager == null");
        }
        else
        {
            // Freeze mode is checked before cancelDragging, so in freeze mode a drag in progress
            // is kept.
            if (isFreezeMode())
            {
                Logger2.info(TAG,
                             "maximizeOrResume: isFreezeMode = true");
            }
            else
            {
                cancelDragging();
                // The manager's maximizeWindow is called for both maximizing and restoring the
                // window.
                mPageWindowManager.maximizeWindow();
            }
        }
    }

    @Override
    public boolean isSoundOpened(int windosId)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "isSoundOpened: mPageWindowManager == null");
            return false;
        }
        // false when there is no manager.
        return mPageWindowManager.isSoundOpened(windosId);
    }

    @Override
    public PlayState getPlayState(int winId)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getPlayState: mPageWindowManager == null");
            // null when there is no manager; isActive treats null as not active.
            return null;
        }
        return mPageWindowManager.getPlayState(winId);
    }
    
    public void resumeWindow()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "maximizeOrResume: mPageWindowManager == null");
        }
        else
        {
            // Unlike maximizeOrResume, the drag is cancelled before the freeze check, so it is
            // cancelled even in freeze mode.
            cancelDragging();
            if (isFreezeMode())
            {
                Logger2.info(TAG,
                             "maximizeOrResume: isFreezeMode = true");
            }
            else
            {
                mPageWindowManager.resumeWindow();
            }
        }
    }
    
    @Override
    public PlayerSource getPlayerSource(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "getPlayerSource: mPageWindowManager == null");
            return null;
        }
        // null when there is no manager; the talk and param setters then do nothing.
        return mPageWindowManager.getPlayerSource(windowPos);
    }

    public boolean isCurPageTalkOpened()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "isCurPageTalkOpened: mPageWindowManager == null");
            return false;
        }
        
        // false when there is no manager.
        return mPageWindowManager.isCurPageTalkOpened();
    }

    public void resumeSound()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "resumeSound: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation to the manager's resumeSound.
            mPageWindowManager.resumeSound();
        }
        
    }
    
    @Override
    public boolean isRecording(int winId)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "isRecording: mPageWindowManager == null");
            return false;
        }
        // false when there is no manager.
        return mPageWindowManager.isRecording(winId);
    }
    
    public void closeCurPageSound()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "closeSound: mPageWindowManager == null");
            return;
        }
        
        // Plain delegation; a null manager logs and returns early.
        mPageWindowManager.closeSound();
    }
    
    @Override
    public void resumePlayer(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "resume: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation to the manager's resumePlayer.
            mPageWindowManager.resumePlayer(windowPos);
        }
        
    }
    
    @Override
    public void pausePlayer(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "pause: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation to the manager's pausePlayer.
            mPageWindowManager.pausePlayer(windowPos);
        }
    }
    
    public boolean isCurPageNeedToPlay()
    {
        // Positions 0 to count-1 are scanned, and the first player that is not playing but can
        // play returns true. With a count of 0 the loop never runs and false is returned.
        int selectedCount = getCurPageCellCount();
        for (int i = 0; i < selectedCount; i++)
        {
            if (ObjectUtils.isNull(mPageWindowManager))
            {
                Logger2.error(TAG,
                              "isCurPageNeedToPlay returned: mPageWindowManager == null");
                return false;
            }
            
            CellPlayer player = mPageWindowManager.findPlayer(i);
            
            if (ObjectUtils.isNull(player))
            {
                Logger2.error(TAG,
                              "isCurPageNeedToPlay returned: player == null");
                continue;
            }
            
            PlayerSource source = player.getSource();
            
            if (ObjectUtils.isNull(source))
            {
                Logger2.error(TAG,
                              "isCurPageNeedToPlay returned: source == null");
                continue;
            }
            else if (player.getSerializable("lc.player.property.PLAY_STATE") != PlayState.PLAYING)
            {
                // An online player whose source is a CloudSource with a token, or a disabled
                // CloudSource, is marked CAN_PLAY first. Example: slot 0 playing, slot 1 stopped,
                // online, with a token: slot 1 is marked and true is returned.
                if (player.getBoolean("lc.player.property.PROPERTY_CHANNEL_ONLINE")
                        && (source instanceof CloudSource)
                        && (!TextUtils.isEmpty(((CloudSource)source).getToken())
                            || !((CloudSource)source).isEnabled()))
                {
                    player.setBoolean("lc.player.property.CAN_PLAY", true);
                    return true;
                }
                // Otherwise the CAN_PLAY flag already stored on the player at this position
                // decides.
                if (getBooleanProperty(i, "lc.player.property.CAN_PLAY"))
                {
                    return true;
                }
                
            }
            
        }
        
        return false;
    }
    
    public void refreshCurPagePlayersAndPlay()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "refreshCurPagePlayersAndPlay: mPageWindowManager == null");
        }
        else if (ObjectUtils.isNull(mWindowListeners))
        {
            Logger2.error(TAG,
                          "refreshCurPagePlayersAndPlay: mWindowListeners == null");
        }
        else
        {
            // Calls no play method; it only fires onCameraReady. When maximized only the selected
            // window is reported, otherwise every window that has a camera.
            if (isMaximized())
            {
                for (WindowListener l : mWindowListeners)
                {
                    if (mPageWindowManager.hasCamera(mPageWindowManager.getSelectedWinID()))
                    {
                        l.onCameraReady(mPageWindowManager.getSelectedWinID());
                    }
                }
            }
            else
            {
                List<CellWindow> windowList = mPageWindowManager.getAllWindows();
                for (CellWindow window : windowList)
                {
                    for (WindowListener l : mWindowListeners)
                    {
                        // hasCamera is checked again for each listener, inside the listener loop.
                        if (mPageWindowManager.hasCamera(window.getWinID()))
                        {
                            l.onCameraReady(window.getWinID());
                        }
                    }
                    
                }
            }
        }
    }
    
    @Override
    public void openPlayerSound(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "openSound: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation; a null manager only logs.
            mPageWindowManager.openPlayerSound(windowPos);
        }
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        Logger2.info(TAG,
                     "onConfigurationChanged: newConfig" + newConfig);
        
        // Metrics and configuration are refreshed first so that getWindowWidth and getWindowHeight
        // use the new values during the relayout.
        mDisplayMetrics = getResources().getDisplayMetrics();
        mConfiguration = newConfig;
        
        boolean needRefresh = mLastOrientation != newConfig.orientation;
        // Relayout happens here only in portrait with the flag set, and only if the view is shown
        // or the orientation really changed. Example: a hidden view rotated from landscape to
        // portrait is relaid out; a hidden portrait view with no rotation is not.
        if (mNeedRefreshAllCellWindowLayout
                && mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (isShown() || needRefresh)
            {
                if (ObjectUtils.isNull(mPageWindowManager))
                {
                    Logger2.error(TAG,
                                  "onConfigurationChanged: mPageWindowManager == null");
                }
                else
                {
                    cancelDragging();
                    mPageWindowManager.refreshWindowLayout(false);
                }
            }
        }
        // Updated on every change, relayout or not, so the next call compares against this
        // orientation.
        mLastOrientation = newConfig.orientation;
        
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Children are laid out first; the window relayout below then repositions them.
        super.onLayout(changed, l, t, r, b);
        
        // In practice the windows are relaid out whenever the bounds changed in landscape while
        // the view is shown; portrait is handled in onConfigurationChanged.
        if (changed
                && mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (((b == getDisplayMetrics().heightPixels
                    && r == getDisplayMetrics().widthPixels)
                    || (b != getDisplayMetrics().heightPixels
                    || r != getDisplayMetrics().widthPixels))
                    && isShown())
            {
                if (ObjectUtils.isNull(mPageWindowManager))
                {
                    Logger2.error(TAG,
                                  "onLayout: mPageWindowManager == null");
                }
                else
                {
                    // Any drag is cancelled first so its window snaps back before the slots are
                    // recomputed.
                    cancelDragging();
                    mPageWindowManager.refreshWindowLayout(false);
                }
            }

        }
    }
    
    @Override
    public void closeWindowSound(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "closeSound: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation; a null manager only logs.
            mPageWindowManager.closeWindowSound(windowPos);
        }
    }
    
    public boolean isCurPageRecordingActive()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "isCurPageRecording: mPageWindowManager == null");
            return false;
        }
        
        // false when there is no manager.
        return mPageWindowManager.isCurPageRecordingActive();
    }
    
    public void openWindowSound(int winId)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "openSound: mPageWindowManager == null");
        }
        else
        {
            // Takes a window id, unlike openPlayerSound, which takes a position.
            mPageWindowManager.openWindowSound(winId);
        }
    }
    
    public boolean hasRecordingWindow()
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "isCurPageRecording: mPageWindowManager == null");
            return false;
        }
        else
        {
            // false when there is no manager.
            return mPageWindowManager.hasRecordingWindow();
        }
    }
    
    @Override
    public boolean isTalkEnabled(int winID)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "isTalkEnabled: mPageWindowManager == null");
            return false;
        }
        else
        {
            // false when there is no manager.
            return mPageWindowManager.isTalkEnabled(winID);
        }
    }
    
    @Override
    public void stopRecord(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "stopRecord: mPageWindowManager == null");
            return;
        }
        else
        {
            // Plain delegation; a null manager logs and returns early.
            mPageWindowManager.stopRecord(windowPos);
        }
    }
    
    public void setCoverViewAdapter(CoverViewAdapter adapter)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "setCoverViewAdapter: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation; a null manager only logs.
            mPageWindowManager.setCoverViewAdapter(adapter);
        }
    }
    
    public void setFreezeMode(boolean freezeMode)
    {
        // Read by onLongClickMoveEnd, maximizeOrResume and resumeWindow.
        this.mFreezeMode = freezeMode;
    }
    
    public void setNeedRefreshAllCellWindowLayout(
            boolean needRefreshAllCellWindowLayout)
    {
        // Only the portrait branch of onConfigurationChanged reads this.
        this.mNeedRefreshAllCellWindowLayout = needRefreshAllCellWindowLayout;
    }
    
    public void setNeedSelectedPoint(boolean needSelectedPoint)
    {
        // Read when a WINDOW_SELECTED message is processed.
        this.mNeedSelectedPoint = needSelectedPoint;
    }
    
    @Override
    public void setParentDispatcher(EventDispatcher parent)
    {
        if (ObjectUtils.isNull(mDispatcher))
        {
            Logger2.error(TAG,
                          "setParentDispatcher returned: mDispatcher == null");
        }
        else
        {
            // Plain delegation; a null dispatcher only logs.
            mDispatcher.setParentDispatcher(parent);
        }
    }
    
    @Override
    public boolean isPTZOpened(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "isPTZOpened: mPageWindowManager == null");
            return false;
        }
        else
        {
            // false when there is no manager.
            return mPageWindowManager.isPTZOpened(windowPos);
        }
    }

    public void closeTalk(int windosId)
    {
        Log.i("info", "closeTalk="+windosId);
        // The source must be a PlayerBridge or null; any other type throws ClassCastException
        // before the talk is stopped.
        PlayerBridge playerSource = (PlayerBridge)getPlayerSource(windosId);
        // Sound, audio sampling and the talk are stopped whatever the window, then TALK_STATE is
        // cleared on the bridge's properties if it has any.
        LCSDK_Talk.stopSound();
        LCSDK_Talk.stopSampleAudio();
        LCSDK_Talk.stopTalk();
        if (playerSource != null && playerSource.getProperties() != null)
        {
            playerSource.getProperties().setBoolean("lc.player.property.TALK_STATE", false);
        }
         
    }
    
    @Override
    public boolean isRunP2p(int windowPos)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG, "isRunP2p: mPageWindowManager == null");
            return false;
        }
        else
        {
            // The argument is passed to getCellWindow; false when there is no manager or no such
            // window.
            CellWindow window = mPageWindowManager.getCellWindow(windowPos);
            if (ObjectUtils.isNull(window))
            {
                Logger2.error(TAG,
                              "isRunP2p returned: cellWindow == null");
                return false;
            }
            else
            {
                return window.isRunP2p();
            }
        }
    }
    
    public void playOtherWindowsOfCurPage(int winID)
    {
        if (ObjectUtils.isNull(mPageWindowManager))
        {
            Logger2.error(TAG,
                          "playOtherWindowsOfCurPage: mPageWindowManager == null");
        }
        else
        {
            // Plain delegation; a null manager only logs.
            mPageWindowManager.playOtherWindows(winID);
        }

    }

    /** Records what the window plays into the request's path. */
    public void sendRequest(int windowPos, RecordRequest request)
    {
        // Goes through startRecord, so a null manager only logs.
        startRecord(windowPos, new RecordCamera(request.path));
    }

    /** Plays the media file at the request's path in the window. */
    public void sendRequest(int windowPos, PathRequest request)
    {
        // The file source is set before play, so play starts the new file.
        FileSource source = new FileSource();
        source.setFilePath(request.path);
        setPlayerSource(windowPos, source);
        play(windowPos);
    }

    /** Whether the window has a player that plays, loads or is paused. */
    public boolean isActive(int winId)
    {
        // A null state, as with no manager, gives false. Example: a window with a camera in PAUSED
        // state counts as active.
        PlayState state = getPlayState(winId);
        return isCameraExist(winId) && state != null && state != PlayState.STOPPED && state != PlayState.FINISHED;
    }

    /** The key the window's encrypted record is played with. */
    public void setPassword(int windowPos, String password)
    {
        PlayerSource source = getPlayerSource(windowPos);
        if (source instanceof CameraInfo)
        {
            ((CameraInfo) source).psk = password == null ? "" : password;
        }
    }

    /** What the window plays: 5 a cloud record, 1 a device record, 4 a local file, 0 live or nothing. */
    public int getSourceType(int windowPos)
    {
        // A null player gives 0, since instanceof is false for null.
        CellPlayer player = getPlayer(windowPos);
        return player instanceof CloudRecordPlayer ? 5 : player instanceof RecordCameraPlayer ? 1
                : player instanceof FileSourcePlayer || player instanceof LocalCameraPlayer ? 4 : 0;
    }

    /** Whether the selected window plays a cloud record. */
    public boolean isCloudPlayback()
    {
        // With no manager, getSelectedWinID gives -1 and getPlayer returns null, so the result is
        // false.
        return getSourceType(getSelectedWinID()) == 5;
    }
}

/*
 * Owns a fixed set of cell windows built once from ViewAttributes.cellCount, and a flat list of
 * players across all pages. Public methods find a cell by window id, which is fixed per cell, or
 * by window position, which swaps change. They then act on its player and SDK play window (play,
 * pause, seek, sound, record, snapshot, PTZ) and report each outcome as a PlayerStateEvent. Page
 * slides and drag start and end are handled in dispatchEvent; other events go to child dispatchers
 * through an EventDispatcherImpl owned by this manager.
 */
package com.lorreno.videoview;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.videoview.command.PlayCommandHandler;
import com.lorreno.videoview.source.FileSource;
import com.lorreno.videoview.source.LocalCamera;
import com.lorreno.videoview.source.RecordCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video view's page window manager: ViewAttributes.cellCount cells, and the players of all
 * pages in slots (page * cellCount + windowPos). A page change swaps the cells' players.
 */
public class DefaultPageWindowManager implements PageWindowManager {
    /**
     * Keys into the players' property maps: STATE holds a PlayState, AUDIO and RECORD hold
     * booleans.
     */
    private static final String STATE = "lc.player.property.PLAY_STATE";
    private static final String AUDIO = "lc.player.property.PLAYER_AUDIO";
    private static final String RECORD = "lc.player.property.PLAYER_RECORD";

    private final LCVideoView view;
    private final EventDispatcherImpl dispatcher = new EventDispatcherImpl(this);
    /**
     * A cell keeps its winId for life, but its winPos changes in swapWindow, so cell() and
     * cellAt() can return different cells for the same number.
     */
    private final List<LCCellWindow> cells = new ArrayList<LCCellWindow>();
    /**
     * May hold nulls for empty slots, grows on demand in setSlot, and can be longer than one page.
     */
    private final List<CellPlayer> slots = new ArrayList<CellPlayer>();
    private int page;
    private int selectedWinId;
    private boolean maximized;
    /**
     * The cell being dragged between WINDOW_DRAGING_START and WINDOW_DRAGING_END; getEmptyWinPos
     * skips it.
     */
    private CellWindow dragging;

    public DefaultPageWindowManager(LCVideoView view) {
        this.view = view;
        // Window id, position and SDK window index start out equal (cell 2 has id 2, position 2
        // and index 2) until a swap moves positions.
        for (int i = 0; i < ViewAttributes.cellCount; i++) {
            LCCellWindow cell = (LCCellWindow) view.createCellWindow();
            cell.setWinID(i);
            cell.setWinPos(i);
            ((LCSDK_PlayWindow) cell.getPlayWindow()).setIndex(i);
            cell.select(false);
            cells.add(cell);
        }
        refreshWindowLayout(false);
    }

    private LCCellWindow cell(int winId) {
        for (LCCellWindow c : cells) {
            if (c.getWinID() == winId) return c;
        }
        return null;
    }

    private LCCellWindow cellAt(int windowPos) {
        for (LCCellWindow c : cells) {
            if (c.getWinPos() == windowPos) return c;
        }
        return null;
    }

    private LCSDK_PlayWindow window(LCCellWindow c) {
        return (LCSDK_PlayWindow) c.getPlayWindow();
    }

    private void setSlot(LCCellWindow c, CellPlayer p) {
        // Slot index on the current page. For example, with 4 cells on page 1, position 2 gives
        // 1*4+2 = 6, and the list is first padded with nulls up to index 6.
        int i = page * cells.size() + c.getWinPos();
        while (slots.size() <= i) slots.add(null);
        slots.set(i, p);
    }

    private CellPlayer slot(LCCellWindow c) {
        int i = page * cells.size() + c.getWinPos();
        // A slot past the end reads as empty rather than failing.
        return i < slots.size() ? slots.get(i) : null;
    }

    private void put(LCCellWindow c, CellPlayer p) {
        // Putting the same player again does nothing, so its stream is not stopped. Otherwise the
        // old stream is stopped, and the new player is stored in this page's slot so a page change
        // brings it back.
        if (c.getPlayer() == p) return;
        if (c.hasPlayer()) c.stop2();
        setSlot(c, p);
        c.setPlayer(p);
    }

    private void playerEvent(EventID id, LCCellWindow c) {
        if (c != null && c.hasPlayer()) sendEvent(new PlayerStateEvent(id, c.getPlayer().getPlayerID(), c.getWinID()));
    }

    /**
     * Chooses the player by the setting's runtime type, tested in this order. A setting of none of
     * these types gives null, and setPlayerSource then does nothing.
     */
    private static CellPlayer create(PlayerSetting s) {
        if (s instanceof CameraInfo) return new LiveCameraPlayer((CameraInfo) s);
        if (s instanceof LocalCamera) return new LocalCameraPlayer((LocalCamera) s);
        if (s instanceof FileSource) return new FileSourcePlayer((FileSource) s);
        if (s instanceof PlayerBridge) return new ChannelPlayer((PlayerBridge) s);
        return null;
    }

    @Override
    public void addPlayer(int winId, CellPlayer player) {
        LCCellWindow cell = cell(winId);
        if (cell == null) return;
        // Any other cell on this page holding the same player instance is emptied first, so the
        // player shows in one cell only.
        for (LCCellWindow c : cells) {
            if (c != cell && c.getPlayer() == player) put(c, null);
        }
        put(cell, player);
    }

    @Override
    public void addPlayers(List<CellPlayer> players) {
        // Every cell is stopped and emptied before the list replaces all slots. The first
        // cells.size() players fill page 0, and later ones wait for page changes.
        for (LCCellWindow c : cells) put(c, null);
        slots.clear();
        slots.addAll(players);
        page = 0;
        for (LCCellWindow c : cells) c.setPlayer(slot(c));
    }

    @Override
    public void replacePlayer(int windowPos, CellPlayer old, CameraInfo camera) {
        LCCellWindow c = cellAt(windowPos);
        if (c == null) return;
        // Keeps the kind of player: a record or cloud record player is replaced by one of the same
        // class for the new camera, and any other by a live player.
        CellPlayer p = old instanceof RecordCameraPlayer ? new RecordCameraPlayer(camera)
                : old instanceof CloudRecordPlayer ? new CloudRecordPlayer(camera) : new LiveCameraPlayer(camera);
        put(c, p);
    }

    @Override
    public void setPlayerSource(int windowPos, PlayerSetting setting) {
        LCCellWindow c = cellAt(windowPos);
        CellPlayer p = create(setting);
        if (c != null && p != null) put(c, p);
    }

    @Override
    public CellPlayer findPlayer(int windowPos) {
        LCCellWindow c = cellAt(windowPos);
        return c == null ? null : c.getPlayer();
    }

    /**
     * Compares by identity over the slots of all pages, so it matches only the same source object.
     */
    private CellPlayer findBySource(Object source) {
        for (CellPlayer p : slots) {
            if (p != null && p.getSource() == source) return p;
        }
        return null;
    }

    @Override
    public CellPlayer findPlayer(CameraInfo camera) {
        return findBySource(camera);
    }

    @Override
    public CellPlayer findPlayer(LocalCamera camera) {
        return findBySource(camera);
    }

    @Override
    public CellPlayer findPlayer(PlayerBridge bridge) {
        return findBySource(bridge);
    }

    @Override
    public List<CellPlayer> getPlayers() {
        List<CellPlayer> list = new ArrayList<CellPlayer>();
        for (CellPlayer p : slots) {
            if (p != null) list.add(p);
        }
        return list;
    }

    @Override
    public PlayerSource getPlayerSource(int windowPos) {
        CellPlayer p = findPlayer(windowPos);
        return p == null ? null : p.getSource();
    }

    @Override
    public int getPlayerId(int winId) {
        LCCellWindow c = cell(winId);
        // Returns -1 for a missing cell or an empty one.
        return c == null || !c.hasPlayer() ? -1 : c.getPlayer().getPlayerID();
    }

    @Override
    public boolean hasCamera(int winId) {
        LCCellWindow c = cell(winId);
        return c != null && c.hasPlayer();
    }

    @Override
    public CellWindow getCellWindow(int winId) {
        return cell(winId);
    }

    @Override
    public List<CellWindow> getAllWindows() {
        return new ArrayList<CellWindow>(cells);
    }

    @Override
    public int getCellCount() {
        return cells.size();
    }

    @Override
    public int getPageSize() {
        // Counts pages up to the last filled slot, with at least one page. With 4 cells and the
        // last player in slot 5, (5+4)/4 = 2 pages; with all slots empty, last is -1 and (-1+4)/4
        // = 0, which is raised to 1.
        int last = slots.size() - 1;
        while (last >= 0 && slots.get(last) == null) last--;
        return Math.max(1, (last + cells.size()) / cells.size());
    }

    @Override
    public void selectWindow(int winId) {
        selectedWinId = winId;
        for (LCCellWindow c : cells) c.select(c.getWinID() == winId);
    }

    @Override
    public CellWindow getSelectedWindow() {
        return cell(selectedWinId);
    }

    @Override
    public int getSelectedWinID() {
        return selectedWinId;
    }

    @Override
    public int getEmptyWinPos() {
        if (maximized) return -1;
        for (int pos = 0; pos < cells.size(); pos++) {
            LCCellWindow c = cellAt(pos);
            // Positions are scanned in order, so the lowest free one wins; a maximized view or a
            // cell being dragged offers none.
            if (c != null && !c.hasPlayer() && c != dragging) return pos;
        }
        return -1;
    }

    @Override
    public void setSwapBorder(int windowPos, boolean highlight) {
        LCCellWindow c = cellAt(windowPos);
        // Dropping the highlight restores the selected or the normal border, depending on whether
        // this cell is the selected one.
        if (c != null) c.setWindowBorder(highlight ? ColorConstants.SWAP_BORDER_COLOR
                : c.getWinID() == selectedWinId ? ColorConstants.SELECTED_BORDER : ColorConstants.NORMAL_BORDER);
    }

    @Override
    public void swapWindow(int winId, int windowPos) {
        LCCellWindow a = cell(winId), b = cellAt(windowPos);
        if (a == null || b == null || a == b) return;
        // Players are read before the positions change, since slot() indexes by position, and
        // written back afterwards so each player follows its cell. For example, on page 0, cell A
        // at 0 with P and cell B at 3 with Q end as A at 3 with slot 3 = P, and B at 0 with slot 0
        // = Q.
        CellPlayer pa = slot(a), pb = slot(b);
        int posA = a.getWinPos();
        a.setWinPos(windowPos);
        b.setWinPos(posA);
        setSlot(a, pa);
        setSlot(b, pb);
        refreshWindowLayout(false);
    }

    @Override
    public void deleteWindow(int winId) {
        LCCellWindow c = cell(winId);
        if (c != null) put(c, null);
    }

    @Override
    public CellWindow getDraggingWindow() {
        return dragging;
    }

    @Override
    public boolean isDragging() {
        return dragging != null;
    }

    @Override
    public void maximizeWindow() {
        // A second call acts as a toggle and restores the grid.
        if (maximized) {
            resumeWindow();
            return;
        }
        maximized = true;
        refreshWindowLayout(false);
        sendEvent(new CellMessage(EventID.WINDOW_MAX, selectedWinId));
    }

    @Override
    public void resumeWindow() {
        if (!maximized) return;
        maximized = false;
        refreshWindowLayout(false);
        sendEvent(new CellMessage(EventID.WINDOW_RESUME, selectedWinId));
    }

    @Override
    public boolean isMaximized() {
        return maximized;
    }

    /** Lays the cells out again for the view's size (always recomputed, whatever force says). */
    @Override
    public void refreshWindowLayout(boolean force) {
        Rect container = new Rect(0, 0, view.getWindowWidth(), view.getWindowHeight());
        for (LCCellWindow c : cells) {
            // When maximized, only the selected cell shows and it fills the container; hidden
            // cells keep their old rect.
            boolean shown = !maximized || c.getWinID() == selectedWinId;
            c.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                c.setWindowRect(maximized ? RectCalculator.calcRect(container)
                        : RectCalculator.calcRect(c.getWinPos(), container));
            }
        }
    }

    @Override
    public void setCoverViewAdapter(CoverViewAdapter adapter) {
        for (LCCellWindow c : cells) {
            View v = adapter == null ? null : adapter.getCoverView(c.getWinID());
            if (v != null) c.addView(v);
        }
    }

    private void runPlay(LCCellWindow c) {
        // A player whose CAN_PLAY is false is skipped. Otherwise LOADING is set and announced
        // before the play command runs on the cell.
        if (c == null || !c.hasPlayer() || !c.getPlayer().getBoolean("lc.player.property.CAN_PLAY")) return;
        c.getPlayer().setProperty(STATE, PlayState.LOADING);
        playerEvent(EventID.PLAYER_LOADING, c);
        c.handleEvent(new PlayCommandHandler());
    }

    @Override
    public void play(int winId) {
        runPlay(cell(winId));
    }

    @Override
    public void playCurPage() {
        for (LCCellWindow c : cells) {
            // When maximized, only the visible selected cell is played; playOtherWindows ignores
            // the maximized state.
            if (!maximized || c.getWinID() == selectedWinId) runPlay(c);
        }
    }

    @Override
    public void playOtherWindows(int winId) {
        for (LCCellWindow c : cells) {
            if (c.getWinID() != winId) runPlay(c);
        }
    }

    @Override
    public void stop(int windowPos) {
        LCCellWindow c = cellAt(windowPos);
        if (c != null) c.stop2();
    }

    /** Stops the window's recording and its player. */
    @Override
    public void stopWindow(int windowPos) {
        stopRecord(windowPos);
        stop(windowPos);
    }

    @Override
    public void stopCurPage() {
        for (LCCellWindow c : cells) c.stop2();
    }

    @Override
    public void pausePlayer(int windowPos) {
        LCCellWindow c = cellAt(windowPos);
        // Only a playing cell is paused, and its state and event change only when the SDK returns
        // 0; resumePlayer mirrors this from PAUSE.
        if (c != null && c.getPlayState() == PlayState.PLAYING && window(c).pause() == 0) {
            c.getPlayer().setProperty(STATE, PlayState.PAUSE);
            playerEvent(EventID.PLAYER_PAUSE_OR_RESUME, c);
        }
    }

    @Override
    public void resumePlayer(int windowPos) {
        LCCellWindow c = cellAt(windowPos);
        if (c != null && c.getPlayState() == PlayState.PAUSE && window(c).resume() == 0) {
            c.getPlayer().setProperty(STATE, PlayState.PLAYING);
            playerEvent(EventID.PLAYER_PAUSE_OR_RESUME, c);
        }
    }

    @Override
    public void seekTo(int windowPos, int secs) {
        LCCellWindow c = cellAt(windowPos);
        if (c == null || !c.hasPlayer()) return;
        playerEvent(EventID.PLAYER_SEEK_START, c);
        // Seek start is announced first, then success or failure from the SDK return code, where 0
        // means success.
        playerEvent(window(c).seek(secs) == 0 ? EventID.PLAYER_SEEK_SUCCESS : EventID.PLAYER_SEEK_FAILED, c);
    }

    @Override
    public PlayState getPlayState(int winId) {
        LCCellWindow c = cell(winId);
        return c == null ? null : c.getPlayState();
    }

    private void setSound(LCCellWindow c, boolean on) {
        if (c == null || !c.hasPlayer()) return;
        if (on) {
            // Sound plays in one window at a time: opening it here first closes it on every other
            // cell, each of which sends its own SOUND_CHANGED event.
            for (LCCellWindow o : cells) {
                if (o != c && o.isSoundOpened()) setSound(o, false);
            }
            c.playAudio();
        } else {
            c.stopAudio();
        }
        c.getPlayer().setBoolean(AUDIO, on);
        playerEvent(EventID.PLAYER_SOUND_CHANGED, c);
    }

    @Override
    public void openPlayerSound(int windowPos) {
        setSound(cellAt(windowPos), true);
    }

    @Override
    public void openWindowSound(int winId) {
        setSound(cell(winId), true);
    }

    @Override
    public void closeWindowSound(int windowPos) {
        setSound(cellAt(windowPos), false);
    }

    @Override
    public void closeSound() {
        for (LCCellWindow c : cells) {
            if (c.isSoundOpened()) setSound(c, false);
        }
    }

    @Override
    public void resumeSound() {
        // Only the selected window's sound is resumed, and only if it is marked open.
        LCCellWindow c = cell(selectedWinId);
        if (c != null && c.isSoundOpened()) c.playAudio();
    }

    @Override
    public boolean isSoundOpened(int winId) {
        LCCellWindow c = cell(winId);
        return c != null && c.isSoundOpened();
    }

    @Override
    public void startRecord(int windowPos, RecordCamera camera) {
        LCCellWindow c = cellAt(windowPos);
        if (c == null || !c.hasPlayer()) return;
        // The SDK's startRecord reports success as 1, unlike pause and seek, which use 0. A null
        // camera counts as a failure without calling the SDK.
        boolean ok = camera != null && window(c).startRecord(camera.path) == 1;
        if (ok) c.getPlayer().setBoolean(RECORD, true);
        playerEvent(ok ? EventID.PLAYER_RECORD_STATE_CHANGED : EventID.PLAYER_RECORD_FAILED, c);
    }

    @Override
    public void stopRecord(int windowPos) {
        LCCellWindow c = cellAt(windowPos);
        if (c == null || !c.isRecording()) return;
        window(c).stopRecord();
        c.getPlayer().setBoolean(RECORD, false);
        playerEvent(EventID.PLAYER_RECORD_STATE_CHANGED, c);
    }

    @Override
    public boolean isRecording(int winId) {
        LCCellWindow c = cell(winId);
        return c != null && c.isRecording();
    }

    @Override
    public boolean hasRecordingWindow() {
        // Checks the players of all pages, while isCurPageRecordingActive checks only the cells
        // shown now.
        for (CellPlayer p : slots) {
            if (p != null && p.getBoolean(RECORD)) return true;
        }
        return false;
    }

    @Override
    public boolean isCurPageRecordingActive() {
        for (LCCellWindow c : cells) {
            if (c.isRecording()) return true;
        }
        return false;
    }

    /** Takes a picture of the window into the app's files (snapshot/win<id>_<time>.png). */
    @Override
    public SnapResult snapPic(String winId) {
        // The id arrives as text; a value that is not a number throws NumberFormatException before
        // anything else runs.
        int id = Integer.parseInt(winId);
        LCCellWindow c = cell(id);
        File dir = new File(view.getContext().getFilesDir(), "snapshot");
        dir.mkdirs();
        String path = new File(dir, "win" + id + "_" + System.currentTimeMillis() + ".png").getPath();
        // Success needs a cell with a player and an SDK return of 1; the path is returned only on
        // success, and a null cell sends no event.
        boolean ok = c != null && c.hasPlayer() && window(c).snapShot(path) == 1;
        playerEvent(ok ? EventID.PLAYER_SNAP_PIC_SUCCESS : EventID.PLAYER_SNAP_PIC_FAILED, c);
        return new SnapResult(id, ok ? path : null, ok);
    }

    private void setPtz(int windowPos, boolean on) {
        LCCellWindow c = cellAt(windowPos);
        if (c == null || !c.hasPlayer()) return;
        // Opening and closing PTZ only set this property and announce it; isPTZOpened asks the
        // cell's isPTZOpened2 instead.
        c.getPlayer().setBoolean("lc.player.property.PTZ_IS_SUPPORTED", on);
        playerEvent(EventID.PLAYER_PTZ_STATE_CHANGED, c);
    }

    @Override
    public void openPTZ(int windowPos) {
        setPtz(windowPos, true);
    }

    @Override
    public void closePTZ(int windowPos) {
        setPtz(windowPos, false);
    }

    @Override
    public boolean isPTZOpened(int windowPos) {
        LCCellWindow c = cellAt(windowPos);
        return c != null && c.isPTZOpened2();
    }

    @Override
    public boolean isTalkEnabled(int winId) {
        LCCellWindow c = cell(winId);
        return c != null && c.isTalkEnabled();
    }

    @Override
    public int getCurTalkWinID() {
        for (LCCellWindow c : cells) {
            // Returns the first talking cell in list order on the shown page, or -1 when none is
            // talking.
            if (c.isTalkEnabled()) return c.getWinID();
        }
        return -1;
    }

    @Override
    public boolean isCurPageTalkOpened() {
        return getCurTalkWinID() != -1;
    }

    @Override
    public void release() {
        for (LCCellWindow c : cells) {
            c.stop2();
            c.release();
        }
        slots.clear();
    }

    private void changePage(PageChange dir) {
        // Moves one page forward or back and gives up silently past either end. For example, with
        // 2 pages, a next slide on page 1 asks for page 2 and nothing happens.
        int next = page + (dir == PageChange.NextPage ? 1 : -1);
        int size = getPageSize();
        if (next < 0 || next >= size) return;
        // The same bundle, holding the target index, page count and direction, goes with both the
        // start and end events.
        Bundle b = new Bundle();
        b.putInt("cur_page_index", next);
        b.putInt("page_size", size);
        b.putSerializable("page_change_dir", dir);
        sendEvent(new CellMessage(EventID.PAGE_CHANGE_START, selectedWinId, b));
        // The cells are then rebound with setPlayer directly rather than put, so their streams are
        // stopped here first. A slot on the new page may be empty and leave a cell without a
        // player.
        for (LCCellWindow c : cells) {
            if (c.hasPlayer()) c.stop2();
        }
        page = next;
        for (LCCellWindow c : cells) c.setPlayer(slot(c));
        sendEvent(new CellMessage(EventID.PAGE_CHANGE_END, selectedWinId, b));
    }

    /** Takes the drag start and end, and the page slides; the rest goes on to the children. */
    @Override
    public boolean dispatchEvent(BaseEvent event) {
        EventID id = event.getEventId();
        if (id == EventID.WINDOW_DRAGING_START) {
            // Drag start, drag end and page slides are consumed here and do not reach the children
            // from this method.
            dragging = cell(((CellMessage) event).getWinId());
            return true;
        } else if (id == EventID.WINDOW_DRAGING_END) {
            dragging = null;
            return true;
        } else if (id == EventID.SLIDE_NEXT_PAGE || id == EventID.SLIDE_LAST_PAGE) {
            changePage(id == EventID.SLIDE_NEXT_PAGE ? PageChange.NextPage : PageChange.PrePage);
            return true;
        }
        return dispatcher.dispatchEvent(event);
    }

    @Override
    public void sendEvent(BaseEvent event) {
        dispatcher.sendEvent(event);
    }

    @Override
    public void postEvent(BaseEvent event) {
        dispatcher.postEvent(event);
    }

    @Override
    public void addChildDispatcher(EventDispatcher d) {
        dispatcher.addChildDispatcher(d);
    }

    @Override
    public void removeChildDispatcher(EventDispatcher d) {
        dispatcher.removeChildDispatcher(d);
    }

    @Override
    public List<EventDispatcher> getChildDispatchers() {
        return dispatcher.getChildDispatchers();
    }

    @Override
    public EventDispatcher getParentDispatcher() {
        return dispatcher.getParentDispatcher();
    }

    @Override
    public void setParentDispatcher(EventDispatcher parent) {
        dispatcher.setParentDispatcher(parent);
    }
}

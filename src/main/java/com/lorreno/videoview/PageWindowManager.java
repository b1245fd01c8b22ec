/*
 * Declares the one object through which the view manages its cells; since it extends
 * EventDispatcher, the same object also dispatches events. Each method takes either a winId or a
 * windowPos, so a caller holding one kind of index must not pass it where the other is expected.
 */
package com.lorreno.videoview;

import com.lorreno.videoview.source.LocalCamera;
import com.lorreno.videoview.source.RecordCamera;

import java.util.List;

/**
 * Keeps the video view's cells and the players of its pages: which player shows in which
 * window, selection, dragging and swapping, maximizing, and the players' play, sound, record,
 * snapshot, PTZ and talk state. winId names a cell; windowPos is its place on the page.
 */
public interface PageWindowManager extends EventDispatcher {
    void addPlayer(int winId, CellPlayer player);

    /**
     * Unlike addPlayer, the players come without a winId, so the implementation chooses their
     * cells.
     */
    void addPlayers(List<CellPlayer> players);

    void replacePlayer(int windowPos, CellPlayer old, CameraInfo camera);

    void setPlayerSource(int windowPos, PlayerSetting setting);

    CellPlayer findPlayer(int windowPos);

    /**
     * findPlayer is overloaded on the key's type, and a literal null does not compile because the
     * LocalCamera and PlayerBridge overloads are equally specific; cast the argument to pick one.
     */
    CellPlayer findPlayer(CameraInfo camera);

    CellPlayer findPlayer(LocalCamera camera);

    CellPlayer findPlayer(PlayerBridge bridge);

    List<CellPlayer> getPlayers();

    PlayerSource getPlayerSource(int windowPos);

    int getPlayerId(int winId);

    boolean hasCamera(int winId);

    CellWindow getCellWindow(int winId);

    List<CellWindow> getAllWindows();

    int getCellCount();

    int getPageSize();

    void selectWindow(int winId);

    CellWindow getSelectedWindow();

    int getSelectedWinID();

    int getEmptyWinPos();

    void setSwapBorder(int windowPos, boolean highlight);

    /**
     * Takes both kinds of index: the cell to move by winId and the target place by windowPos.
     */
    void swapWindow(int winId, int windowPos);

    void deleteWindow(int winId);

    CellWindow getDraggingWindow();

    boolean isDragging();

    void maximizeWindow();

    void resumeWindow();

    boolean isMaximized();

    void refreshWindowLayout(boolean force);

    void setCoverViewAdapter(CoverViewAdapter adapter);

    void play(int winId);

    void playCurPage();

    void playOtherWindows(int winId);

    void stop(int windowPos);

    void stopWindow(int windowPos);

    void stopCurPage();

    void pausePlayer(int windowPos);

    void resumePlayer(int windowPos);

    void seekTo(int windowPos, int secs);

    PlayState getPlayState(int winId);

    void openPlayerSound(int windowPos);

    void openWindowSound(int winId);

    void closeWindowSound(int windowPos);

    void closeSound();

    void resumeSound();

    boolean isSoundOpened(int winId);

    void startRecord(int windowPos, RecordCamera camera);

    void stopRecord(int windowPos);

    boolean isRecording(int winId);

    boolean hasRecordingWindow();

    boolean isCurPageRecordingActive();

    /**
     * Takes the winId as a String, unlike the int winId elsewhere, while SnapResult reports it
     * back as an int.
     */
    SnapResult snapPic(String winId);

    void openPTZ(int windowPos);

    void closePTZ(int windowPos);

    boolean isPTZOpened(int windowPos);

    boolean isTalkEnabled(int winId);

    int getCurTalkWinID();

    boolean isCurPageTalkOpened();

    void release();
}

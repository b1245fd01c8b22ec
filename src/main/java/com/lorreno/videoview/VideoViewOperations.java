/*
 * Declares the per-window calls a screen makes on its video view: adding channels from
 * PlayerBridge values, setting sources and parameters, play control, sound, recording, PTZ, talk,
 * P2P state and string or Serializable properties. As in PageWindowManager, some methods take a
 * windowPos and others a winID, so callers must pass the matching index.
 */
package com.lorreno.videoview;

import com.lorreno.videoview.source.RecordCamera;

import java.io.Serializable;
import java.util.List;

/** The per-window operations of the video view. */
public interface VideoViewOperations {
    void addChannel(int windowPos, PlayerBridge bridge);

    void addChannels(List<PlayerBridge> bridges);

    void setPlayerSource(int windowPos, PlayerSetting setting);

    PlayerSource getPlayerSource(int windowPos);

    void setChannelParam(int windowPos, String param);

    void setCloudRecordParam(int windowPos, String param);

    void play(int winID);

    void playCurPage();

    void stopCurPage();

    void pausePlayer(int windowPos);

    void resumePlayer(int windowPos);

    void seekTo(int windowPos, int secs);

    PlayState getPlayState(int winId);

    void openPlayerSound(int windowPos);

    void closeWindowSound(int windowPos);

    boolean isSoundOpened(int winId);

    void startRecord(int windowPos, RecordCamera recordCamera);

    void stopRecord(int windowPos);

    boolean isRecording(int winId);

    void setPtzEnabled(int windowPos, boolean enabled);

    boolean isPTZOpened(int windowPos);

    boolean isTalkEnabled(int winID);

    boolean isRunP2p(int windowPos);

    void putStringProperty(int windowPos, String key, String value);

    String getStringProperty(int windowPos, String key);

    /**
     * Returns only a Serializable, so the caller must cast the value to the type that was stored
     * under the key.
     */
    Serializable getSerializableProperty(int windowPos, String key);
}

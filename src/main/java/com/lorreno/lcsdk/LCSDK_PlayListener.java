package com.lorreno.lcsdk;

/** Player callbacks of one LCSDK_PlayWindow; the int is the window index set by setIndex. */
public interface LCSDK_PlayListener {
    void onPlayerResult(int index, String code, int type);

    void onPlayBegan(int index);

    void onPlayFinished(int index);

    void onBadFile(int index);

    void onPlayerTime(int index, long time);

    void onFileTime(int index, long beginTime, long endTime);

    void onReceiveData(int index, int length);

    void onFrameLost(int index);

    void onNetworkDisconnected(int index);

    void onResolutionChanged(int index, int width, int height);

    void onRecordStop(int index, int type);
}

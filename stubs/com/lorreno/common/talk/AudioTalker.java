package com.lorreno.common.talk;

/**
 * Stand-in for the talk library's two-way audio (com.lorreno.common.talk.AudioTalker): no sound;
 * it keeps whether a talk runs. A talk starts when it has a NetSDK handle or a
 * stream URL (not an error code) and reports "0" to its listener; it returns 1 then, -1 otherwise.
 */
public class AudioTalker {
    private TalkerParam param;
    private TalkerListener listener;
    private boolean talking;

    public void create(TalkerParam param) {
        this.param = param;
    }

    public void setListener(TalkerListener listener) {
        this.listener = listener;
    }

    public int startTalk() {
        boolean ok = param != null && (param.handle != 0
                || (param.url != null && !param.url.isEmpty() && !param.url.matches("^-?\\d+$")));
        talking = ok;
        if (ok && listener != null) {
            listener.onTalkResult("0", param.handle != 0 ? 3 : 99);
        }
        return ok ? 1 : -1;
    }

    public void stopTalk() {
        talking = false;
    }

    public void destroy() {
        param = null;
    }

    public int playSound() {
        return talking ? 1 : -1;
    }

    public int stopSound() {
        return 1;
    }

    public int startSampleAudio() {
        return talking ? 1 : -1;
    }

    public int stopSampleAudio() {
        return 1;
    }
}

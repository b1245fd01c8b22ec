package com.mm.android.logic.buss.device;

/** Reading a hub channel's info from the cloud into the stored channel (DeviceOperationManager.getChannelInfo); the answer's callback. */
public class ChannelInfoTask {
    public interface Callback {
        /** 20000 once stored, else the cloud's code. */
        void onChannelInfoResult(int result);
    }
}

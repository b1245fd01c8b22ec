package com.mm.android.logic.buss.device;

/** Saving a door station's video input (motion regions and range); only its listener is used. */
public class SaveVideoInputTask {

    public interface OnSaveVideoInputListener {
        /** 0 when saved. */
        void onSaveVideoInputResult(int result);
    }
}

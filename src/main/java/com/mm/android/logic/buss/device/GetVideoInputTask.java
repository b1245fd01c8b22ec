package com.mm.android.logic.buss.device;

import android.util.SparseArray;

/** Reading a door station's video input (motion regions and range); only its listener is used. */
public class GetVideoInputTask {

    public interface OnGetVideoInputListener {
        /** errorId 0 when read: the regions' on states and the range. */
        void onGetVideoInputResult(int errorId, SparseArray<Boolean> items, int config);
    }
}

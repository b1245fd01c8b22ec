package com.mm.android.logic.buss.thumbnail;

import com.company.NetSDK.NET_RECORDFILE_INFO;

/** Loads the files a device's storage card keeps around an alarm. */
public class RecordFileLoader {

    /** Told each record as it is found, then the pictures (local files) and videos found in all. */
    public interface Callback {
        void onRecordFileInfo(String sn, NET_RECORDFILE_INFO info);

        void onRecordFilesLoaded(String[] pictures, NET_RECORDFILE_INFO[] videos);
    }
}

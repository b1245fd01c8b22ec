package com.mm.android.mobilecommon.entity.cloud;

import java.util.List;

/** Told when stored records change or new ones are added. */
public interface RecordObserver<T> {
    void onRecordChanged(T record);

    void onRecordsAdded(List<T> records);
}

/*
 * Keeps a list of cloud records in one preferences string, as a JSON array in which each record id
 * appears once. Every operation loads the whole array into a LinkedHashMap keyed by record id,
 * changes the map and writes all of it back. The methods lock on this instance, so one load,
 * change and store never interleaves with another. save tells the observers, after the lock is
 * released, only about records whose id was not stored before.
 */
package com.mm.android.environment;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.entity.cloud.RecordObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download list: the cloud records queued or downloaded, one per record id, kept in
 * preferences. Observers hear of records newly added.
 */
public class DownloadRecordDao {
    private static final String PREFS = "download_records";
    private static final String KEY = "records";
    private final Gson gson = new Gson();
    private final List<RecordObserver<CloudRecord>> observers = new CopyOnWriteArrayList<>();

    public void addListener(RecordObserver<CloudRecord> observer) {
        // The contains check stops an observer from being registered twice, so each observer is
        // called once per save.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeListener(RecordObserver<CloudRecord> observer) {
        observers.remove(observer);
    }

    private SharedPreferences prefs() {
        return AppEnvironment.getAppProvider().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "[]" and gives an empty map. Because the map is linked, it keeps the
     * stored order. A repeated id replaces the earlier value but keeps that value's position.
     */
    private synchronized Map<Long, CloudRecord> load() {
        Map<Long, CloudRecord> map = new LinkedHashMap<>();
        List<CloudRecord> list = gson.fromJson(prefs().getString(KEY, "[]"), new TypeToken<List<CloudRecord>>() { }.getType());
        for (CloudRecord r : list) {
            map.put(r.getRecordId(), r);
        }
        return map;
    }

    private synchronized void store(Map<Long, CloudRecord> map) {
        // commit writes synchronously, so the next load on any thread sees this map.
        prefs().edit().putString(KEY, gson.toJson(new ArrayList<>(map.values()))).commit();
    }

    /** The stored download of the record with this id, or null. */
    public synchronized CloudRecord findById(long recordId) {
        return load().get(recordId);
    }

    public synchronized List<CloudRecord> queryAll() {
        return new ArrayList<>(load().values());
    }

    public void save(CloudRecord record) {
        save(Collections.singletonList(record));
    }

    public void save(List<CloudRecord> records) {
        List<CloudRecord> added = new ArrayList<>();
        synchronized (this) {
            Map<Long, CloudRecord> map = load();
            for (CloudRecord r : records) {
                // put returns null only for an id that is new. A record that replaces an existing
                // one is still stored, but it is not counted as added. For example, with {5}
                // stored, saving [5, 7] stores both and reports only [7].
                if (map.put(r.getRecordId(), r) == null) {
                    added.add(r);
                }
            }
            store(map);
        }
        // Observers are called outside the lock, on the caller's thread. The copy-on-write list
        // lets an observer remove itself during the loop.
        if (!added.isEmpty()) {
            for (RecordObserver<CloudRecord> o : observers) {
                o.onRecordsAdded(added);
            }
        }
    }

    public synchronized void delete(CloudRecord record) {
        Map<Long, CloudRecord> map = load();
        map.remove(record.getRecordId());
        store(map);
    }

    public synchronized void delete(List<CloudRecord> records) {
        Map<Long, CloudRecord> map = load();
        for (CloudRecord r : records) {
            map.remove(r.getRecordId());
        }
        store(map);
    }

    public synchronized void deleteAll() {
        // Writes an empty JSON array, which clears every record.
        store(new LinkedHashMap<Long, CloudRecord>());
    }
}

package com.mm.android.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mm.android.logic.utility.LocalDataUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the signed-in account's database (one file per account id) and keeps the stored beans:
 * each table row holds its keys and the serialized bean.
 */
public class DbInitializer {
    static final String DEVICE = "device";
    static final String CHANNEL = "channel";
    static final String AP_INFO = "ap_info";

    private static SQLiteOpenHelper helper;

    public static synchronized void init(Context context) {
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "user_" + LocalDataUtils.getAccountId() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + DEVICE + " (k1 TEXT NOT NULL, k2 TEXT NOT NULL, data BLOB, PRIMARY KEY (k1, k2))");
                db.execSQL("CREATE TABLE " + CHANNEL + " (k1 TEXT NOT NULL, k2 TEXT NOT NULL, data BLOB, PRIMARY KEY (k1, k2))");
                db.execSQL("CREATE TABLE " + AP_INFO + " (k1 TEXT NOT NULL, k2 TEXT NOT NULL, data BLOB, PRIMARY KEY (k1, k2))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            throw new IllegalStateException("DbInitializer.init was not called");
        }
        return helper.getWritableDatabase();
    }

    /** Stores a bean under its two keys (k2 "" when one key is enough), replacing an older one in its place. */
    static void put(String table, String k1, String k2, Serializable bean) {
        ContentValues values = new ContentValues();
        values.put("k1", k1 == null ? "" : k1);
        values.put("k2", k2 == null ? "" : k2);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bean);
            out.close();
            values.put("data", bytes.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // updated where it stands, so a renamed channel or accessory keeps its rowid, the order query lists by
        if (db().update(table, values, "k1 = ? AND k2 = ?", new String[]{values.getAsString("k1"), values.getAsString("k2")}) == 0) {
            db().insert(table, null, values);
        }
    }

    /** The beans whose first key is k1 (all beans when k1 is null) and, when k2 is not null, whose second key is k2. */
    @SuppressWarnings("unchecked")
    static <T> List<T> query(String table, String k1, String k2) {
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder();
        if (k1 != null) {
            where.append("k1 = ?");
            args.add(k1);
        }
        if (k2 != null) {
            where.append(where.length() > 0 ? " AND k2 = ?" : "k2 = ?");
            args.add(k2);
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = db().query(table, new String[]{"data", "rowid"}, where.length() > 0 ? where.toString() : null,
                args.toArray(new String[args.size()]), null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                Object bean = in.readObject();
                if (bean instanceof Channel) {
                    // a channel's id is its row's id, kept while the row is updated in place
                    ((Channel) bean).setId(cursor.getInt(1));
                }
                result.add((T) bean);
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    static <T> T first(String table, String k1, String k2) {
        List<T> list = query(table, k1, k2);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Deletes the rows with first key k1 (every row when k1 is null) and, when k2 is not null, second key k2. */
    static void delete(String table, String k1, String k2) {
        if (k1 == null) {
            db().delete(table, null, null);
        } else if (k2 == null) {
            db().delete(table, "k1 = ?", new String[]{k1});
        } else {
            db().delete(table, "k1 = ? AND k2 = ?", new String[]{k1, k2});
        }
    }
}

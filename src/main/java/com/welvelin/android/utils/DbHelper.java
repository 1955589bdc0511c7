package com.welvelin.android.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvelin.android.App;
import com.welvelin.android.bean.RecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Local history of the printers seen by discovery. A printer counts as linked once a connection
 * to it succeeded; the linked ones are listed newest link first.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "printer.db";
    private static final String TABLE = "printer";
    private static DbHelper sInstance;

    private DbHelper() {
        super(App.getAppContext(), DB_NAME, null, 1);
    }

    public static synchronized DbHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DbHelper();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // link_time stays 0 until the first successful connection.
        db.execSQL("CREATE TABLE " + TABLE + " (address TEXT PRIMARY KEY, name TEXT, linked TEXT,"
                + " link_time INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records a discovered printer. Discovery reports the same printers again and again, so a
     * known address is left as it is and keeps its link state.
     */
    public void save(String name, String address, String linked) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("name", name);
        values.put("linked", linked);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Marks the printer as the one linked last.
     */
    public void updateLinked(String address) {
        ContentValues values = new ContentValues();
        values.put("link_time", System.currentTimeMillis());
        getWritableDatabase().update(TABLE, values, "address = ?", new String[]{address});
    }

    public List<RecordBean> getAllLinked() {
        List<RecordBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name", "address"},
                "link_time > 0", null, null, null, "link_time DESC");
        while (cursor.moveToNext()) {
            list.add(new RecordBean(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }
}

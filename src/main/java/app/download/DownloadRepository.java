/*
 * Stores download records in one SQLite table keyed by tag, through a single helper per process.
 * getAll reads every row back into okgo Progress objects, and updateAll writes a batch of them in
 * one transaction, replacing any row with the same tag. The extra1 field becomes bytes through
 * Java serialization on write and is turned back on read; a value that fails either way is stored
 * or returned as null rather than throwing. Both public methods are synchronized on the one
 * instance, so a read and a batch write never interleave.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.model.Progress;

import core.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The downloads' state, kept in SQLite. */
public final class DownloadRepository extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static DownloadRepository instance;

    private DownloadRepository(Context context) {
        super(context, "downloads.db", null, 1);
    }

    /**
     * Synchronized so two first calls can't build two helpers; it uses whatever context AppContext
     * holds at the first call, which AppInitializer.preInit sets.
     */
    public static synchronized DownloadRepository getInstance() {
        if (instance == null) instance = new DownloadRepository(AppContext.Companion.getContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making tag the primary key is what lets updateAll's CONFLICT_REPLACE overwrite a
        // download in place; extra1 holds serialized bytes, not a readable value.
        db.execSQL("CREATE TABLE download (tag TEXT PRIMARY KEY, url TEXT, file_path TEXT, status INTEGER,"
                + " total INTEGER, current INTEGER, extra1 BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<Progress> getAll() {
        List<Progress> all = new ArrayList<>();
        // The cursor is closed even if a read throws, and the getter indexes below follow the
        // SELECT's column order.
        try (Cursor row = getReadableDatabase().rawQuery(
                "SELECT tag, url, file_path, status, total, current, extra1 FROM download", null)) {
            while (row.moveToNext()) {
                Progress progress = new Progress();
                progress.tag = row.getString(0);
                progress.url = row.getString(1);
                progress.filePath = row.getString(2);
                progress.status = row.getInt(3);
                progress.totalSize = row.getLong(4);
                progress.currentSize = row.getLong(5);
                // A blob that can't be deserialized gives a null extra1 but still keeps the row.
                progress.extra1 = read(row.getBlob(6));
                all.add(progress);
            }
        }
        return all;
    }

    /** Inserts each download or replaces the one with its tag. */
    public synchronized void updateAll(List<Progress> downloads) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row of the batch.
        db.beginTransaction();
        try {
            for (Progress progress : downloads) {
                ContentValues values = new ContentValues();
                values.put("tag", progress.tag);
                values.put("url", progress.url);
                values.put("file_path", progress.filePath);
                values.put("status", progress.status);
                values.put("total", progress.totalSize);
                values.put("current", progress.currentSize);
                values.put("extra1", write(progress.extra1));
                // On a tag clash, REPLACE deletes the old row and inserts these values, so fields
                // not put here would not survive.
                db.insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Null in gives null out; an IOException, such as NotSerializableException for a member that
     * can't be serialized, also yields null.
     */
    private static byte[] write(Serializable value) {
        if (value == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    private static Serializable read(byte[] bytes) {
        if (bytes == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}

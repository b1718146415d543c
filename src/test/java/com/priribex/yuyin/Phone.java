/*
 * Test helpers that place copies of a bundled 2-second AMR voice at chosen paths under
 * Robolectric's external storage, to mimic the app folders the scans walk. They also open the
 * app's own SQLite database by its file, either to insert rows before a scan or to read a whole
 * table afterwards. The database is created through SQLiteDB.getInstance before each direct open.
 */
package com.priribex.yuyin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.priribex.yuyin.util.SQLiteDB;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lays out voice files on the shared storage and reads flutter.db, for the tests. */
final class Phone {
    /** A WeChat user folder: longer than 24 characters. */
    static final String WECHAT_USER = "wxid_0123456789abcdefghijklm";
    /** Characters 17 to 22 of every WeChat voice name below, the default nickname. */
    static final String FRIEND = "friend";

    static File storage(String relative) {
        // This is the same root that the external-storage provider stub serves under primary:
        // document ids, so a file placed here is also reachable through granted trees.
        return new File(Environment.getExternalStorageDirectory(), relative);
    }

    /** Copies the shipped 2-second AMR-NB voice to file. */
    static File voice(File file) throws IOException {
        // Missing folders are made first, so deeply nested paths work, and REPLACE_EXISTING lets a
        // test lay out the same file twice.
        file.getParentFile().mkdirs();
        try (InputStream in = Phone.class.getResourceAsStream("/voice.amr")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** count voices of WECHAT_USER under microMsg/&lt;user&gt;/voice2/ab/cd. */
    static List<File> wechatVoices(String microMsg, int count) throws IOException {
        List<File> voices = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // For i = 0 the name is "0123456789abcdefg" (17 characters), then "friend", then
            // "0.amr", which puts FRIEND at indexes 17 to 22.
            voices.add(voice(storage(microMsg + "/" + WECHAT_USER + "/voice2/ab/cd/0123456789abcdefg" + FRIEND + i + ".amr")));
        }
        return voices;
    }

    private static SQLiteDatabase open(MainActivity activity) {
        // Called first so that the database file exists at getDatabasePath, because OPEN_READWRITE
        // without CREATE_IF_NECESSARY fails on a missing file.
        SQLiteDB.getInstance(activity);
        return SQLiteDatabase.openDatabase(activity.getDatabasePath(SQLiteDB.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    static void insert(MainActivity activity, String table, ContentValues values) {
        SQLiteDatabase db = open(activity);
        db.insert(table, null, values);
        db.close();
    }

    static List<Map<String, String>> rows(MainActivity activity, String table) {
        List<Map<String, String>> rows = new ArrayList<>();
        SQLiteDatabase db = open(activity);
        // Ordered by the id column, so tests can rely on get(0) being the row the scan wrote
        // first.
        try (Cursor cursor = db.query(table, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is read as a string, so counts compare as text, for example "8".
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        db.close();
        return rows;
    }
}

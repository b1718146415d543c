/*
 * Wraps one writable SQLite database in a process-wide singleton and fills, reads and clears the
 * tables that list recorded voice files, their owning accounts, saved nicknames, shared audio
 * files and stored paths. Each batch insert walks a list of source files, builds the expected mp3
 * path as folder plus "/" plus file name plus ".mp3", and writes one row per file; when that mp3
 * already exists on disk the row also gets its path and a play time in whole seconds. Each batch
 * runs in its own transaction, so a failure partway leaves none of that batch's rows. The
 * nickname-aware inserts read the save tables before opening their transaction, and every call
 * goes through the instance from getInstance.
 */
package com.priribex.yuyin.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.documentfile.provider.DocumentFile;

import com.priribex.yuyin.sqlbean.NickNameSaveBean;
import com.priribex.yuyin.sqlbean.UserNickNameSaveBean;
import com.github.k1rakishou.fsaf.FileManager;
import com.github.k1rakishou.fsaf.file.AbstractFile;
import com.lazygeniouz.dfc.file.DocumentFileCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQLiteDB {

    /**
     * File name handed to SQLiteHelper; together with VERSION it decides which database file is
     * opened and when the helper's upgrade path runs.
     */
    public static final String DB_NAME = "flutter.db";//数据库名字
    public static final int VERSION = 1;//数据库版本
    public static final String TAG = "SQLiteDB";
    /**
     * Lazily created shared instance; it is set once and never cleared, so it lives for the rest
     * of the process.
     */
    private static SQLiteDB sqliteDB;
    /**
     * Opened once in the constructor and used by every method without reopening or closing.
     */
    private SQLiteDatabase db;

    //将构造方法私有化
    private SQLiteDB(Context context) {
        // The helper creates the tables on first open; getWritableDatabase may run that creation
        // or an upgrade synchronously on the calling thread.
        SQLiteHelper dbHelper =
                new SQLiteHelper(context, DB_NAME, null, VERSION);
        db = dbHelper.getWritableDatabase();
    }

    //获取sqliteDB的实例
    public synchronized static SQLiteDB getInstance(Context context) {
        // The check and the creation happen under the class lock, so concurrent first callers
        // still get a single instance; only the first caller's Context is used and later ones are
        // ignored.
        if (sqliteDB == null) {
            sqliteDB = new SQLiteDB(context);
        }
        return sqliteDB;
    }

    //清空表数据
    public void deleteRadio() {
        // Deletes every row but keeps the table, so later inserts reuse the same schema.
        String sql = "delete from " + SQLiteHelper.Wechat_Radio_TB_Name;
        db.execSQL(sql);
    }

    //清空表数据
    public void deleteQQRadio() {
        String sql = "delete from " + SQLiteHelper.QQ_Radio_TB_Name;
        db.execSQL(sql);
    }

    //清空表数据
    public void deleteWechatWorkRadio() {
        // Clears the user table first and then the recordings table; each statement runs on its
        // own, not inside one transaction, so a failure on the second leaves the first already
        // emptied.
        String sql = "delete from " + SQLiteHelper.Wechat_Work_User_TB_Name;
        db.execSQL(sql);
        sql = "delete from " + SQLiteHelper.Wechat_Work_TB_Name;
        db.execSQL(sql);
    }

    /**
     * Stores the converted mp3 path and play time on the row whose original_file_path equals the
     * source file's absolute path; nothing changes if no row matches.
     */
    public void updateRadioMp3(File file, String seconds, String mp3_file_path) {
        String sql =
                "update " + SQLiteHelper.Wechat_Radio_TB_Name + " " + "Set mp3_file_path   =  ?  , play_time=   ?  where original_file_path = ?";
        // The argument order matches the three placeholders: new mp3 path, play time, then the key
        // path.
        String[] bindArgs = new String[]{mp3_file_path, seconds, file.getAbsolutePath()};
        // Any absolute path containing "MobileQQ" is routed to the QQ_Radio_TB_Name table instead;
        // both statements share the same column layout, so bindArgs works for either.
        if (file.getAbsolutePath().contains("MobileQQ")) {
            sql = "update " + SQLiteHelper.QQ_Radio_TB_Name + " " + "Set mp3_file_path   =  ?  , play_time=   ?  where original_file_path = ?";
        }
        db.execSQL(sql, bindArgs);
    }

    /**
     * Reads the saved friend-to-nickname pairs that the nickname-aware inserts use to label
     * recordings.
     */
    public List<NickNameSaveBean> getBaseFriend() {
        List<NickNameSaveBean> nickNameSave = new ArrayList<NickNameSaveBean>();
        String tblName = "wechat_nickname_save_radio";
        //获取表的所有记录
        Cursor cursor = db.query(tblName, null, null, null, null, null, null);
        //将游标定位到第一个位置
        cursor.moveToFirst();
        // Rows are read in table order and the loop stops at the first row whose column 1 is null,
        // so any rows after it are not returned; an empty table gives an empty list because
        // moveToFirst leaves the cursor after the last row.
        while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
            NickNameSaveBean savedRadio = new NickNameSaveBean();
            // Columns are read by position: 0 is the id, 1 the friend name, 2 the nickname, so the
            // table's column order must stay as created.
            savedRadio.setId(cursor.getInt(0));
            savedRadio.setFriendName(cursor.getString(1));
            savedRadio.setNickName(cursor.getString(2));
            nickNameSave.add(savedRadio);
            cursor.moveToNext();
        }
        //关闭Cursor
        cursor.close();
        return nickNameSave;
    }

    /**
     * Same positional read as getBaseFriend, but for the account-to-nickname table that insertUser
     * consults.
     */
    public List<UserNickNameSaveBean> getBaseUser() {
        List<UserNickNameSaveBean> nickNameSave = new ArrayList<UserNickNameSaveBean>();
        String tblName = "wechat_user_nickname_save_radio";
        //获取表的所有记录
        Cursor cursor = db.query(tblName, null, null, null, null, null, null);
        //将游标定位到第一个位置
        cursor.moveToFirst();
        // Stops at the first row whose column 1 is null; rows after it are not returned.
        while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
            UserNickNameSaveBean savedRadio = new UserNickNameSaveBean();
            savedRadio.setId(cursor.getInt(0));
            savedRadio.setUserName(cursor.getString(1));
            savedRadio.setNickName(cursor.getString(2));
            nickNameSave.add(savedRadio);
            cursor.moveToNext();
        }
        //关闭Cursor
        cursor.close();
        return nickNameSave;
    }

    /**
     * Records a batch of source files for one account in the wechat_radio table, labelling each
     * with a nickname.
     */
    public void insertRadio(List<File> originalFiles, String id_user, String folder) {
        // Read before the transaction starts, once per batch, so every file in the list is matched
        // against the same snapshot.
        List<NickNameSaveBean> baseFriend = getBaseFriend();
        db.beginTransaction();
        try {
            for (File f : originalFiles) {
                // The mp3 is looked up by name only, so the converted file must sit directly in
                // folder and be named after the source file with ".mp3" appended.
                String mp3_file_path = folder + "/" + f.getName() + ".mp3";
                // Default label is characters 17 to 22 of the file name (six characters); names
                // shorter than 23 characters throw StringIndexOutOfBoundsException, which ends the
                // batch without committing.
                String nickName = f.getName().substring(17, 23);
                // The first saved entry whose friend name equals those six characters replaces the
                // default; with no match the raw six characters are stored.
                for (NickNameSaveBean bean : baseFriend) {
                    if (bean.getFriendName().equals(f.getName().substring(17, 23))) {
                        nickName = bean.getNickName();
                        break;
                    }
                }
                //MP3文件不存在，(新的录音)
                if (!new File(mp3_file_path).exists()) {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    db.execSQL("insert into wechat_radio(userId,send_time,original_file_path,id_wechat_user," + "nick_name) values(?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getAbsolutePath(), id_user,nickName});
                } else {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    // The duration is divided by 1000 with truncation and then 1 is added, so 2500
                    // gives 2 and then "3", and 3000 gives 3 and then "4"; the stored play time is
                    // always at least one more than the truncated quotient.
                    long timeSecond = Mp3Utils.getAudioTime(mp3_file_path) / 1000;
                    String seconds = ((int) timeSecond + 1) + "";
                    db.execSQL("insert into wechat_radio(userId,send_time,original_file_path,id_wechat_user," + "mp3_file_path,play_time,nick_name) values(?,?,?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getAbsolutePath(), id_user, mp3_file_path, seconds, nickName});
                }
            }
            //设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } finally {
            // In finally so the transaction is always closed, committed or rolled back, even when
            // a row throws.
            db.endTransaction();
        }
    }

    /**
     * Same flow as insertRadio for DocumentFileCompat entries; the name, modification time and Uri
     * come from the compat wrapper rather than java.io.File.
     */
    public void insertRadioFor11(List<DocumentFileCompat> originalFiles, String id_user, String folder) {
        List<NickNameSaveBean> baseFriend = getBaseFriend();
        db.beginTransaction();
        try {
            for (DocumentFileCompat f : originalFiles) {
                String mp3_file_path = folder + "/" + f.getName() + ".mp3";
                // Requires names of at least 23 characters, as in insertRadio.
                String nickName = f.getName().substring(17, 23);
                for (NickNameSaveBean bean : baseFriend) {
                    if (bean.getFriendName().equals(f.getName().substring(17, 23))) {
                        nickName = bean.getNickName();
                        break;
                    }
                }
                //MP3文件不存在，(新的录音)
                if (!new File(mp3_file_path).exists()) {
                    Date lastModDate = new Date(f.getLastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    db.execSQL("insert into wechat_radio(userId,send_time,original_file_path,id_wechat_user," + "nick_name) values(?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getUri(), id_user,nickName});
                } else {
                    Date lastModDate = new Date(f.getLastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    long timeSecond = Mp3Utils.getAudioTime(mp3_file_path) / 1000;
                    String seconds = ((int) timeSecond + 1) + "";
                    db.execSQL("insert into wechat_radio(userId,send_time,original_file_path,id_wechat_user," + "mp3_file_path,play_time,nick_name) values(?,?,?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getUri(), id_user, mp3_file_path, seconds, nickName});
                }
            }
            //设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same flow as insertRadio for AbstractFile entries, with the name and modification time read
     * through the given FileManager.
     */
    public void insertRadioFor11Fuck(List<AbstractFile> originalFiles, String id_user, String folder, FileManager fileManager) {
        List<NickNameSaveBean> baseFriend = getBaseFriend();
        db.beginTransaction();
        try {
            for (AbstractFile f : originalFiles) {
                String mp3_file_path = folder + "/" + fileManager.getName(f) + ".mp3";
                // The name is fetched from fileManager on each use here and in the match loop;
                // names under 23 characters throw and roll back the batch.
                String nickName = fileManager.getName(f).substring(17, 23);
                for (NickNameSaveBean bean : baseFriend) {
                    if (bean.getFriendName().equals(fileManager.getName(f).substring(17, 23))) {
                        nickName = bean.getNickName();
                        break;
                    }
                }
                //MP3文件不存在，(新的录音)
                if (!new File(mp3_file_path).exists()) {
                    Date lastModDate = new Date(fileManager.lastModified(f));
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    db.execSQL("insert into wechat_radio(userId,send_time,original_file_path,id_wechat_user," + "nick_name) values(?,?,?,?,?)",
                            new Object[]{fileManager.getName(f), fileModifiedDate, f.getFullPath(), id_user,nickName});
                } else {
                    Date lastModDate = new Date(fileManager.lastModified(f));
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);

                    // Same play time rule as insertRadio: truncated quotient plus one.
                    long timeSecond = Mp3Utils.getAudioTime(mp3_file_path) / 1000;
                    String seconds = ((int) timeSecond + 1) + "";
                    db.execSQL("insert into wechat_radio(userId,send_time,original_file_path,id_wechat_user," + "mp3_file_path,play_time,nick_name) values(?,?,?,?,?,?,?)",
                            new Object[]{fileManager.getName(f), fileModifiedDate, f.getFullPath(), id_user, mp3_file_path, seconds, nickName});
                }
            }
            //设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Rewrites every wechat_radio row whose original_file_path exactly equals oldPath; other
     * tables are not touched and no match is a silent no-op.
     */
    public void updateDocumentFilePath( String newPath, String oldPath ) {
        String sql = "update wechat_radio set original_file_path=? where original_file_path=? ";
        db.execSQL(sql,new Object[]{newPath,oldPath});
    }

    /**
     * Records work-account files in wechat_work_radio; unlike insertRadio there is no nickname
     * lookup, so nick_name is always characters 17 to 22 of the file name.
     */
    public void insertWechatWorkRadio(List<File> originalFiles, String id_user, String folder) {
        db.beginTransaction();
        try {
            for (File f : originalFiles) {
                String mp3_file_path = folder + "/" + f.getName() + ".mp3";
                // Names shorter than 23 characters throw and roll back the whole batch.
                String nickName = f.getName().substring(17, 23);
                //MP3文件不存在，(新的录音)
                if (!new File(mp3_file_path).exists()) {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    // The account id goes into id_wechat_work_user, matching the column name used
                    // by this table.
                    db.execSQL("insert into wechat_work_radio(userId,send_time,original_file_path," + "id_wechat_work_user,nick_name) values(?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getAbsolutePath(), id_user, nickName});
                } else {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    long timeSecond = Mp3Utils.getAudioTime(mp3_file_path) / 1000;
                    String seconds = ((int) timeSecond + 1) + "";
                    db.execSQL("insert into wechat_work_radio(userId,send_time,original_file_path," + "id_wechat_work_user,mp3_file_path,play_time,nick_name) values(?,?,?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getAbsolutePath(), id_user, mp3_file_path, seconds, nickName});
                }
            }
            //设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * DocumentFile version of insertWechatWorkRadio; the key column holds the Uri string and the
     * mp3 check still uses a filesystem path.
     */
    public void insertWechatWorkRadioFor11(List<DocumentFile> originalFiles, String id_user, String folder) {
        db.beginTransaction();
        try {
            for (DocumentFile f : originalFiles) {
                String mp3_file_path = folder + "/" + f.getName() + ".mp3";
                // DocumentFile.getName can return null, which here would throw a
                // NullPointerException and roll back the batch.
                String nickName = f.getName().substring(17, 23);
                //MP3文件不存在，(新的录音)
                if (!new File(mp3_file_path).exists()) {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    db.execSQL("insert into wechat_work_radio(userId,send_time,original_file_path," + "id_wechat_work_user,nick_name) values(?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getUri().toString(), id_user, nickName});
                } else {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    long timeSecond = Mp3Utils.getAudioTime(mp3_file_path) / 1000;
                    String seconds = ((int) timeSecond + 1) + "";
                    db.execSQL("insert into wechat_work_radio(userId,send_time,original_file_path," + "id_wechat_work_user,mp3_file_path,play_time,nick_name) values(?,?,?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getUri().toString(), id_user, mp3_file_path, seconds, nickName});
                }
            }
            //设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Records QQ-style files whose day is taken from the two enclosing folders rather than from
     * the file name.
     */
    public void insertQQRadio(List<File> originalFiles, String id_qq_user, String folder) {
        db.beginTransaction();
        try {
            for (File f : originalFiles) {
                String mp3_file_path = folder + "/" + f.getName() + ".mp3";
                // f1 is the parent folder and f2 the grandparent; a file without a grandparent
                // throws a NullPointerException here and rolls back the batch.
                File f1 = f.getParentFile();
                File f2 = f1.getParentFile();
                // Builds the day label from the first 4 characters of the grandparent name, the
                // rest of that name, and the parent name, e.g. grandparent "abcdef" and parent
                // "gh" give "abcd年ef月gh日"; a grandparent name shorter than 4 characters throws.
                String day = f2.getName().substring(0, 4) + "年" + f2.getName().substring(4) + "月" + f1.getName() + "日";
                //MP3文件不存在，(新的录音)
                if (!new File(mp3_file_path).exists()) {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    // These rows fill fileName and day instead of userId and nick_name, matching
                    // the qq_radio table layout.
                    db.execSQL("insert into qq_radio(fileName,send_time,original_file_path,id_qq_user," + "day) values(?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getAbsolutePath(), id_qq_user, day});
                } else {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    long timeSecond = Mp3Utils.getAudioTime(mp3_file_path) / 1000;
                    String seconds = ((int) timeSecond + 1) + "";
                    db.execSQL("insert into qq_radio(fileName,send_time,original_file_path,id_qq_user," + "mp3_file_path,play_time,day) values(?,?,?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getAbsolutePath(), id_qq_user, mp3_file_path, seconds, day});
                }
            }
            //设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * DocumentFile version of the folder-based insertQQRadio; the label comes out the same even
     * though f1 and f2 are named the other way round.
     */
    public void insertQQRadioFor11(List<DocumentFile> originalFiles, String id_qq_user, String folder) {
        db.beginTransaction();
        try {
            for (DocumentFile f : originalFiles) {
                String mp3_file_path = folder + "/" + f.getName() + ".mp3";
                // Here f1 is the grandparent and f2 the parent; either getParentFile can return
                // null for a document without that ancestor.
                DocumentFile f1 = f.getParentFile().getParentFile();
                DocumentFile f2 = f.getParentFile();
                // Same label rule: first 4 characters of the grandparent, the rest of it, then the
                // parent name, with 年, 月 and 日 between them.
                String day = f1.getName().substring(0, 4) + "年" + f1.getName().substring(4) + "月" + f2.getName() + "日";
                //MP3文件不存在，(新的录音)
                if (!new File(mp3_file_path).exists()) {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    db.execSQL("insert into qq_radio(fileName,send_time,original_file_path,id_qq_user," + "day) values(?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getUri().toString(), id_qq_user, day});
                } else {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    long timeSecond = Mp3Utils.getAudioTime(mp3_file_path) / 1000;
                    String seconds = ((int) timeSecond + 1) + "";
                    db.execSQL("insert into qq_radio(fileName,send_time,original_file_path,id_qq_user," + "mp3_file_path,play_time,day) values(?,?,?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getUri().toString(), id_qq_user, mp3_file_path, seconds, day});
                }
            }
            //设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overload chosen by the extra boolean, whose value is never read; the day comes from the file
     * name instead of the folders.
     */
    public void insertQQRadio(List<File> originalFiles, String id_qq_user, String folder, boolean dayFromName) {
        db.beginTransaction();
        try {
            for (File f : originalFiles) {
                String mp3_file_path = folder + "/" + f.getName() + ".mp3";
                // Characters 4–7, 8–9 and 10–11 of the name form the label, e.g.
                // "abcd1234567890.amr" gives "1234年56月78日"; names shorter than 12 characters throw
                // and roll back the batch.
                String day = f.getName().substring(4, 8) + "年" + f.getName().substring(8, 10) + "月" + f.getName().substring(10, 12) + "日";
                //MP3文件不存在，(新的录音)
                if (!new File(mp3_file_path).exists()) {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    db.execSQL("insert into qq_radio(fileName,send_time,original_file_path,id_qq_user," + "day) values(?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getAbsolutePath(), id_qq_user, day});
                } else {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    long timeSecond = Mp3Utils.getAudioTime(mp3_file_path) / 1000;
                    String seconds = ((int) timeSecond + 1) + "";
                    db.execSQL("insert into qq_radio(fileName,send_time,original_file_path,id_qq_user," + "mp3_file_path,play_time,day) values(?,?,?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getAbsolutePath(), id_qq_user, mp3_file_path, seconds, day});
                }
            }
            //设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * DocumentFile version of the name-based overload; the boolean is unused and the key column
     * holds the Uri string.
     */
    public void insertQQRadioFor11(List<DocumentFile> originalFiles, String id_qq_user, String folder, boolean dayFromName) {
        db.beginTransaction();
        try {
            for (DocumentFile f : originalFiles) {
                String mp3_file_path = folder + "/" + f.getName() + ".mp3";
                // Same slicing of characters 4 to 11 as the java.io.File overload.
                String day = f.getName().substring(4, 8) + "年" + f.getName().substring(8, 10) + "月" + f.getName().substring(10, 12) + "日";
                //MP3文件不存在，(新的录音)
                if (!new File(mp3_file_path).exists()) {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    db.execSQL("insert into qq_radio(fileName,send_time,original_file_path,id_qq_user," + "day) values(?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getUri().toString(), id_qq_user, day});
                } else {
                    Date lastModDate = new Date(f.lastModified());
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fileModifiedDate = simpleDateFormat.format(lastModDate);
                    long timeSecond = Mp3Utils.getAudioTime(mp3_file_path) / 1000;
                    String seconds = ((int) timeSecond + 1) + "";
                    db.execSQL("insert into qq_radio(fileName,send_time,original_file_path,id_qq_user," + "mp3_file_path,play_time,day) values(?,?,?,?,?,?,?)",
                            new Object[]{f.getName(), fileModifiedDate, f.getUri().toString(), id_qq_user, mp3_file_path, seconds, day});
                }
            }
            //设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Adds a single file to share_radio without a transaction; null or missing paths return
     * without writing.
     */
    public void insertShareRadio(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        ContentValues values = new ContentValues();
        // 开始组装第一条数据
        values.put("file_name", file.getName());
        // The absolute path is stored alongside the bare name, so two files with the same name in
        // different folders give separate rows.
        values.put("path", file.getAbsolutePath());
        Date lastModDate = new Date(file.lastModified());
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fileModifiedDate = simpleDateFormat.format(lastModDate);
        values.put("create_time", fileModifiedDate);
        // file.length() is the size in bytes.
        values.put("size", file.length());
        // Unlike the batch inserts, no existence check is made on an mp3; the duration is read
        // from the shared file itself, with the same truncate-then-add-one rule.
        long timeSecond = Mp3Utils.getAudioTime(path) / 1000;
        String seconds = ((int) timeSecond + 1) + "";
        values.put("play_time", seconds);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
        // ignored here.
        db.insert("share_radio", null, values);
    }

    /**
     * Returns column 1 of each row of the paths table in table order.
     */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<String>();
        //获取表的所有记录
        Cursor cursor = db.query("paths", null, null, null, null, null, null);
        //将游标定位到第一个位置
        cursor.moveToFirst();
        // The stop test looks at column 0 while the value added is column 1, so a row with a null
        // column 1 adds null to the list; reading stops at the first row whose column 0 is null.
        while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {

            paths.add(cursor.getString(1));
            cursor.moveToNext();
        }
        //关闭Cursor
        cursor.close();
        return paths;
    }

    /**
     * Adds one account row with its recording count; counts below 1 write nothing, so accounts
     * without files never appear.
     */
    public void insertUser(String id_user, int size) {
        if (size < 1) {
            return;
        }
        List<UserNickNameSaveBean> baseUser = getBaseUser();
        ContentValues values = new ContentValues();
        // The nickname column is filled only from the first saved entry whose user name equals
        // id_user; with no match the column is left out and takes the table's default.
        for (UserNickNameSaveBean bean : baseUser) {
            if (bean.getUserName().equals(id_user)) {
                values.put("wechatUserNickName", bean.getNickName());
                break;
            }
        }
        // wechatUserInfo holds the raw account id given by the caller.
        values.put("wechatUserInfo", id_user);
        values.put("mp3Count", size);
        db.insert("wechat_user", null, values);
    }

    /**
     * Same as insertUser without the nickname lookup; counts below 1 write nothing.
     */
    public void insertWeChatWorkUser(String id_user, int size) {
        if (size < 1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("wechatWorkUserInfo", id_user);
        values.put("mp3Count", size);
        db.insert("wechat_work_user", null, values);
    }

    /**
     * Same as insertWeChatWorkUser for qq_user; counts below 1 write nothing.
     */
    public void insertQQUser(String id_user, int size) {
        if (size < 1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("qqUserInfo", id_user);
        values.put("mp3Count", size);
        db.insert("qq_user", null, values);
    }

    //清空表数据
    public void deleteUser() {
        // Empties the account table only; its recordings table is cleared separately by
        // deleteRadio.
        String sql = "delete from " + SQLiteHelper.Wechat_User_TB_Name;
        db.execSQL(sql);
    }

    //清空表数据
    public void deleteQQUser() {
        // Empties the QQ account table only; deleteQQRadio clears its recordings.
        String sql = "delete from " + SQLiteHelper.QQ_User_TB_Name;
        db.execSQL(sql);
    }

}

/*
 * onCreate runs once, when the database file is first made: it builds ten tables and puts two
 * WeChat folder paths into paths. onUpgrade does nothing, so raising the version number changes no
 * table of an existing database.
 */
package com.priribex.yuyin.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

/**
 * Creates the tables of flutter.db that SQLiteDB reads and writes. Tables read by column index
 * have an integer id first.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Names shared with the code that reads these tables, so SQL here and there names the same
     * tables.
     */
    public static final String Wechat_Radio_TB_Name = "wechat_radio";
    public static final String QQ_Radio_TB_Name = "qq_radio";
    public static final String Wechat_Work_TB_Name = "wechat_work_radio";
    public static final String Wechat_User_TB_Name = "wechat_user";
    public static final String Wechat_Work_User_TB_Name = "wechat_work_user";
    public static final String QQ_User_TB_Name = "qq_user";

    /**
     * The version passed in decides whether SQLiteOpenHelper calls onCreate or onUpgrade when the
     * database is opened.
     */
    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters, since rows are read by column index: id 0, userId 1, send_time 2,
        // up to play_time 7.
        db.execSQL("create table " + Wechat_Radio_TB_Name + "(id integer primary key autoincrement,userId text,send_time text,"
                + "original_file_path text,id_wechat_user text,nick_name text,mp3_file_path text,play_time text)");
        db.execSQL("create table " + QQ_Radio_TB_Name + "(id integer primary key autoincrement,fileName text,send_time text,"
                + "original_file_path text,id_qq_user text,day text,mp3_file_path text,play_time text)");
        db.execSQL("create table " + Wechat_Work_TB_Name + "(id integer primary key autoincrement,userId text,send_time text,"
                + "original_file_path text,id_wechat_work_user text,nick_name text,mp3_file_path text,play_time text)");
        db.execSQL("create table " + Wechat_User_TB_Name + "(id integer primary key autoincrement,wechatUserInfo text,"
                + "wechatUserNickName text,mp3Count integer)");
        // Unlike wechat_user, these user tables keep no nickname column.
        db.execSQL("create table " + Wechat_Work_User_TB_Name + "(id integer primary key autoincrement,wechatWorkUserInfo text,mp3Count integer)");
        db.execSQL("create table " + QQ_User_TB_Name + "(id integer primary key autoincrement,qqUserInfo text,mp3Count integer)");
        // Table names are written out here instead of taken from constants.
        db.execSQL("create table wechat_nickname_save_radio(id integer primary key autoincrement,friendName text,nickName text)");
        db.execSQL("create table wechat_user_nickname_save_radio(id integer primary key autoincrement,userName text,nickName text)");
        // size is an integer column while play_time is text.
        db.execSQL("create table share_radio(id integer primary key autoincrement,file_name text,path text,create_time text,"
                + "size integer,play_time text)");
        db.execSQL("create table paths(id integer primary key autoincrement,path text)");
        // WeChat's folders of user directories, which getBasicUserPaths walks below SDK 30.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The root is read when the database is created, so these paths keep the storage location
        // of that moment. A later change of external storage leaves them as they were.
        db.execSQL("insert into paths(path) values(?)", new Object[]{root + "/tencent/MicroMsg"});
        db.execSQL("insert into paths(path) values(?)", new Object[]{root + "/Android/data/com.tencent.mm/MicroMsg"});
    }

    /**
     * Empty, so a database made by an older schema keeps its tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Hosts the Flutter screen and serves one method channel whose calls scan chat apps' voice folders
 * into a SQLite store, convert single silk or amr files to mp3, merge mp3 files, ask for storage
 * access and open an image editor. Scans and conversions run on new threads and hand their reply
 * back through handler to the main thread, while scan progress goes through MyDataHandler to an
 * event channel. onCreate sets backupAmrDir and the first exportDirPath, and the scan methods
 * later move exportDirPath to an out_mp3 folder that conversions and merges then write into. Below
 * SDK 30 the scans walk plain File paths; from SDK 30 they start from the tree URI that
 * onActivityResult saves under flutter.getDataPermission.
 */
package com.priribex.yuyin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import cn.hzw.doodle.DoodleActivity;
import cn.hzw.doodle.DoodleParams;

import com.priribex.yuyin.util.EventChannelPlugin;
import com.priribex.yuyin.util.FileDirectory;
import com.priribex.yuyin.util.FileUriUtils;
import com.priribex.yuyin.util.Mp3Utils;
import com.priribex.yuyin.util.SQLiteDB;
import com.priribex.yuyin.wm.BaseDir;
import com.priribex.yuyin.wm.TestWM;
import com.github.k1rakishou.fsaf.BadPathSymbolResolutionStrategy;
import com.github.k1rakishou.fsaf.FileManager;
import com.github.k1rakishou.fsaf.file.AbstractFile;
import com.github.k1rakishou.fsaf.file.ExternalFile;
import com.github.k1rakishou.fsaf.manager.SnapshotFileManager;
import com.github.k1rakishou.fsaf.manager.base_directory.BaseDirectory;
import com.github.k1rakishou.fsaf.manager.base_directory.DirectoryManager;
import com.lazygeniouz.dfc.file.DocumentFileCompat;
import com.weicheng.amrconvert.AmrConvertUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Replies to the Dart side go out on the main thread, either directly in the channel handler or
 * through handler.post from a worker thread.
 */
public class MainActivity extends FlutterActivity implements EventChannel.StreamHandler {
    /**
     * The Dart side must use this channel name verbatim, and the switch in configureFlutterEngine
     * matches the string values of the Method_ constants below, not their names, so changing a
     * value breaks the matching Dart call.
     */
    private static final String CHANNEL = "com.priribex.map3/base_channel";
    /**
     * Created in configureFlutterEngine on the main thread, so progress messages sent from scan
     * threads are handled on the main thread, where eventChannelPlugin sends them on.
     */
    private MyDataHandler myDataHandler;
    //获取微信基础聊天记录
    private static final String Method_Init_Wechat_User_Radio = "Init_Wechat_Use_Radio";
    //获取QQ基础聊天记录
    private static final String Method_Init_QQ_User_Radio = "Init_QQ_Use_Radio";
    //获取微信基础统计的记录
    private static final String Method_Find_Basic_Wechat_User_Counter = "Find_Basic_Wechat_User_Counter";
    //获取企业微信语音
    private static final String Method_Init_Wechat_Work_Radio = "Init_Wechat_Work_Use_Radio";
    //合并mp3
    private static final String Method_Merge_Mp3 = "merge_mp3";
    //获取权限的方法
    private static final String Method_Get_Data_Permission_1 = "get_data_permission_1";
    /**
     * Both permission calls open a folder picker, with request codes 1 and 2, and onActivityResult
     * treats the two codes the same way.
     */
    private static final String Method_Get_Data_Permission_2 = "get_data_permission_2";
    //检查所有文件权限
    private static final String Method_Check_MANAGE_EXTERNAL_Permission = "check_manage_permission";
    //打开所有文件管理权限  安卓11专用
    private static final String Method_Open_MANAGE_EXTERNAL_Permission = "open_manage_permission";
    //单个silk/amr转  toMp3
    private static final String Method_Silk_To_Mp3 = "silk_to_mp3";

    /**
     * Opened in onCreate on the FlutterSharedPreferences file; its key flutter.getDataPermission
     * holds the granted tree URI, and each scan falls back to the external storage path when the
     * key was never set.
     */
    SharedPreferences sharedPreferences;
    /**
     * Built while the activity is constructed on the main thread, so every handler.post from a
     * worker thread runs the reply to MethodChannel.Result on the main thread, as the Flutter
     * engine requires.
     */
    Handler handler = new Handler();
    /**
     * Folder in the app's external files dir where copyFileUri puts copies of content: URIs so
     * they can be converted as plain files.
     */
    String backupAmrDir;
    //mp3处理的文件夹
    String exportDirPath;
private MethodChannel methodChannel;
    /**
     * Set only by getBasicUserPathsFor11Fuck; getSingleBasicRadioFor11Fuck returns at once while
     * it is still null.
     */
    FileManager fileManager;
    /**
     * Assigned at the end of configureFlutterEngine and read by MyDataHandler for each progress
     * message.
     */
    EventChannelPlugin eventChannelPlugin;
    /**
     * Creates both working folders up front; mkdir makes only the last level, so each parent
     * folder must already exist for it to succeed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("FlutterSharedPreferences",MODE_PRIVATE);
        backupAmrDir = getExternalFilesDir(null).getAbsolutePath()+"/backupAmr";
        File backupAmrFile = new File(backupAmrDir);
        if(!backupAmrFile.exists()){
            backupAmrFile.mkdir();
        }
        // From SDK 30 the mp3 output stays in the app-specific folder; below it, out_mp3 sits at
        // the storage root.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            exportDirPath = getExternalFilesDir(null).getAbsolutePath()+"/out_mp3";
        }
        else{
            exportDirPath = Environment.getExternalStorageDirectory()+"/out_mp3";
        }
        File file = new File(exportDirPath);
        if(!file.exists()){
            file.mkdir();
        }
    }

    /**
     * Converts one silk or amr file into exportDirPath and, only on success, records the mp3 path
     * and its length for that source file; returns false when AmrConvertUtils.amr2Mp3 reports
     * failure. silk_To_Mp3 uses it for each file of a batch.
     */
    public boolean silkToMp3(File inputFile){
        // The mp3 name keeps the full source name, so a.amr becomes exportDirPath/a.amr.mp3, and
        // converting the same file again writes to the same path.
        String targetPath = exportDirPath+"/"+inputFile.getName()+".mp3";
        String originPath = inputFile.getAbsolutePath();

        if(AmrConvertUtils.amr2Mp3(this,originPath,targetPath)){
            // The length is truncated to whole thousands and then raised by one: a value of 4500
            // gives 4 + 1 = "5", and exactly 3000 gives 3 + 1 = "4".
            String time = ""+(((int)(Mp3Utils.getAudioTime(targetPath)/1000))+1);
            SQLiteDB.getInstance(MainActivity.this).updateRadioMp3(inputFile,time,targetPath);
        }
        else{
            return false;
        }
        return true;
    }

    /**
     * Same conversion and database update as silkToMp3, but returns the mp3 path, or null on
     * failure, so the single-file reply in silk_To_Mp3 can hand that path to Dart.
     */
    public String getMp3Path(File inputFile){
        String targetPath = exportDirPath+"/"+inputFile.getName()+".mp3";
        String originPath = inputFile.getAbsolutePath();

        if(AmrConvertUtils.amr2Mp3(this,originPath,targetPath)){
            String time = ""+(((int)(Mp3Utils.getAudioTime(targetPath)/1000))+1);
            SQLiteDB.getInstance(MainActivity.this).updateRadioMp3(inputFile,time,targetPath);
        }else{
            return null;
        }
        return targetPath;
    }

    /**
     * Registers the generated plugins, then the method channel and the event channel;
     * myDataHandler is built before the call handler is set, so scan threads started from the
     * handler can report progress through it.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        myDataHandler = new MyDataHandler();
        methodChannel =  new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        methodChannel.setMethodCallHandler(
            (call, result) -> {
              // This method is invoked on the main thread.
                switch (call.method){
                    //获取微信基础聊天信息 Method_Init_Wechat_User_Radio
                    case Method_Init_Wechat_User_Radio:
                        // Each scan first deletes the earlier rows of its kind, then walks the
                        // folders on a new thread so the main thread stays free; the walking
                        // method itself answers result through handler.
                        new Thread(() -> {
                                    SQLiteDB.getInstance(MainActivity.this).deleteRadio();
                                    SQLiteDB.getInstance(MainActivity.this).deleteUser();
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                                        getBasicUserPathsFor11(result);
                                    }
                                    else getBasicUserPaths(result);
                        }).start();
                            break;
                        //获取QQ基础聊天信息 Method_Init_QQ_User_Radio
                        case Method_Init_QQ_User_Radio:
                            new Thread(() -> {
                                SQLiteDB.getInstance(MainActivity.this).deleteQQRadio();
                                SQLiteDB.getInstance(MainActivity.this).deleteQQUser();
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)getBasicQQUserPathsFor11(result);
                                else getBasicQQUserPaths(result);
                            }).start();

                            break;
                        //扫描企业微信语音信息和用户信息
                        case Method_Init_Wechat_Work_Radio:
                            new Thread(() -> {
                                SQLiteDB.getInstance(MainActivity.this).deleteWechatWorkRadio();
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)getWechatWorkRadioFor11(result);
                                else getWechatWorkRadio(result);
                            }).start();
                            break;
                        //合并mp3
                        case Method_Merge_Mp3:
                            // merge_Mp3 and silk_To_Mp3 start their own threads and answer result
                            // later.
                            merge_Mp3(call,result);
                            break;
                        case Method_Get_Data_Permission_1:
                            // Neither permission call answers result; the grant arrives later in
                            // onActivityResult with request code 1 or 2 and is saved to
                            // preferences there.
                            FileUriUtils.startForRoot(this,1);
                            break;
                        case Method_Get_Data_Permission_2:
                            FileUriUtils.startFor("/storage/sdcard/Android/data/",this,2);
                            break;
                        case Method_Open_MANAGE_EXTERNAL_Permission:
                            // The settings screen opens only from SDK 30 and only while all-files
                            // access is missing; otherwise this call does nothing and sends no
                            // reply.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (!Environment.isExternalStorageManager()) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Toast.makeText(this, "您的设备是android11，扫描前需要所有文件扫描权限。", Toast.LENGTH_LONG).show();
                                    startActivity(intent);
                                }
                            }
                            break;
                        case Method_Check_MANAGE_EXTERNAL_Permission:
                            // Below 30 there is no all-files access to ask for.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager())result.success(true);
                            else result.success(false);
                            break;
                        case Method_Silk_To_Mp3:
                            silk_To_Mp3(call,result);
                            break;
                        case "androidWm":

                            // With one image the editor opens directly with request code 23.
                            // Otherwise the whole list goes to TestWM.
                            List<String> imgList = call.argument("imgList");
                        // imgList must be non-null, and the cast to ArrayList holds because the
                        // standard Flutter message codec decodes lists as ArrayList; a single
                        // image opens full screen with a red brush of size 6 and scalable items.
                        if (imgList.size()==1){
                            DoodleParams params = new DoodleParams();
                            // 是否全屏，传true则忽略toolBarColor, statusBarColor
                            params.mIsFullScreen = true;
                            params.mImagePath = imgList.get(0);
                            params.mPaintUnitSize = 6f;
                            params.mPaintColor = Color.RED;
                            params.mSupportScaleItem = true;
                            // 启动DoodleActivity
                            DoodleActivity.startActivityForResult(MainActivity.this, params, TestWM.REQUEST_DOODLE);
                        }else{
                            Intent intent = new Intent(this, TestWM.class);
                             intent.putStringArrayListExtra("imgList", (ArrayList<String>) imgList);
                            startActivity(intent);
                        }

                            break;
                        case "toQQCustomer":
                            toQQCustomer();
                            break;
                        default:break;
                    }
            }
        );

        // Registered after the call handler; MyDataHandler reads eventChannelPlugin only when a
        // progress message arrives.
        eventChannelPlugin = EventChannelPlugin.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger());


    }
    /**
     * Hands the chat URI to whatever app handles its scheme via ACTION_VIEW.
     */
    private void toQQCustomer(){
        Intent mIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "1234567890"));
        startActivity(mIntent);
    }

    //单个放入的方法  =======扫描范围的总数 =======扫描范围收录的语音文件数
    public void getSingleBasicRadio(String basePath,String userId){
        // Depth-first walk of basePath with an explicit stack instead of recursion, collecting
        // every file ending in .amr or .slk and reporting progress through updateFileCounts. The
        // rows are inserted even when basePath is missing, so that user then gets a count of 0.
        // Example: voice2/ab/c.amr and voice2/d.slk give two files and insertUser(userId, 2).
        List<File> fileList = new ArrayList<>();
        File tempFile = new File(basePath);
        if(tempFile.exists()&&tempFile.isDirectory()){
            //将所有文件存入list中
            Stack<String> fileStack = new Stack<>();
            fileStack.push(basePath);
            while (!fileStack.empty()) {
                //先清空
                File[] files = {};
                String pop = fileStack.pop();
                if (pop != null) {
                    File tempFile2 = new File(pop);
                    if (tempFile2.isDirectory())
                        files = tempFile2.listFiles();
                    else continue;
                }
                //files为null时无法进入
                if (files == null||files.length < 1) {
                    continue;
                }
                for (int i = 0; i < files.length; i++) {
                    String filename = files[i].getName();
                    if (files[i].isDirectory() && filename != "." && filename != "..") {
                        fileStack.push(files[i].getPath());
                        continue;
                    }
                    //判断文件夹里面所有文件是不是语音，并且加入信息到数据库
                    if (files[i].isFile() && (filename.endsWith(".amr") || filename.endsWith(".slk"))) {
                        fileList.add(files[i]);
                        updateFileCounts(fileList.size());
                    }

                  }
                 }
             }
                //向sqlite中插入语音信息
                SQLiteDB.getInstance(MainActivity.this).insertRadio(fileList, userId,exportDirPath);
                //向sqlite中插入用户信息
                SQLiteDB.getInstance(MainActivity.this).insertUser(userId, fileList.size());
            }
    /**
     * SDK 30 form of getSingleBasicRadio over a DocumentFileCompat tree: basePath's direct
     * children are searched for the first whose name contains voice2, and if none matches the
     * method returns before any database write, so that user gets no row at all. Matching files go
     * to insertRadioFor11.
     */
    public void getSingleBasicRadioFor11(DocumentFileCompat basePath,String userId){
        List<DocumentFileCompat> fileList = new ArrayList<>();
        DocumentFileCompat voice2 = null;
        for (DocumentFileCompat child:basePath.listFiles()){
            if(child.getName().contains("voice2")){
                voice2 =child;
                break;
            }
        }
        if(voice2==null)return;
        if(voice2.exists()&&voice2.isDirectory()){
            //将所有文件存入list中
            Stack<DocumentFileCompat> fileStack = new Stack<>();
            fileStack.push(voice2);
            while (!fileStack.empty()) {
                //先清空
                DocumentFileCompat[] files = {};
                DocumentFileCompat pop = fileStack.pop();
                if (pop != null) {
                    if (pop.isDirectory())
                        files = pop.listFiles().toArray(new DocumentFileCompat[0]);
                    else continue;
                }
                //files为null时无法进入
                if (files == null||files.length < 1) {
                    continue;
                }
                for (int i = 0; i < files.length; i++) {

                    String filename = files[i].getName();
                    //判断文件夹里面所有文件是不是语音，并且加入信息到数据库
                    if (filename.endsWith(".amr") || filename.endsWith(".slk")) {
                        fileList.add(files[i]);
                        updateFileCounts(fileList.size());
                    }
                    else if(files[i].isDirectory() && filename != "." && filename != "..") {
                        fileStack.push(files[i]);
                    }

                }
            }
        }
        //向sqlite中插入语音信息
        SQLiteDB.getInstance(MainActivity.this).insertRadioFor11(fileList, userId,exportDirPath);
        //向sqlite中插入用户信息
        SQLiteDB.getInstance(MainActivity.this).insertUser(userId, fileList.size());
    }
    /**
     * Same walk as getSingleBasicRadioFor11, but every query goes through fileManager and the
     * files are inserted with insertRadioFor11Fuck, which also receives fileManager. It does
     * nothing until getBasicUserPathsFor11Fuck has built fileManager and registered the base
     * folder.
     */
    public void getSingleBasicRadioFor11Fuck(AbstractFile basePath,String userId){
        if(fileManager==null)return;
        List<AbstractFile> fileList = new ArrayList<>();
        AbstractFile voice2 = null;
        for (AbstractFile child:fileManager.listFiles(basePath)){
            if(fileManager.getName(child).contains("voice2")){
                voice2 =child;
                break;
            }
        }
        if(voice2==null)return;
        if(fileManager.exists(voice2)&&fileManager.isDirectory(voice2)){
            //将所有文件存入list中
            Stack<AbstractFile> fileStack = new Stack<>();
            fileStack.push(voice2);
            while (!fileStack.empty()) {
                //先清空
                AbstractFile[] files = {};
                AbstractFile pop = fileStack.pop();
                if (pop != null) {
                    if (fileManager.isDirectory(pop))
                        files = fileManager.listFiles(pop).toArray(new AbstractFile[0]);
                    else continue;
                }
                //files为null时无法进入
                if (files == null||files.length < 1) {
                    continue;
                }
                for (int i = 0; i < files.length; i++) {

                    String filename = fileManager.getName(files[i]);
                    if (fileManager.isDirectory(files[i]) && filename != "." && filename != "..") {
                        fileStack.push(files[i]);
                        continue;
                    }
                    //判断文件夹里面所有文件是不是语音，并且加入信息到数据库
                    if (fileManager.isFile(files[i])&&(filename.endsWith(".amr") || filename.endsWith(".slk"))){
                        fileList.add(files[i]);
                        updateFileCounts(fileList.size());
                    }
                }
            }
        }
        //向sqlite中插入语音信息
        SQLiteDB.getInstance(MainActivity.this).insertRadioFor11Fuck(fileList, userId,exportDirPath,fileManager);
        //向sqlite中插入用户信息
        SQLiteDB.getInstance(MainActivity.this).insertUser(userId, fileList.size());
    }
    /**
     * Called from scan threads; a message is sent only when the running count is a multiple of 7,
     * so counts 7, 14 and 21 are reported and a scan that ends at 10 files reports only 7. The
     * count travels as an Integer in msg.obj.
     */
    private void updateFileCounts(int size){
        //每7个文件才通知一次进度
        if(size%7!=0)return;
        Message message = Message.obtain();
        message.obj = size;
        myDataHandler.sendMessage(message);
    }
    //获取企业微信数据
    public void getWechatWorkRadio(@NonNull MethodChannel.Result result){
        try {
            File root = Environment.getExternalStorageDirectory();
            File outMp3 = new File(root, "out_mp3");
            if(!outMp3.exists())outMp3.mkdirs();

            File WeChatWorkFilecache = new File(root.getPath()+"/tencent/WeixinWork/filecache/");
            //文件夹不存在
            if(!WeChatWorkFilecache.exists()||!WeChatWorkFilecache.isDirectory()){
                handler.post(() -> result.success(true));
                return;
            }
            //这就是所有的账户名称了
            File[] accounts = WeChatWorkFilecache.listFiles(File::isDirectory);
            for (File account:accounts){
                //文件夹都纯数字 而且只有一层
                if(!account.isDirectory()||!isAllNum(account.getName()))continue;
                List<File> voiceList = new ArrayList<>();
                File[] yearMonthDirs = account.listFiles(File::isDirectory);
                for (File yearMonthDir:yearMonthDirs){
                    File[] voiceParentDirs = yearMonthDir.listFiles(File::isDirectory);
                    for (File voiceParentDir:voiceParentDirs){
                        File[] voices = voiceParentDir.listFiles();
                        for (File voice:voices){
                            if(voice.getName().equals(voice.getParentFile().getName()))
                                voiceList.add(voice);
                        }
                    }
                }
                // Set for each account before that account's rows are inserted, so they record
                // out_mp3 at the storage root as the export folder.
                exportDirPath = outMp3.getAbsolutePath();
                SQLiteDB.getInstance(MainActivity.this).insertWechatWorkRadio(voiceList , account.getName(),exportDirPath);
                SQLiteDB.getInstance(MainActivity.this).insertWeChatWorkUser(account.getName() , voiceList.size());
            }
            handler.post(() -> result.success(true));
        }
        catch (Exception e){
            handler.post(() -> result.success(false));
        }
    }
    /**
     * SDK 30 form of getWechatWorkRadio: the saved tree grant is turned into an absolute path by
     * FileDirectory, and the filecache folder below it is walked as plain files through
     * DocumentFile.fromFile, with the same digit-only account and name-equals-parent rules. It
     * answers true on each early exit and at the end, has no false reply, and keeps the current
     * exportDirPath.
     */
    public void getWechatWorkRadioFor11(@NonNull MethodChannel.Result result){
        //userRoot/tencent/WeixinWork/filecache
        String getDataPermission = sharedPreferences.getString("flutter.getDataPermission",Environment.getExternalStorageDirectory().getAbsolutePath());
        DocumentFile documentFile = null;
        // Before any grant the saved value is a plain path, which fromTreeUri refuses.
        try {
            Uri permissionUri = DocumentFile.fromTreeUri(this, Uri.parse(getDataPermission)).getUri();
            String compatPath = FileDirectory.INSTANCE.getAbsolutePath(this, permissionUri);
            // The filecache path is appended to the absolute path resolved from the grant, and that
            // folder is then opened as a plain file.
            compatPath = compatPath + "/tencent/WeixinWork/filecache/";
            documentFile = DocumentFile.fromFile(new File(compatPath));
        }catch (Exception e){
            handler.post(() -> result.success(true));
            return;
        }
        if((!documentFile.exists())||(!documentFile.isDirectory())){
            handler.post(() -> result.success(true));
            return;
        }

        // Accounts are the direct subfolders whose names are all digits.
        List<DocumentFile> accounts = Arrays.stream(documentFile.listFiles()).filter(it -> it.isDirectory()&&isAllNum(it.getName())).collect(Collectors.toList());

        for (DocumentFile account:accounts){
            //文件夹都纯数字 而且只有一层
            List<DocumentFile> voiceList = new ArrayList<>();
            List<DocumentFile> yearMonthDirs =  Arrays.stream(account.listFiles()).filter(it -> it.isDirectory()).collect(Collectors.toList());
            for (DocumentFile yearMonthDir:yearMonthDirs){
                DocumentFile[] voiceParentDirs = yearMonthDir.listFiles();
                for (DocumentFile voiceParentDir:voiceParentDirs){
                    DocumentFile[] voices = voiceParentDir.listFiles();
                    for (DocumentFile voice:voices){
                        if(voice.getName().equals(voice.getParentFile().getName()))
                            voiceList.add(voice);
                    }
                }
            }
            SQLiteDB.getInstance(MainActivity.this).insertWechatWorkRadioFor11(voiceList , account.getName(),exportDirPath);
            SQLiteDB.getInstance(MainActivity.this).insertWeChatWorkUser(account.getName() , voiceList.size());
        }
        handler.post(() -> result.success(true));
    }
    //单个放入的方法  =======扫描范围的总数 =======扫描范围收录的语音文件数
    public void getSingleQQBasicRadio(String basePath,String userId){
        List<File> fileList = new ArrayList<>();
        List<File> filePrivateList = new ArrayList<>();
        File editFile = new File(basePath);
        if(editFile.exists()&&editFile.isDirectory()){
            //到这里就有一堆md5文件夹
            File[] pttFiles = editFile.listFiles(it -> it.isDirectory());
            for (File pttFile:pttFiles){
                //每个md5的子目录都是乱的
                File[] md5Files = pttFile.listFiles(it -> {
                    if(it.isDirectory())return true;
                    else return false;
                });
                for (File md5File:md5Files){
                    //到这里每个人多条slk
                    File[] slkFiles = md5File.listFiles(it -> {
                        if(it.getName().endsWith(".slk"))return true;
                        else return false;
                    });
                    for (File slkFile:slkFiles){
                        fileList.add(slkFile);
                    }
                }
            }
            SQLiteDB.getInstance(MainActivity.this).insertQQRadio(fileList,userId,exportDirPath);
            //到这里直接扫描所有文件就可以了
            File[] voices = editFile.listFiles(it -> it.isFile());
            for (File voice:voices){
                filePrivateList.add(voice);
            }
            SQLiteDB.getInstance(MainActivity.this).insertQQRadio(filePrivateList,userId,exportDirPath,true);
        }
        //向sqlite中插入用户信息
        SQLiteDB.getInstance(MainActivity.this).insertQQUser(userId,fileList.size()+filePrivateList.size());
    }
    /**
     * SDK 30 form of getSingleQQBasicRadio on a DocumentFile: ptt is the first child whose name
     * contains ptt, and with no such child the method returns before any insert, so that user gets
     * no row. The direct files of ptt are listed a second time to fill filePrivateList.
     */
    public void getSingleQQBasicRadioFor11(DocumentFile editFile,String userId){
        List<DocumentFile> fileList = new ArrayList<>();
        List<DocumentFile> filePrivateList = new ArrayList<>();
        DocumentFile ptt = null;
        for (DocumentFile it:editFile.listFiles()) {
            if (it.getName().contains("ptt")) {
                ptt =  it;
                break;
            }
        }
        if(ptt ==null)return;

        if(ptt.exists()&&ptt.isDirectory()){
            //到这里就有一堆md5文件夹
            List<DocumentFile> pttFiles = Arrays.stream(ptt.listFiles()).filter(it2 -> it2.isDirectory()).collect(Collectors.toList());
            for (DocumentFile pttFile:pttFiles) {
                //每个md5的子目录都是乱的
                List<DocumentFile> md5Files = Arrays.stream(pttFile.listFiles()).filter(it -> {
                    if (it.isDirectory()) return true;
                    else return false;
                }).collect(Collectors.toList());
                for (DocumentFile md5File :md5Files){
                    //到这里每个人多条slk
                    List<DocumentFile> slkFiles=  Arrays.stream(md5File.listFiles()).filter(it -> {
                        if (it.getName().endsWith(".slk")) return true;
                        else return false;
                    }).collect(Collectors.toList());
                    for (DocumentFile slkFile :slkFiles) {
                        fileList.add(slkFile);
                    }
                }
            }
            SQLiteDB.getInstance(MainActivity.this).insertQQRadioFor11(fileList, userId, exportDirPath);
            //到这里直接扫描所有文件就可以了
            filePrivateList = Arrays.stream(ptt.listFiles()).filter(it -> it.isFile()).collect(Collectors.toList());

            SQLiteDB.getInstance(MainActivity.this).insertQQRadioFor11(filePrivateList, userId, exportDirPath, true);
        }

        //向sqlite中插入用户信息
        SQLiteDB.getInstance(MainActivity.this).insertQQUser(userId,fileList.size()+filePrivateList.size());
    }
    /**
     * Walks each stored path from SQLiteDB.getPaths(): inside each existing folder, every
     * subfolder whose name is longer than 24 characters is taken as a user id and its voice2
     * folder is scanned. exportDirPath moves to out_mp3 at the storage root for every path except
     * one that exists and lists no children, so even a missing path switches it. Answers true once
     * all paths are done.
     */
    public void getBasicUserPaths(@NonNull MethodChannel.Result result){
        File root = Environment.getExternalStorageDirectory();

        SQLiteDB.getInstance(MainActivity.this).getPaths().forEach(it ->{ File file = new File(it);
            //目录存在但为空时不修改输出目录
            boolean emptyDir = false;
            if(file.exists()&&file.isDirectory()){
                File[] files = file.listFiles();
                if(files!= null&&files.length>0) {
                    for (File file2 : files) {
                      if(file2.isDirectory()&&file2.getName().length()>24){
                          getSingleBasicRadio(file2.getAbsolutePath()+"/voice2",file2.getName());
                      }
                    }

                }
                else emptyDir = true;
            }
            if(!emptyDir){
                File outMp3 = new File(root, "out_mp3");
                if(!outMp3.exists())outMp3.mkdirs();
                exportDirPath = outMp3.getAbsolutePath();
            }
        });
        handler.post(() -> result.success(true));

    }
    /**
     * SDK 30 form of getBasicUserPaths: the saved tree URI is opened with DocumentFileCompat, the
     * first child whose name contains the package name searched for is taken, and inside each of
     * its children whose name contains MicroMsg every subfolder with a name over 24 characters is
     * scanned as a user. Every early exit answers true, as the end does.
     */
    public void getBasicUserPathsFor11(@NonNull MethodChannel.Result result){
        String getDataPermission = sharedPreferences.getString("flutter.getDataPermission",Environment.getExternalStorageDirectory().getAbsolutePath());
        DocumentFileCompat root;
        // Before any grant the saved value is a plain path, which fromTreeUri refuses.
        try {
            root = DocumentFileCompat.Companion.fromTreeUri(this, Uri.parse(getDataPermission));
        }catch (Exception e){
            handler.post(() -> result.success(true));
            return;
        }
        if(!root.exists())
        {
            handler.post(() -> result.success(true));
            return;
        }
        DocumentFileCompat mmCompat = null;
        for (DocumentFileCompat it1:root.listFiles()) {
            if (it1.getName().contains("com.tencent.mm")) {
                mmCompat = it1;
                break;
            }
        }
        if(mmCompat == null){
            handler.post(() -> result.success(true));
            return;
        }
        List<DocumentFileCompat> hasUseDir = mmCompat.listFiles();

        for (DocumentFileCompat child:hasUseDir){
            if(child.getName().contains("MicroMsg")){
                //所有用户
                List<DocumentFileCompat> chats = child.listFiles();
                for (DocumentFileCompat chat:chats){
                    if(chat.isDirectory()&&chat.getName().length()>24)
                        getSingleBasicRadioFor11(chat,chat.getName());
                }
            }
        }
        // Once the walk finishes, exportDirPath moves to out_mp3 in the app's own external files
        // dir, created if needed.
        File outMp3 = new File(getExternalFilesDir(null), "out_mp3");
        if(!outMp3.exists())outMp3.mkdirs();
        exportDirPath = outMp3.getAbsolutePath();

        handler.post(() -> result.success(true));
    }
    /**
     * Reaches the same folders as getBasicUserPathsFor11, but lists MicroMsg through the
     * FileManager library: the package folder is registered as the base directory, a snapshot of
     * MicroMsg is taken, and each subfolder with a name over 24 characters goes to
     * getSingleBasicRadioFor11Fuck. It leaves fileManager set for later calls.
     */
    public void getBasicUserPathsFor11Fuck(@NonNull MethodChannel.Result result){
        String getDataPermission = sharedPreferences.getString("flutter.getDataPermission",Environment.getExternalStorageDirectory().getAbsolutePath());
        DocumentFileCompat root = DocumentFileCompat.Companion.fromTreeUri(this,Uri.parse(getDataPermission));
        if(!root.exists())
        {
            handler.post(() -> result.success(true));
            return;
        }

        DocumentFileCompat mmCompat = null;
        for (DocumentFileCompat it1:root.listFiles()){
            if(it1.getName().contains("com.tencent.mm")){
                mmCompat = it1;
                break;
            }
        }
        if(mmCompat ==null||!mmCompat.exists()){
            handler.post(() -> result.success(true));
            return;
        }
        DocumentFileCompat microMsgCompat = null;
        for (DocumentFileCompat it1:mmCompat.listFiles()){
            if(it1.getName().contains("MicroMsg")){
                microMsgCompat = it1;
                break;
            }
        }
        if(microMsgCompat == null||!microMsgCompat.exists()){
            handler.post(() -> result.success(true));
            return;
        }
        BaseDir baseDir = new BaseDir(mmCompat.getUri());
        fileManager = new FileManager(
                this,
                BadPathSymbolResolutionStrategy.ThrowAnException,
                new DirectoryManager(this)
        );
        fileManager.registerBaseDir(BaseDirectory.class, baseDir);
        ExternalFile microMsgDir = fileManager.fromUri(microMsgCompat.getUri());

        SnapshotFileManager snapshotFileManager = fileManager.createSnapshot(microMsgDir, true);
        List<ExternalFile> files = snapshotFileManager.listFiles(microMsgDir);
        if (files.isEmpty()) {
            handler.post(() -> result.success(true));
            return;
        }

        for (AbstractFile file:files){
            if( fileManager.isDirectory(file) &&fileManager.getName(file).length()>24)
                        getSingleBasicRadioFor11Fuck(file,fileManager.getName(file));
                }

        File outMp3 = new File(getExternalFilesDir(null), "out_mp3");
        if(!outMp3.exists())outMp3.mkdirs();
        exportDirPath = outMp3.getAbsolutePath();

        handler.post(() -> result.success(true));
    }



    /**
     * Builds the user folder path: under Android/data at the storage root before SDK 30, otherwise
     * under the absolute path resolved from the saved grant. Each subfolder whose trimmed name is
     * all digits is a user whose ptt folder is scanned. exportDirPath then moves to out_mp3 in the
     * app's external files dir unless the user folder exists but is empty, and any exception
     * answers false.
     */
    public void getBasicQQUserPaths(@NonNull MethodChannel.Result result){

        try {
            String user_dir_string;
            File root = Environment.getExternalStorageDirectory();
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R)user_dir_string= root.getPath()+"/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/";
            else{
                String getDataPermission = sharedPreferences.getString("flutter.getDataPermission",Environment.getExternalStorageDirectory().getAbsolutePath());
                Uri permissionUri = DocumentFile.fromTreeUri(this, Uri.parse(getDataPermission)).getUri();
                String compatPath = FileDirectory.INSTANCE.getAbsolutePath(this, permissionUri);
                compatPath = compatPath + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/";
                user_dir_string = compatPath;
            }
            File user_dir = new File(user_dir_string);
            //目录存在但为空时不修改输出目录
            boolean emptyDir = false;
            if(user_dir.exists()&&user_dir.isDirectory()){
                File[] users = user_dir.listFiles();
                if(users!= null&&users.length>0) {
                    for (File user : users) {
                        if(user.isDirectory()&&isAllNum(user.getName().trim())) {
                            getSingleQQBasicRadio(user.getAbsolutePath()+"/ptt",user.getName());
                        }
                    }

                }
                else emptyDir = true;
            }
            if(!emptyDir){
                File outMp3 = new File(getExternalFilesDir(null), "out_mp3");
                if(!outMp3.exists())outMp3.mkdirs();
                exportDirPath = outMp3.getAbsolutePath();
            }
            handler.post(() -> result.success(true));

        }
        catch (Exception e){
            handler.post(() -> result.success(false));
        }

    }
    /**
     * SDK 30 form of getBasicQQUserPaths; it answers true both when the grant cannot be resolved
     * and after the walk. It passes the user folder itself rather than a ptt path, because
     * getSingleQQBasicRadioFor11 looks up ptt by name.
     */
    public void getBasicQQUserPathsFor11(@NonNull MethodChannel.Result result){

        String getDataPermission = sharedPreferences.getString("flutter.getDataPermission",Environment.getExternalStorageDirectory().getAbsolutePath());
            DocumentFile user_dir = null;
            // Before any grant the saved value is a plain path, which fromTreeUri refuses.
            try {
                Uri permissionUri = DocumentFile.fromTreeUri(this, Uri.parse(getDataPermission)).getUri();
                String compatPath = FileDirectory.INSTANCE.getAbsolutePath(this, permissionUri);
                compatPath = compatPath + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/";
                user_dir = DocumentFile.fromFile(new File(compatPath));
            }catch (Exception e){
                handler.post(() -> result.success(true));
                return;
            }
            //目录存在但为空时不修改输出目录
            boolean emptyDir = false;

            if(user_dir.exists()&&user_dir.isDirectory()){
                DocumentFile[] users = user_dir.listFiles();
                if(users!= null&&users.length>0) {
                    for (DocumentFile user : users) {
                        if(user.isDirectory()&&isAllNum(user.getName().trim())) {
                            getSingleQQBasicRadioFor11(user,user.getName());
                        }
                    }

                }
                else emptyDir = true;
            }
            if(!emptyDir){
                File outMp3 = new File(getExternalFilesDir(null), "out_mp3");
                if(!outMp3.exists())outMp3.mkdirs();
                exportDirPath = outMp3.getAbsolutePath();
            }
            handler.post(() -> result.success(true));



    }

    /**
     * Full-string match of [0-9]*, so "12345" passes and "12a" fails; an empty name also passes,
     * because * allows zero digits.
     */
    public boolean isAllNum(String str){
        //判断是否全部数字
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if( !matcher.matches() ){
            return false;
        }
        else return true;
    }

    /**
     * Handles the folder-picker results for request codes 1 and 2 only; a cancelled picker gives
     * null data and returns at once. The grant is made persistable with only the read and write
     * flags present in the returned intent, so it lasts across restarts, and the tree URI string
     * is saved where the SDK 30 scans read it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if(requestCode==2||requestCode==1){
            Uri treeUri = data.getData();
            if (null != treeUri) {
                // 记住选的地址 永久保存该权限
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                MainActivity.this.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.getDataPermission",treeUri.toString()).apply();
            }
        }
    }
    /* 通过Uri获取绝对路径 */
    private String getRealPathFromURI(Uri contentUri) {
        String[] segment = DocumentsContract.getDocumentId(contentUri).split(":");
        if ("primary".equalsIgnoreCase(segment[0])) {
            return "/sdcard/" + segment[1];
        }
        return "";
    }



    /**
     * 将uri指向的文件复制到备份目录
     * @param fileUri
     * @param filename 备份文件名
     */
    public String copyFileUri(Uri fileUri,String filename){
        // Streams the URI's content into backupAmrDir/filename in 1024-byte chunks and returns the
        // copy's absolute path; a file of the same name there is overwritten. Any exception,
        // including a failed open, gives an empty string, which silk_To_Mp3 checks before it
        // updates the database.
        try {
            InputStream inputStream= getContentResolver().openInputStream(fileUri);
            File backFile = new File(backupAmrDir + "/"+filename);
            FileOutputStream outputStream = new FileOutputStream(backFile);
            int len;
            byte[] buffer = new byte[1024];

            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.close();
            return backFile.getAbsolutePath();
        }catch (Exception e){
            return "";
        }
    }


    /**
     * merge_mp3_paths arrives as one comma-separated string trimmed per item, e.g. "a.mp3, b.mp3"
     * gives [a.mp3, b.mp3], and result_path_name has no extension. The target is fixed on the
     * calling thread from the current exportDirPath; Mp3Utils.heBingMP3 then merges on a new
     * thread, and the result is recorded with insertShareRadio before its path is returned.
     */
    private void merge_Mp3(MethodCall call,@NonNull MethodChannel.Result result){
        String merge_mp3_paths = call.argument("merge_mp3_paths");
        String result_path_name = call.argument("result_path_name");

        List<String> merge_mp3_paths_list = Arrays.asList(merge_mp3_paths.split(",")).stream().map(it -> it.trim()).collect(Collectors.toList());
        String targetsFile = exportDirPath +"/share_mp3/"+result_path_name + ".mp3";

        new Thread(() -> {
            try {
                Mp3Utils.heBingMP3(merge_mp3_paths_list,targetsFile,true);
                SQLiteDB.getInstance(MainActivity.this).insertShareRadio(targetsFile);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed merge answers null, as a failed conversion does.
                handler.post(() -> result.success(null));
                return;
            }
            handler.post(() -> result.success(targetsFile));
        }).start();
    }
    //silk_to_mp3 // 单个silk/amr转  toMp3
    private void silk_To_Mp3(MethodCall call,@NonNull MethodChannel.Result result){
        // The arguments pick the mode: with original_file_path one file is converted and its mp3
        // path or null comes back; otherwise original_file_paths, comma-separated, are converted
        // in order and true comes back. A content: URI is first copied into backupAmrDir and
        // updateDocumentFilePath receives both paths; if the copy fails the path is empty, no file
        // is found and the reply is null.
        if(call.argument("original_file_path")!=null){
            new Thread(() -> {

                String original_file_path = call.argument("original_file_path");
                //含有"content:"时判断为uri
                if(original_file_path.contains("content:")){
                    // The document's display name becomes the backup file name, so two URIs with
                    // the same name share one backup file.
                    DocumentFile documentFile = DocumentFile.fromSingleUri(this, Uri.parse(original_file_path));
                    String path = copyFileUri(Uri.parse(original_file_path),documentFile.getName());
                    //如果是uri就尝试复制备份
                    if(!path.isEmpty())SQLiteDB.getInstance(MainActivity.this).updateDocumentFilePath(path,original_file_path);
                    original_file_path = path;
                }

                    File amrFile = voiceFile(original_file_path);
                    if(amrFile.exists()&& !amrFile.isDirectory()){
                        String path = getMp3Path(amrFile);
                    // Answers with the mp3 path, or null when conversion fails or the file is
                    // missing.
                    handler.post(() -> result.success(path));}
                    else handler.post(() -> result.success(null));
            }).start();
        }
        else{
            List<String> original_file_paths_list = Arrays.asList(((String)call.argument("original_file_paths")).split(",")).stream().map(it -> it.trim()).collect(Collectors.toList());
            new Thread(()-> {
                // Converts the files in order, skipping missing ones, and answers true after the
                // last one.
                for (String originalPath:original_file_paths_list) {
                    File amrFile = voiceFile(originalPath);
                    if(amrFile.exists()&& !amrFile.isDirectory())silkToMp3(amrFile);
                    else continue;
                }
                handler.post(() -> result.success(true));
            }).start();
        }
    }

    /**
     * The file a voice path names: a plain path, or the file: URI that the QQ and WeChat Work
     * scans record from SDK 30.
     */
    private File voiceFile(String path){
        return new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {

    }

    @Override
    public void onCancel(Object o) {
    }

    /**
     * Created on the main thread, so it runs on the main looper and eventChannelPlugin.send is
     * called there; msg.obj is the Integer count from updateFileCounts.
     */
    public class MyDataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //发送事件到Dart
            eventChannelPlugin.send(msg.obj);
        }
    }

}

/*
 * Robolectric tests of the three voice scans: Init_Wechat_Use_Radio, Init_QQ_Use_Radio and
 * Init_Wechat_Work_Use_Radio. Each test places voices with Phone, starts the app at a chosen SDK
 * level, calls a scan and reads the tables it fills. At level 29 the scans read the storage paths
 * directly. At 35 they read only trees granted through get_data_permission_*, and the recorded
 * paths become content URIs. Further tests cover the day taken from folders or names, failing
 * files, rescans, saved nicknames, empty storage and how a grant on another volume maps to a path.
 */
package com.priribex.yuyin;

import static com.priribex.yuyin.Phone.FRIEND;
import static com.priribex.yuyin.Phone.WECHAT_USER;
import static com.priribex.yuyin.Phone.rows;
import static com.priribex.yuyin.Phone.storage;
import static com.priribex.yuyin.Phone.voice;
import static com.priribex.yuyin.Phone.wechatVoices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.priribex.yuyin.util.EventChannelPlugin;
import com.priribex.yuyin.util.FileDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final String WECHAT_DATA = "Android/data/com.tencent.mm/MicroMsg";
    /**
     * The last folder, 123456, is the user id that the QQ rows carry as id_qq_user.
     */
    private static final String QQ_USER = "Android/data/com.tencent.mobileqq/Tencent/MobileQQ/123456";
    /**
     * It has 23 characters and is used both as a folder and as a file name, because the work scan
     * records a voice only when it is named like its folder.
     */
    private static final String WORK_VOICE = "0123456789abcdefghijklm";

    private static MainActivity startAt(int sdk) {
        // SDK_INT must be set before startApp so that the activity is created at this level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        return Start.startApp();
    }

    private static void layOutQQAndWechatWork() throws Exception {
        // One day comes from the folders 202301/15, the other from the name abcd20230116xy.
        voice(storage(QQ_USER + "/ptt/202301/15/a.slk"));
        voice(storage(QQ_USER + "/ptt/abcd20230116xy.slk"));
        voice(storage("tencent/WeixinWork/filecache/1688000/2023-01/" + WORK_VOICE + "/" + WORK_VOICE));
    }

    private static Set<String> column(List<Map<String, String>> rows, String column) {
        Set<String> values = new HashSet<>();
        rows.forEach(row -> values.add(row.get(column)));
        return values;
    }

    @Test
    public void wechatScanBelow30RecordsVoicesAndUserAndReportsProgress() throws Exception {
        List<File> voices = wechatVoices(WECHAT_DATA, 8);
        MainActivity activity = startAt(29);
        List<Object> events = new ArrayList<>();
        // Collects every event sent on the scan's event channel, in order.
        Start.messenger(activity).listen(EventChannelPlugin.CHANNEL, null, events::add);

        assertEquals(true, Start.call(activity, "Init_Wechat_Use_Radio", null));

        List<Map<String, String>> radios = rows(activity, "wechat_radio");
        assertEquals(8, radios.size());
        assertTrue(column(radios, "original_file_path").contains(voices.get(0).getAbsolutePath()));
        assertEquals(Set.of(FRIEND), column(radios, "nick_name"));
        assertEquals(Set.of(WECHAT_USER), column(radios, "id_wechat_user"));
        List<Map<String, String>> users = rows(activity, "wechat_user");
        assertEquals(1, users.size());
        assertEquals(WECHAT_USER, users.get(0).get("wechatUserInfo"));
        // mp3Count counts the voices recorded for the user: eight files give "8".
        assertEquals("8", users.get(0).get("mp3Count"));
        // Eight files give exactly one progress event, carrying 7.
        assertEquals(List.of(7), events);
    }

    @Test
    public void qqScanTakesTheDayFromFoldersOrFromTheName() throws Exception {
        layOutQQAndWechatWork();
        MainActivity activity = startAt(29);

        assertEquals(true, Start.call(activity, "Init_QQ_Use_Radio", null));

        List<Map<String, String>> radios = rows(activity, "qq_radio");
        assertEquals(2, radios.size());
        assertEquals("a.slk", radios.get(0).get("fileName"));
        // The folders 202301 and 15 become "2023年01月15日"; the name abcd20230116xy gives
        // "2023年01月16日" below.
        assertEquals("2023年01月15日", radios.get(0).get("day"));
        assertEquals("2023年01月16日", radios.get(1).get("day"));
        assertEquals("123456", radios.get(1).get("id_qq_user"));
        assertEquals("2", rows(activity, "qq_user").get(0).get("mp3Count"));
    }

    @Test
    public void wechatWorkScanRecordsVoicesNamedLikeTheirFolder() throws Exception {
        layOutQQAndWechatWork();
        // Neither other.amr is recorded, the one inside the WORK_VOICE folder or the one directly
        // in the month folder, so only one row remains, tied to the 1688000 folder.
        voice(storage("tencent/WeixinWork/filecache/1688000/2023-01/" + WORK_VOICE + "/other.amr"));
        voice(storage("tencent/WeixinWork/filecache/1688000/2023-01/other.amr"));
        MainActivity activity = startAt(29);

        assertEquals(true, Start.call(activity, "Init_Wechat_Work_Use_Radio", null));

        List<Map<String, String>> radios = rows(activity, "wechat_work_radio");
        assertEquals(1, radios.size());
        assertEquals(WORK_VOICE, radios.get(0).get("userId"));
        assertEquals("1688000", radios.get(0).get("id_wechat_work_user"));
        assertEquals("1688000", rows(activity, "wechat_work_user").get(0).get("wechatWorkUserInfo"));
    }

    @Test
    public void from30TheScansReadTheGrantedTrees() throws Exception {
        wechatVoices(WECHAT_DATA, 3);
        layOutQQAndWechatWork();
        MainActivity activity = startAt(35);

        // This grants the Android/data tree, which holds the com.tencent.mm voices, before the
        // scan that reads them.
        Start.call(activity, "get_data_permission_2", null);
        Start.answerStartedActivities(activity);
        assertEquals(true, Start.call(activity, "Init_Wechat_Use_Radio", null));
        List<Map<String, String>> radios = rows(activity, "wechat_radio");
        assertEquals(3, radios.size());
        assertTrue(radios.get(0).get("original_file_path").startsWith("content://com.android.externalstorage.documents/tree/"));
        assertEquals(WECHAT_USER, rows(activity, "wechat_user").get(0).get("wechatUserInfo"));

        // The root grant replaces the data grant. It is needed because the work voices lie under
        // tencent/, outside Android/data, while the QQ voices are still reachable from the root.
        Start.call(activity, "get_data_permission_1", null);
        Start.answerStartedActivities(activity);
        assertEquals(true, Start.call(activity, "Init_QQ_Use_Radio", null));
        assertEquals(Set.of("2023年01月15日", "2023年01月16日"), column(rows(activity, "qq_radio"), "day"));
        assertEquals(true, Start.call(activity, "Init_Wechat_Work_Use_Radio", null));
        assertEquals(Set.of(WORK_VOICE), column(rows(activity, "wechat_work_radio"), "userId"));
    }

    @Test
    public void from30BeforeAnyGrantTheScansAnswerTrue() throws Exception {
        wechatVoices(WECHAT_DATA, 1);
        layOutQQAndWechatWork();
        MainActivity activity = startAt(35);

        // With no grant at level 35, each scan still answers true; the rows are not checked here.
        assertEquals(true, Start.call(activity, "Init_Wechat_Use_Radio", null));
        assertEquals(true, Start.call(activity, "Init_QQ_Use_Radio", null));
        assertEquals(true, Start.call(activity, "Init_Wechat_Work_Use_Radio", null));
    }

    @Test
    public void aScanThatFailsOnAFileLeavesTheDatabaseUsable() throws Exception {
        wechatVoices(WECHAT_DATA, 1);
        // The folder abc stands where the other layout has 202301, and the work voice below is
        // named "short". The test expects both of those scans to answer false, and the wechat scan
        // run afterwards must still write its row.
        voice(storage(QQ_USER + "/ptt/abc/15/a.slk"));
        voice(storage("tencent/WeixinWork/filecache/1688000/2023-01/short/short"));
        MainActivity activity = startAt(29);

        assertEquals(false, Start.call(activity, "Init_QQ_Use_Radio", null));
        assertEquals(false, Start.call(activity, "Init_Wechat_Work_Use_Radio", null));
        assertEquals(true, Start.call(activity, "Init_Wechat_Use_Radio", null));
        assertEquals(1, rows(activity, "wechat_radio").size());
    }

    @Test
    public void aGrantOnAnotherVolumeMapsUnderStorage() {
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:Music");

        // The part before the colon becomes a folder under /storage and the rest the path inside
        // it: "1A2B-3C4D:Music" maps to /storage/1A2B-3C4D/Music.
        assertEquals("/storage/1A2B-3C4D/Music", FileDirectory.INSTANCE.getAbsolutePath(Start.startApp(), tree));
    }

    @Test
    public void savedNicknamesReplaceTheDefaultOnes() throws Exception {
        wechatVoices(WECHAT_DATA, 1);
        MainActivity activity = startAt(29);
        ContentValues friend = new ContentValues();
        friend.put("friendName", FRIEND);
        friend.put("nickName", "Alice");
        ContentValues user = new ContentValues();
        user.put("userName", WECHAT_USER);
        user.put("nickName", "Me");
        // Nicknames saved by friendName and by userName before the scan must replace the default
        // friend name taken from the file name and the user's missing nickname.
        Phone.insert(activity, "wechat_nickname_save_radio", friend);
        Phone.insert(activity, "wechat_user_nickname_save_radio", user);

        Start.call(activity, "Init_Wechat_Use_Radio", null);

        assertEquals("Alice", rows(activity, "wechat_radio").get(0).get("nick_name"));
        assertEquals("Me", rows(activity, "wechat_user").get(0).get("wechatUserNickName"));
    }

    @Test
    public void aSecondScanReplacesTheRows() throws Exception {
        wechatVoices(WECHAT_DATA, 2);
        layOutQQAndWechatWork();
        MainActivity activity = startAt(29);

        // Each scan runs twice, yet the counts match one run, so a scan replaces its earlier rows
        // instead of adding to them.
        for (int i = 0; i < 2; i++) {
            Start.call(activity, "Init_Wechat_Use_Radio", null);
            Start.call(activity, "Init_QQ_Use_Radio", null);
            Start.call(activity, "Init_Wechat_Work_Use_Radio", null);
        }

        assertEquals(2, rows(activity, "wechat_radio").size());
        assertEquals(1, rows(activity, "wechat_user").size());
        assertEquals(2, rows(activity, "qq_radio").size());
        assertEquals(1, rows(activity, "qq_user").size());
        assertEquals(1, rows(activity, "wechat_work_radio").size());
        assertEquals(1, rows(activity, "wechat_work_user").size());
    }

    @Test
    public void aStorageWithoutTheAppsFoldersAnswersTrueWithNoRows() throws Exception {
        // Nothing is laid out: each scan answers true and leaves its table empty.
        MainActivity activity = startAt(29);

        assertEquals(true, Start.call(activity, "Init_Wechat_Use_Radio", null));
        assertEquals(true, Start.call(activity, "Init_QQ_Use_Radio", null));
        assertEquals(true, Start.call(activity, "Init_Wechat_Work_Use_Radio", null));

        assertTrue(rows(activity, "wechat_radio").isEmpty());
        assertTrue(rows(activity, "qq_radio").isEmpty());
        assertTrue(rows(activity, "wechat_work_radio").isEmpty());
    }
}

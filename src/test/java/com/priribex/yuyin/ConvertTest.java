/*
 * Converts WeChat voices and joins mp3s through the app's channel. Each test lays out voice files
 * on the simulated shared storage with Phone's helpers and starts the app. Most tests first run
 * the WeChat scan at SDK 29, then send silk_to_mp3 or merge_mp3 through Start.call and check the
 * answer, the files written and the rows of the database.
 */
package com.priribex.yuyin;

import static com.priribex.yuyin.Phone.rows;
import static com.priribex.yuyin.Phone.storage;
import static com.priribex.yuyin.Phone.wechatVoices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Build;

import com.priribex.yuyin.util.Mp3Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * The folder, relative to shared storage, where wechatVoices places the voices and the scan
     * looks for them.
     */
    private static final String MICRO_MSG = "tencent/MicroMsg";

    /** A WeChat scan below SDK 30 of the voices laid out, as the Dart side runs it before converting. */
    private static MainActivity scanned() throws Exception {
        // Set before startApp, so the app sees SDK 29 from the start and takes the below-30 scan
        // that walks the paths table.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        MainActivity activity = Start.startApp();
        // The scan fills wechat_radio with one row per voice, which the conversion later updates.
        Start.call(activity, "Init_Wechat_Use_Radio", null);
        return activity;
    }

    /**
     * findFirst().get() throws when no row has that original path, failing the test.
     */
    private static Map<String, String> rowOf(MainActivity activity, String originalPath) {
        return rows(activity, "wechat_radio").stream()
                .filter(row -> originalPath.equals(row.get("original_file_path"))).findFirst().get();
    }

    @Test
    public void oneVoiceAnswersItsMp3AndFillsItsRow() throws Exception {
        List<File> voices = wechatVoices(MICRO_MSG, 1);
        MainActivity activity = scanned();

        Object mp3 = Start.call(activity, "silk_to_mp3", Map.of("original_file_path", voices.get(0).getPath()));

        // The mp3 is written under out_mp3 in shared storage and named after the voice file plus
        // ".mp3".
        assertEquals(storage("out_mp3/" + voices.get(0).getName() + ".mp3").getPath(), mp3);
        long millis = Mp3Utils.getAudioTime((String) mp3);
        // The voice holds 2 s of sound; the range allows for frame rounding in the length read
        // back.
        assertTrue("2 s of sound, read " + millis, millis > 1900 && millis < 2400);
        Map<String, String> row = rowOf(activity, voices.get(0).getPath());
        assertEquals(mp3, row.get("mp3_file_path"));
        // play_time is whole seconds plus one, e.g. 2100 ms gives 2 + 1 = 3.
        assertEquals(String.valueOf(millis / 1000 + 1), row.get("play_time"));
    }

    @Test
    public void aContentVoiceIsCopiedToBackupAmrThenConverted() throws Exception {
        File voice = wechatVoices(MICRO_MSG, 1).get(0);
        MainActivity activity = Start.startApp();
        // A document URI whose id is primary:tencent/MicroMsg/<user>/voice2/ab/cd/<name>, with ':'
        // and '/' percent-encoded.
        String uri = "content://com.android.externalstorage.documents/document/primary%3A"
                + "tencent%2FMicroMsg%2F" + Phone.WECHAT_USER + "%2Fvoice2%2Fab%2Fcd%2F" + voice.getName();
        ContentValues values = new ContentValues();
        values.put("userId", voice.getName());
        values.put("original_file_path", uri);
        // The row is inserted by hand with the content URI as its original path, instead of coming
        // from a scan.
        Phone.insert(activity, "wechat_radio", values);

        Object mp3 = Start.call(activity, "silk_to_mp3", Map.of("original_file_path", uri));

        File backup = new File(activity.getExternalFilesDir(null), "backupAmr/" + voice.getName());
        assertTrue(backup.isFile());
        assertEquals(new File(activity.getExternalFilesDir(null), "out_mp3/" + voice.getName() + ".mp3").getPath(), mp3);
        // The row is found by the backup path, so converting a content voice replaces
        // original_file_path with the copy in backupAmr.
        Map<String, String> row = rowOf(activity, backup.getPath());
        assertEquals(mp3, row.get("mp3_file_path"));
    }

    @Test
    public void aVoiceFoundFrom30ByItsFileUriIsConverted() throws Exception {
        File voice = Phone.voice(storage("tencent/WeixinWork/filecache/1688000/2023-01/0123456789abcdefghijklm/0123456789abcdefghijklm"));
        MainActivity activity = Start.startApp();
        // Asking for data permission opens the folder picker, which answerStartedActivities then
        // grants before the WeChat Work scan.
        Start.call(activity, "get_data_permission_1", null);
        Start.answerStartedActivities(activity);
        Start.call(activity, "Init_Wechat_Work_Use_Radio", null);
        // The path exactly as the scan stored it is sent back for conversion.
        String original = rows(activity, "wechat_work_radio").get(0).get("original_file_path");

        Object mp3 = Start.call(activity, "silk_to_mp3", Map.of("original_file_path", original));

        assertEquals(new File(activity.getExternalFilesDir(null), "out_mp3/" + voice.getName() + ".mp3").getPath(), mp3);
    }

    @Test
    public void aListAnswersTrueAndFillsEveryRow() throws Exception {
        List<File> voices = wechatVoices(MICRO_MSG, 2);
        MainActivity activity = scanned();

        // The paths are comma-separated with a space after the comma. A list answers true, not a
        // path.
        Object answer = Start.call(activity, "silk_to_mp3",
                Map.of("original_file_paths", voices.get(0).getPath() + ", " + voices.get(1).getPath()));

        assertEquals(true, answer);
        for (File voice : voices) {
            assertEquals(storage("out_mp3/" + voice.getName() + ".mp3").getPath(), rowOf(activity, voice.getPath()).get("mp3_file_path"));
        }
    }

    @Test
    public void aFileThatIsNotAudioAnswersNull() throws Exception {
        File voice = wechatVoices(MICRO_MSG, 1).get(0);
        // Overwriting the voice with text makes decoding fail while the file still exists for the
        // scan.
        Files.write(voice.toPath(), "not audio".getBytes());
        MainActivity activity = scanned();

        assertNull(Start.call(activity, "silk_to_mp3", Map.of("original_file_path", voice.getPath())));
        // A failed conversion leaves mp3_file_path empty.
        assertNull(rowOf(activity, voice.getPath()).get("mp3_file_path"));
    }

    @Test
    public void missingVoicesAreAnsweredAndSkipped() throws Exception {
        List<File> voices = wechatVoices(MICRO_MSG, 1);
        MainActivity activity = scanned();
        String missing = storage("none.amr").getPath();

        // A missing single file answers null.
        assertNull(Start.call(activity, "silk_to_mp3", Map.of("original_file_path", missing)));
        // In a list, a missing file is skipped, the rest is converted and the answer is still
        // true.
        assertEquals(true, Start.call(activity, "silk_to_mp3", Map.of("original_file_paths", missing + "," + voices.get(0).getPath())));
        assertEquals(storage("out_mp3/" + voices.get(0).getName() + ".mp3").getPath(), rowOf(activity, voices.get(0).getPath()).get("mp3_file_path"));
    }

    @Test
    public void mergeJoinsTheMp3sIntoShareMp3AndRecordsIt() throws Exception {
        List<File> voices = wechatVoices(MICRO_MSG, 2);
        MainActivity activity = scanned();
        Start.call(activity, "silk_to_mp3", Map.of("original_file_paths", voices.get(0).getPath() + "," + voices.get(1).getPath()));
        String first = storage("out_mp3/" + voices.get(0).getName() + ".mp3").getPath();
        String second = storage("out_mp3/" + voices.get(1).getName() + ".mp3").getPath();

        // result_path_name gets ".mp3" and is placed in out_mp3/share_mp3.
        Object merged = Start.call(activity, "merge_mp3", Map.of("merge_mp3_paths", first + ", " + second, "result_path_name", "both"));

        assertEquals(storage("out_mp3/share_mp3/both.mp3").getPath(), merged);
        long sum = Mp3Utils.getAudioTime(first) + Mp3Utils.getAudioTime(second);
        // The joined length may differ from the sum by up to 100 ms.
        assertEquals(sum, Mp3Utils.getAudioTime((String) merged), 100);
        byte[] bytes = Files.readAllBytes(new File((String) merged).toPath());
        int firstLength = (int) new File(first).length();
        // Checks the 10 bytes where the second file begins: with its ID3v2 tag left out, no "ID3"
        // appears there.
        assertEquals("the second ID3v2 tag is left out", -1, new String(bytes, firstLength, 10).indexOf("ID3"));
        // Dropping the second tag makes the result shorter than the two files together.
        assertTrue(bytes.length < firstLength + new File(second).length());
        List<Map<String, String>> shares = rows(activity, "share_radio");
        assertEquals(1, shares.size());
        assertEquals("both.mp3", shares.get(0).get("file_name"));
        // play_time follows the same rule as single voices, using the summed length: whole seconds
        // plus one.
        assertEquals(String.valueOf(sum / 1000 + 1), shares.get(0).get("play_time"));
    }

    @Test
    public void aMergeOfAMissingFileAnswersNullAndRecordsNothing() throws Exception {
        MainActivity activity = scanned();

        Object merged = Start.call(activity, "merge_mp3", Map.of("merge_mp3_paths", storage("none.mp3").getPath(), "result_path_name", "x"));

        // A merge with a missing input answers null and adds no share_radio row.
        assertNull(merged);
        assertTrue(rows(activity, "share_radio").isEmpty());
    }
}

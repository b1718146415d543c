/*
 * Drives MainActivity under Robolectric as a stand-alone harness and as a helper for tests. run
 * applies the storage and SDK properties, starts the app through startApp, then replays each line
 * of the calls file through call, answering started activities after every call, and finally
 * prints every table of the app's database. startApp has to come before call or
 * answerStartedActivities, since they act on the activity it returns. startApp also clears the
 * static SQLiteDB instance, so each started app opens its database afresh.
 */
package com.priribex.yuyin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;
import com.priribex.yuyin.util.EventChannelPlugin;
import com.priribex.yuyin.util.SQLiteDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

/**
 * The start: plays the Android system and the Dart side around MainActivity under Robolectric.
 * -Dstorage=DIR is the phone's shared storage, -Dsdk=N the reported SDK_INT (35), -Dcalls=FILE the
 * calls to send on the channel, one a line: the method, then optionally a JSON object of
 * arguments. The tests use its player methods too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * call sends every MethodCall on this channel name.
     */
    public static final String CHANNEL = "com.priribex.map3/base_channel";
    /**
     * A distinct String object that call returns when no reply came, so a missing reply can be
     * told apart from a null answer.
     */
    public static final Object NO_ANSWER = "no answer";
    /**
     * Upper bound on how long call keeps running the main looper while waiting for a reply.
     */
    private static final long ANSWER_WAIT_MS = 60_000;

    @Test
    public void run() throws Exception {
        // Without -Dstorage, Robolectric's default external storage directory stays in place.
        if (System.getProperty("storage") != null) {
            Path storage = Paths.get(System.getProperty("storage")).toAbsolutePath();
            Files.createDirectories(storage);
            ShadowEnvironment.setExternalStorageDirectory(storage);
        }
        // Integer.getInteger falls back to 35 when -Dsdk is absent or not a number.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.getInteger("sdk", 35));
        MainActivity activity = startApp();
        // Prints what the app sends on its event channel, so scan progress appears between the
        // answers.
        messenger(activity).listen(EventChannelPlugin.CHANNEL, null, event -> System.out.println("event: " + event));
        // With no -Dcalls, no call is sent: the app only starts and its tables are printed.
        List<String> lines = System.getProperty("calls") == null ? new ArrayList<>()
                : Files.readAllLines(Paths.get(System.getProperty("calls")));
        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Splits on the first run of whitespace only, e.g. "silk_to_mp3
            // {\"original_file_path\":\"/a.amr\"}" gives the method and the whole JSON text. A
            // second part that is not a JSON object makes the JSONObject constructor throw.
            String[] parts = line.trim().split("\\s+", 2);
            // fromJson turns the JSON into plain Maps and Lists before the call is sent.
            Object arguments = parts.length > 1 ? fromJson(new JSONObject(parts[1])) : null;
            System.out.println("call " + parts[0] + " " + (arguments == null ? "" : arguments));
            System.out.println("answer: " + call(activity, parts[0], arguments));
            // Runs after every call, so a folder picker the call opened is answered before the
            // next line is sent.
            for (Intent intent : answerStartedActivities(activity)) {
                System.out.println("started: " + describe(intent));
            }
        }
        // Runs once, after all calls, so the dump shows the final state of the database.
        printTables(activity);
    }

    /** Registers the documents provider as the system would, and starts the app. */
    public static MainActivity startApp() {
        // Registers the documents provider under its authority, so document and tree URIs of
        // external storage resolve to it.
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(ExternalStorageProvider.AUTHORITY);
        // The system's first external volume is the shared storage, and app folders lie on it.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A new app process: no database opened yet.
        SQLiteDB previous = ReflectionHelpers.getStaticField(SQLiteDB.class, "sqliteDB");
        // Closes the database held by an earlier startApp in the same runtime and clears the
        // static field, so the app opens it again.
        if (previous != null) {
            ReflectionHelpers.<SQLiteDatabase>getField(previous, "db").close();
            ReflectionHelpers.setStaticField(SQLiteDB.class, "sqliteDB", null);
        }
        // All-files access is not granted until the user allows it in the settings.
        Context context = RuntimeEnvironment.getApplication();
        // MODE_DEFAULT means no grant has been recorded, so the app sees all-files access as not
        // allowed.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // setup takes the activity through create, start and resume, as a normal launch would.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static BinaryMessenger messenger(MainActivity activity) {
        // The engine's Dart executor is the messenger that both call and run use.
        return activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Sends a call as Dart would and runs the main looper until it is answered, or until the
     * threads the call started have ended with no answer (then NO_ANSWER).
     */
    public static Object call(MainActivity activity, String method, Object arguments) throws InterruptedException {
        // One-element arrays, because the reply lambda can only write to effectively final
        // variables.
        Object[] answer = {NO_ANSWER};
        boolean[] answered = {false};
        // Snapshot of live threads taken before sending; the difference afterwards is the set of
        // threads the send itself started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // The reply may arrive during send, or later from a looper task or another thread.
        messenger(activity).send(CHANNEL, new MethodCall(method, arguments), result -> {
            answer[0] = result;
            answered[0] = true;
        });
        // Only threads started during send are counted; threads started later, e.g. by a looper
        // task, are not in this set.
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        long end = System.currentTimeMillis() + ANSWER_WAIT_MS;
        while (!answered[0] && System.currentTimeMillis() < end) {
            // Liveness is checked before idling. If a thread ends and posts the reply, the idle
            // that follows still delivers it.
            boolean working = started.stream().anyMatch(Thread::isAlive);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives up once idling brought no reply and none of the started threads is alive. When
            // send started no threads, this happens after the first idle.
            if (!working && !answered[0]) {
                break;
            }
            Thread.sleep(10);
        }
        return answer[0];
    }

    /**
     * The activities that activity started since the last look. A folder picker is answered as
     * the system's would: RESULT_OK with the tree of the folder it was opened at.
     */
    public static List<Intent> answerStartedActivities(Activity activity) {
        // Drains Robolectric's queue of started intents, so each intent is returned once.
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            intents.add(intent);
            if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(intent.getAction())) {
                // Expects the picker intent to carry EXTRA_INITIAL_URI, as FileUriUtils.start adds
                // it.
                Uri initial = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
                // The initial document URI is turned into a tree URI with the same document id.
                // For example, .../document/primary%3Atencent becomes .../tree/primary%3Atencent.
                Uri tree = DocumentsContract.buildTreeDocumentUri(initial.getAuthority(), DocumentsContract.getDocumentId(initial));
                Intent picked = new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                // Delivers the result to the activity's onActivityResult under the request code
                // that the intent was started with.
                shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, picked);
                System.out.println("picker answered: " + tree);
            }
        }
        return intents;
    }

    /**
     * One line with the action, the data, the component class and every extra. Extras whose class
     * is in a package starting with "cn." also get each public field printed.
     */
    private static String describe(Intent intent) throws IllegalAccessException {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + " data=" + intent.getData()
                + " component=" + (intent.getComponent() == null ? null : intent.getComponent().getClassName()));
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new HashSet<String>() : extras.keySet()) {
            Object value = extras.get(key);
            text.append(" ").append(key).append("=").append(value);
            if (value != null && value.getClass().getName().startsWith("cn.")) {
                for (Field field : value.getClass().getFields()) {
                    text.append(" ").append(field.getName()).append("=").append(field.get(value));
                }
            }
        }
        return text.toString();
    }

    /**
     * Recursive: JSONObject becomes HashMap and JSONArray becomes ArrayList. Strings, numbers,
     * booleans and JSONObject.NULL are returned unchanged.
     */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value;
    }

    private static void printTables(MainActivity activity) {
        // No database file means no call has opened the database, so there is nothing to print.
        if (!activity.getDatabasePath(SQLiteDB.DB_NAME).exists()) {
            System.out.println("flutter.db: not made");
            return;
        }
        // Opened read-only under its own handle, so the dump does not change the app's data.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(SQLiteDB.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Lists SQLite's own tables, such as sqlite_sequence for autoincrement keys, alongside the
        // app's tables.
        try (Cursor tables = db.rawQuery("select name from sqlite_master where type = ? order by name", new String[]{"table"})) {
            while (tables.moveToNext()) {
                System.out.println("table " + tables.getString(0) + ":");
                try (Cursor rows = db.query(tables.getString(0), null, null, null, null, null, null)) {
                    while (rows.moveToNext()) {
                        StringBuilder row = new StringBuilder(" ");
                        for (int i = 0; i < rows.getColumnCount(); i++) {
                            // A SQL NULL column prints as "null".
                            row.append(" ").append(rows.getColumnName(i)).append("=").append(rows.getString(i));
                        }
                        System.out.println(row);
                    }
                }
            }
        }
        db.close();
    }
}

/*
 * Robolectric tests of the permission methods that MainActivity answers through Start.call. The
 * get_data_permission_1 and get_data_permission_2 methods open a document-tree picker at a set
 * folder and keep the chosen tree URI in the Flutter shared preferences. The
 * check_manage_permission and open_manage_permission methods check all-files access and ask for it
 * while it is missing. The toQQCustomer method starts a view intent with a fixed link. Each test
 * starts a fresh app and reads the started intents, and the stored preference, back from the
 * activity's shadow.
 */
package com.priribex.yuyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * The authority of the external-storage documents provider, so the tree URI built at the end
     * of pick has the form the stored grant is expected to have.
     */
    private static final String AUTHORITY = "com.android.externalstorage.documents";

    private static SharedPreferences preferences(MainActivity activity) {
        // The Flutter shared_preferences plugin keeps its values in this file and puts "flutter."
        // in front of each key, which is why the grant is read as "flutter.getDataPermission".
        return activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    /** Sends the call and answers the picker it opens as the user would; returns the grant kept. */
    private static String pick(MainActivity activity, String method, int requestCode, String documentId) throws Exception {
        Start.call(activity, method, null);
        // Peek rather than get, so the picker intent stays queued for
        // Start.answerStartedActivities to answer below.
        ShadowActivity.IntentForResult picker = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        Uri initial = picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        // The picker must open at the folder the method targets: "primary:Android/data" for
        // request code 2 and "primary:" for request code 1.
        assertEquals(documentId, DocumentsContract.getDocumentId(initial));
        Start.answerStartedActivities(activity);
        String tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, documentId).toString();
        assertEquals(tree, preferences(activity).getString("flutter.getDataPermission", null));
        return tree;
    }

    @Test
    public void thePickersOpenAtTheirFoldersAndTheGrantIsKept() throws Exception {
        MainActivity activity = Start.startApp();

        // Both grants are stored under one key, so the second pick overwrites the first, and
        // afterwards the key holds the primary: root tree.
        pick(activity, "get_data_permission_2", 2, "primary:Android/data");
        String root = pick(activity, "get_data_permission_1", 1, "primary:");

        Start.call(activity, "get_data_permission_2", null);
        // A cancelled picker with null data must leave the root grant from the second pick in
        // place.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(root, preferences(activity).getString("flutter.getDataPermission", null));
    }

    @Test
    public void allFilesAccessIsCheckedAndAskedForUntilGranted() throws Exception {
        MainActivity activity = Start.startApp();

        // At the runner's default SDK, with the app op not yet set, the check answers false, and
        // opening starts the all-files settings screen and shows a toast.
        assertEquals(false, Start.call(activity, "check_manage_permission", null));
        Start.call(activity, "open_manage_permission", null);
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("您的设备是android11，扫描前需要所有文件扫描权限。", ShadowToast.getTextOfLatestToast());

        // Allowing OPSTR_MANAGE_EXTERNAL_STORAGE for this uid and package turns the check to true,
        // and opening then starts nothing.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals(true, Start.call(activity, "check_manage_permission", null));
        Start.call(activity, "open_manage_permission", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void below30AllFilesAccessIsNotNeeded() throws Exception {
        // Set before startApp, so the activity is created at level 29, where the check answers
        // true without any app-op change.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);

        assertEquals(true, Start.call(Start.startApp(), "check_manage_permission", null));
    }

    @Test
    public void toQQCustomerOpensTheChatLink() throws Exception {
        MainActivity activity = Start.startApp();

        Start.call(activity, "toQQCustomer", null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link must match exactly, chat_type and uin included.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=1234567890", intent.getDataString());
    }
}

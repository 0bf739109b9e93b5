/*
 * Robolectric tests of the More page on the main screen. Each test reaches the page through
 * openMore, presses rows through click, and checks either the intent that click returns or the
 * latest alert dialog. The language test checks the restart and the index stored in AppPreference,
 * which is why the singleton is cleared after every test. The call-log test drives the runtime
 * permission flow by feeding a result back for the request intent through answer.
 */
package com.application.filemanager.folders;

import static com.rennelia.filemanager.StartTestSupport.app;
import static com.rennelia.filemanager.StartTestSupport.clearStatic;
import static com.rennelia.filemanager.StartTestSupport.grantStorage;
import static com.rennelia.filemanager.StartTestSupport.idle;
import static com.rennelia.filemanager.StartTestSupport.launch;
import static com.rennelia.filemanager.StartTestSupport.next;
import static com.rennelia.filemanager.StartTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.application.filemanager.custom.appbackup.AppBackupActivity;
import com.application.filemanager.custom.systembackup.AllBackupActivity;
import com.application.filemanager.custom.systembackup.AppPreference;
import com.application.filemanager.custom.systembackup.parser.CallLogParser;
import com.application.filemanager.custom.systembackup.parser.SettingsParser;
import com.application.filemanager.custom.systembackup.parser.UserDictionaryParser;
import com.application.firebase.SplashActivityV3;
import com.rennelia.filemanager.MainActivityLauncher;
import com.rennelia.filemanager.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MorePageJobTest {

    /**
     * Set by openMore; answer and click both read it, so a test must call openMore before using
     * either helper.
     */
    private MainActivityLauncher main;

    /**
     * Storage is granted before launch because without it the main screen only requests the
     * permission and leaves its pager empty, so the More rows would not exist to click.
     */
    private MainActivityLauncher openMore() {
        grantStorage();
        main = launch();
        main.findViewById(R.id.action_contact).performClick();
        idle();
        return main;
    }

    /**
     * The field is found by reflection under the name "instance", so renaming it in AppPreference
     * makes this teardown throw for every test in the class.
     */
    @After
    public void forgetStoredLanguage() throws ReflectiveOperationException {
        // The preferences singleton would carry the pick into the next test's launch.
        clearStatic(AppPreference.class, "instance");
    }

    /** The system's answer to a permission request. */
    private void answer(Intent request, int... results) {
        // The result mirrors what the permission screen returns: the requested names are echoed
        // and the results pair with them by position. For example, {GRANTED, DENIED} means
        // READ_CALL_LOG was granted and WRITE_CALL_LOG was denied. RESULT_OK is sent whatever the
        // grants are.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Idling lets the activity handle the result, and start anything it starts, before the
        // caller reads next().
        idle();
    }

    /**
     * Returns null when the row starts nothing, and those rows are checked through their dialog
     * instead. The looper is idled first so that work posted by the click handler has run before
     * next() is read.
     */
    private Intent click(int row) {
        main.findViewById(row).performClick();
        idle();
        return next();
    }

    @Test
    public void eachRowDoesWhatItSays() {
        openMore();
        assertEquals(AppBackupActivity.class.getName(), click(R.id.appBackupLayout).getComponent().getClassName());
        // Only the prefix is fixed; the search term after it is not checked.
        assertTrue(click(R.id.MoreLayout).getDataString().startsWith("market://search?q="));
        assertEquals(Intent.ACTION_SENDTO, click(R.id.feedbackLayout).getAction());
        assertEquals("market://details?id=com.rennelia.filemanager", click(R.id.rateappLayout).getDataString());
        assertEquals(Intent.ACTION_SEND, click(R.id.shareapp).getAction());
        // Remove-ads starts no activity and answers with a dialog saying the purchase is not
        // available.
        assertNull(click(R.id.removeLayout));
        AlertDialog removeAds = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(removeAds.isShowing());
        assertTrue(shadowOf(removeAds).getMessage().toString().contains("not available"));
        assertNull(click(R.id.aboutusLayout));
        assertEquals(main.getString(R.string.app_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void languageListsTheLanguagesAndAPickRestartsTheAppInItForGood() {
        openMore();
        assertNull(click(R.id.localizationLayout));
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists one item per entry of MeFragment.getStringArray(), and index 0 is
        // checked because no language has been stored yet.
        assertEquals(MeFragment.getStringArray().length, languages.getListView().getCount());
        assertEquals(0, languages.getListView().getCheckedItemPosition());
        // Cancelling must neither restart the app nor store anything.
        languages.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(next());

        // Index 0 is English, which the app already shows: nothing restarts.
        click(R.id.localizationLayout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(next());

        // Index 1 maps to "de", so picking it differs from the current language and triggers the
        // restart.
        click(R.id.localizationLayout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent restart = next();
        assertEquals(SplashActivityV3.class.getName(), restart.getComponent().getClassName());
        // assertEquals on getFlags() means any extra flag added to the restart intent fails this
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(main.isFinishing());
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals(1, AppPreference.getInstance(app()).getAppLanguage());

        // A new start begins in English; the launcher applies the stored pick.
        MeFragment.setLaunguage(app(), 0);
        // The resources were just forced back to English, so "de" here can only come from the
        // launcher re-applying the stored index 1.
        assertEquals("de", launch().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void backupRowsOpenTheirBackupScreenAndCallLogsAskForItsPermissionsFirst() {
        openMore();
        // With no call-log permissions granted, the row yields the permission request intent
        // rather than the backup screen.
        Intent ask = click(R.id.calllogsLayout);
        assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG},
                ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // A single denial is enough to block the backup screen; both permissions must be granted.
        answer(ask, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertNull(next());
        answer(click(R.id.calllogsLayout), PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals(0, next().getIntExtra("id", -1));

        // The permissions are granted outright so that the call-log click in the loop goes
        // straight to its backup screen.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        int[] rows = {R.id.calllogsLayout, R.id.settingsLayout, R.id.userdictionaryLayout};
        int[] nameids = {CallLogParser.NAMEID, SettingsParser.NAMEID, UserDictionaryParser.NAMEID};
        // rows, nameids and the id extra line up by index: call logs 0, settings 1, user
        // dictionary 2.
        for (int id = 0; id < 3; id++) {
            Intent backup = click(rows[id]);
            assertEquals(main.getString(nameids[id]), backup.getStringExtra("title"));
            assertEquals(nameids[id], backup.getIntExtra("nameid", -1));
            assertEquals(id, backup.getIntExtra("id", -1));
            // The started screen titles itself from the name string plus " Backup", so the
            // settings row shows the settings name followed by " Backup".
            AllBackupActivity screen = start(backup, AllBackupActivity.class);
            assertEquals(main.getString(nameids[id]) + " Backup",
                    ((TextView) screen.findViewById(R.id.txt_backupname)).getText().toString());
        }
    }

    @Test
    public void setLaunguageSetsTheResourcesLanguage() {
        // Index 5 maps to "ru".
        MeFragment.setLaunguage(app(), 5);
        assertEquals("ru", app().getResources().getConfiguration().locale.getLanguage());
        // English is index 0, also on a device in another language.
        Locale device = Locale.getDefault();
        // A German default shows that index 0 sets English explicitly rather than falling back to
        // the device locale. The finally block restores the default so later tests are unaffected.
        Locale.setDefault(Locale.GERMAN);
        try {
            MeFragment.setLaunguage(app(), 0);
        } finally {
            Locale.setDefault(device);
        }
        assertEquals("en", app().getResources().getConfiguration().locale.getLanguage());
    }
}

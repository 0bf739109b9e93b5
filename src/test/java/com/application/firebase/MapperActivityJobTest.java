/*
 * Robolectric tests of MapperActivity, which reads the "value" extra, starts one activity and
 * finishes. route drives the activity through setup and returns the start it made. Some keys open
 * MainActivityLauncher after setting an AppPreference flag or mapper call that the main screen
 * consumes once. Others forward the key to SplashActivityV3, which runs the action and then opens
 * the main screen. Unknown or missing keys fall back to the splash.
 */
package com.application.firebase;

import static com.rennelia.filemanager.StartTestSupport.app;
import static com.rennelia.filemanager.StartTestSupport.awaitNext;
import static com.rennelia.filemanager.StartTestSupport.grantStorage;
import static com.rennelia.filemanager.StartTestSupport.idle;
import static com.rennelia.filemanager.StartTestSupport.next;
import static com.rennelia.filemanager.StartTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.application.filemanager.custom.Data;
import com.application.filemanager.custom.appbackup.AppBackupActivity;
import com.application.filemanager.custom.systembackup.AppPreference;
import com.application.filemanager.folders.DataActivity;
import com.application.filemanager.folders.DocumentsActivity;
import com.application.filemanager.folders.MediaActivity;
import com.rennelia.filemanager.MainActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MapperActivityJobTest {

    /** MapperActivity started by a notification or link with the key; returns what it started. */
    private static Intent route(String key) {
        // With a null key no extra is added, which covers a launch with no key at all.
        Intent intent = new Intent(app(), MapperActivity.class);
        if (key != null) {
            intent.putExtra("value", key);
        }
        // Finishing is asserted for every routed key, including unknown ones.
        assertTrue(Robolectric.buildActivity(MapperActivity.class, intent).setup().get().isFinishing());
        return next();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void keysReachTheirScreens() {
        // The home and more keys both open the main screen; what differs is the preference flag
        // each one leaves set for the main screen to act on.
        assertOpens(SplashActivityV3.class, route("_splash_launch"));
        assertOpens(MainActivityLauncher.class, route("gcm_applaunch"));
        assertOpens(AppBackupActivity.class, route("APP_BACKUP"));
        assertOpens(MainActivityLauncher.class, route("home"));
        assertTrue(AppPreference.getHomeFragment(app()));
        assertOpens(MainActivityLauncher.class, route("more"));
        assertTrue(AppPreference.getMoreFragment(app()));
        Intent more = route("gcm_moreapp");
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("market://search?q="));
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, route("DL_OS_Update").getAction());
    }

    @Test
    public void missingOrUnknownKeyOpensTheSplashAndUnansweredSettingsTheMainScreen() {
        assertOpens(SplashActivityV3.class, route(null));
        assertOpens(SplashActivityV3.class, route("sms_backup"));
        // With activity checking on, the device-info settings intent has no handler, and routing
        // falls back to the main screen instead.
        shadowOf(app()).checkActivities(true);
        assertOpens(MainActivityLauncher.class, route("DL_OS_Update"));
    }

    @Test
    public void forwardedActionsRunFromTheSplashOverTheMainScreen() {
        // keys[i] pairs with actions[i].
        String[] keys = {"gcm_feedback", "gcm_rateapp", "gcm_shareapp"};
        String[] actions = {Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_SEND};
        for (int i = 0; i < keys.length; i++) {
            Intent splash = route(keys[i]);
            assertEquals(keys[i], splash.getStringExtra("value"));
            // The splash starts the forwarded action before the main screen, and the two next()
            // calls depend on that order.
            assertTrue(start(splash, SplashActivityV3.class).isFinishing());
            Intent action = next();
            assertOpens(MainActivityLauncher.class, next());
            assertEquals(actions[i], action.getAction());
            // One extra check per key: index 0 is a mailto link, index 1 is the store details
            // link, index 2 is share text ending in the package id.
            if (i == 0) {
                assertEquals("mailto", action.getScheme());
            } else if (i == 1) {
                assertEquals("market://details?id=com.rennelia.filemanager", action.getDataString());
            } else {
                assertTrue(action.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.rennelia.filemanager"));
            }
        }

        // The remove-ads prompt answers unpaid; the main screen opens once it is closed.
        SplashActivityV3 splash = start(route("gcm_removeads"), SplashActivityV3.class);
        // Nothing starts until the prompt is answered.
        assertNull(next());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("not available"));
        // The positive button closes the prompt, after which the main screen opens and the splash
        // finishes.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertOpens(MainActivityLauncher.class, next());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void categoryKeysOpenTheirCategoryOnceFromHome() throws Exception {
        // The public directory is set to the external storage root so that Downloads lies inside
        // it. The PDF in Downloads and notes.txt at the root are then found at i = 7 and i = 5.
        File ext = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(ext.toPath());
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.pdf");
        assertTrue(pdf.createNewFile());
        assertTrue(new File(ext, "notes.txt").createNewFile());
        grantStorage();
        // The five arrays line up by index. For example, i = 3 ("musics") expects DataActivity,
        // page "Music", a null type (only the first three carry a type) and no_data true.
        String[] keys = {"images", "whatsapp", "videos", "musics", "apps", "document", "download", "pdf", "compress"};
        String[] pages = {"Images", "WhatsApp Images", "Videos", "Music", "Apps", "Documents", "Downloads", "PDF",
                "Compressed"};
        Class<?>[] screens = {MediaActivity.class, MediaActivity.class, MediaActivity.class, DataActivity.class,
                DataActivity.class, DocumentsActivity.class, DataActivity.class, DataActivity.class, DataActivity.class};
        String[] types = {"image", "whatsapp", "video"};
        boolean[] noData = {false, false, false, true, true, false, false, false, true};
        for (int i = 0; i < keys.length; i++) {
            Intent main = route(keys[i]);
            assertEquals(keys[i], AppPreference.getMapperCall(app()));
            start(main, MainActivityLauncher.class);
            Intent screen = awaitNext();
            assertOpens(screens[i], screen);
            assertEquals(pages[i], screen.getStringExtra("page_type"));
            assertEquals(i < 3 ? types[i] : null, screen.getStringExtra("type"));
            assertEquals(noData[i], screen.getBooleanExtra("no_data", false));
            assertEquals("", AppPreference.getMapperCall(app()));
            // The Data singleton holds the lists the category screen shows: notes.txt is the first
            // text entry for documents, and the PDF is the first entry for pdf.
            if (i == 5) {
                assertEquals("notes.txt", Data.getInstance().getTextList().get(0).getMediaTitle());
            } else if (i == 7) {
                assertEquals(pdf.getAbsolutePath(), Data.getInstance().getList().get(0).getMediaPath());
            }
        }
        // Used once: the main screen shown again opens nothing.
        start(new Intent(app(), MainActivityLauncher.class), MainActivityLauncher.class);
        assertNull(next());
        assertFalse(AppPreference.getHomeFragment(app()));
    }
}

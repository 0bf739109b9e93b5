/*
 * Robolectric tests of MainActivityLauncher. With storage granted, it builds a two-page pager (a
 * category grid on page 0, More on page 1) kept in step with the bottom navigation, and
 * AppPreference flags can switch the page once on resume. Without storage, it requests both
 * storage permissions with code 91, may show a rationale, and finishes if the user refuses. The
 * tests also cover first-launch seeding of the favourite folders table and the showPrompt dialog.
 */
package com.rennelia.filemanager;

import static com.rennelia.filemanager.StartTestSupport.app;
import static com.rennelia.filemanager.StartTestSupport.grantStorage;
import static com.rennelia.filemanager.StartTestSupport.idle;
import static com.rennelia.filemanager.StartTestSupport.launch;
import static com.rennelia.filemanager.StartTestSupport.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.application.filemanager.custom.systembackup.AppPreference;
import com.application.filemanager.folders.MediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    /**
     * Order matters: each request is compared with assertArrayEquals, write first and then read.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void launchShowsHomeAndTheNavigationMovesThePager() {
        grantStorage();
        MainActivityLauncher main = launch();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        BottomNavigationView nav = (BottomNavigationView) main.findViewById(R.id.bottom_navigation);
        GridView home = (GridView) main.findViewById(R.id.home_grid);
        assertEquals(0, pager.getCurrentItem());
        // Reads the grid's child labels in order; the nine categories match the keys
        // MapperActivity routes.
        String[] shown = new String[home.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((TextView) home.getChildAt(i)).getText().toString();
        }
        assertArrayEquals(new String[]{"Images", "WhatsApp Images", "Videos", "Music", "Apps", "Documents",
                "Downloads", "PDF", "Compressed"}, shown);

        // action_contact selects page 1 and action_chat page 0, and the checked menu item follows
        // the page.
        nav.findViewById(R.id.action_contact).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(nav.getMenu().getItem(1).isChecked());
        assertFalse(nav.getMenu().getItem(0).isChecked());
        nav.findViewById(R.id.action_chat).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(nav.getMenu().getItem(0).isChecked());
        assertFalse(nav.getMenu().getItem(1).isChecked());

        // Grid item 0 opens MediaActivity with page "Images" and type "image".
        home.performItemClick(home.getChildAt(0), 0, 0);
        Intent images = next();
        assertEquals(MediaActivity.class.getName(), images.getComponent().getClassName());
        assertEquals("Images", images.getStringExtra("page_type"));
        assertEquals("image", images.getStringExtra("type"));
    }

    @Test
    public void preferenceFlagsSwitchThePageOnceOnResume() {
        grantStorage();
        // The more flag is set before setup, so the first resume shows page 1 and clears the flag.
        AppPreference.setMoreFragment(true, app());
        ActivityController<MainActivityLauncher> controller =
                Robolectric.buildActivity(MainActivityLauncher.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(AppPreference.getMoreFragment(app()));

        // The home flag is read on the next resume, moves the pager back to page 0, and is
        // cleared.
        AppPreference.setHomeFragment(true, app());
        controller.pause().resume();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(AppPreference.getHomeFragment(app()));
        // With both flags cleared, resume keeps the page the user left the pager on.
        pager.setCurrentItem(1);
        controller.pause().resume();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void deniedStorageIsRequestedAndExplainedWhenTheSystemAsks() {
        // No grantStorage here, so launch requests the permissions and leaves the pager without an
        // adapter.
        MainActivityLauncher main = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(91, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);
        assertNull(((ViewPager) main.findViewById(R.id.viewpager)).getAdapter());

        int denied = PackageManager.PERMISSION_DENIED;
        // An empty result array and a plain double denial both show no dialog, because the
        // rationale flag is still false.
        main.onRequestPermissionsResult(91, PERMS, new int[0]);
        main.onRequestPermissionsResult(91, PERMS, new int[]{denied, denied});
        assertNull(ShadowDialog.getLatestDialog());

        // Once the rationale flag is set for write, a single denial among the results is enough to
        // show the explanation dialog.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], true);
        main.onRequestPermissionsResult(91, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, denied});
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.perms),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // The positive button issues a new request for the same two permissions and keeps the
        // activity open.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
        assertArrayEquals(PERMS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(main.isFinishing());

        // A further double denial shows the dialog again, and its negative button finishes the
        // activity.
        main.onRequestPermissionsResult(91, PERMS, new int[]{denied, denied});
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantAfterTheRequestBuildsThePagerOnMore() {
        // Granting in the result callback, rather than before launch, builds the pager with two
        // pages and opens it on More (page 1). A normal launch opens page 0.
        MainActivityLauncher main = launch();
        grantStorage();
        main.onRequestPermissionsResult(91, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.MoreLayout).isShown());
    }

    @Test
    public void storageGrantedInTheSettingsBuildsThePagerOnReturn() {
        // The first start lacks storage; the grant during the stop is picked up on return, and the
        // pager is built on page 0.
        ActivityController<MainActivityLauncher> controller =
                Robolectric.buildActivity(MainActivityLauncher.class).setup();
        controller.pause().stop();
        grantStorage();
        controller.restart().start().resume();
        MainActivityLauncher main = controller.get();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // Back on the home page finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstLaunchSeedsTheFavouriteFoldersThatExist() {
        // Downloads exists at the first launch, but WhatsApp is created later, so exactly one row
        // is seeded, labelled with the downloads string.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        launch();
        // Seeding is done once, when the database is created: a folder made later is not added.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "WhatsApp").mkdirs());
        launch();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("file_manager.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("SELECT path, label FROM FavouriteFolder", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(downloads.getAbsolutePath(), rows.getString(0));
        assertEquals(app().getString(R.string.downloads), rows.getString(1));
        rows.close();
        db.close();
    }

    @Test
    public void showPromptOffersMoreAppsOrClosesTheScreen() {
        grantStorage();
        MainActivityLauncher main = launch();
        // The dialog uses the app name as its title and the given text as its message.
        main.showPrompt("Leave?");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_name), shadowOf(prompt).getTitle().toString());
        assertEquals("Leave?", shadowOf(prompt).getMessage().toString());
        // The positive button dismisses the dialog, opens the store search and keeps the screen
        // open; the negative button, shown next, finishes the screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
        Intent more = next();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("market://search"));
        assertFalse(main.isFinishing());

        main.showPrompt("Leave?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}

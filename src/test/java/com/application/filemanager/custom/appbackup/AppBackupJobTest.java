/*
 * Tests backup, restore, delete and the package receiver of the app backup screen against
 * Robolectric's package manager. Each test installs packages with apk files it writes under the
 * app's files dir, or places apk copies in AppBackupActivity.PATH registered as archives. It then
 * starts the activity and works its two lists through their buttons and rows. The helpers find a
 * tab's buttons beside its list, pick rows by shown text, and wait on the main looper, because
 * loading and copying report back by posting to it. Static singletons are cleared before each test
 * so no state crosses tests.
 */
package com.application.filemanager.custom.appbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rennelia.filemanager.StartTestSupport.clearStatic;
import static com.rennelia.filemanager.StartTestSupport.forgetFileProviderRoots;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.application.filemanager.custom.systembackup.AppPreference;
import com.rennelia.filemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app backup jobs from the More page, with packages installed in the test's package manager
 * whose apk files the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBackupJobTest {
    /**
     * The running test's Robolectric application, set anew in each setUp.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted and mounted so code that checks storage permission and state finds external
        // storage usable.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache and the preferences are singletons that would outlive the test's app.
        clearStatic(AppCacheDBHelper.class, "instance");
        clearStatic(AppPreference.class, "instance");
        // FileProvider caches each authority's path roots statically; forgetting them lets URIs be
        // built for this test's folders.
        forgetFileProviderRoots();
    }

    private static PackageInfo packageInfo(String pkg, String label, String path, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // An app that requests nothing gets null, not an empty array, as the platform reports it.
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Both fields get the same path, so the apk is found whichever one is read.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = path;
        return info;
    }

    private static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Installs pkg with an apk file of its own and returns that file. */
    private File install(String pkg, String label, int flags, String... permissions) throws IOException {
        // The content "apk of <pkg>" lets a backup copy be compared byte for byte with its source.
        File apk = write(new File(app.getFilesDir(), pkg + ".apk"), "apk of " + pkg);
        shadowOf(app.getPackageManager()).installPackage(packageInfo(pkg, label, apk.getPath(), flags, permissions));
        return apk;
    }

    /** An apk copy in the backup folder holding package pkg. */
    private File archive(String name, String pkg) throws IOException {
        File apk = write(new File(AppBackupActivity.PATH, name + ".apk"), "copy of " + pkg);
        // setPackageArchiveInfo makes getPackageArchiveInfo on this path return pkg, with the
        // copy's name as its label.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), packageInfo(pkg, name, apk.getPath(), 0));
        return apk;
    }

    /** Delivers a package broadcast the way the system does to the manifest's receiver. */
    private void broadcast(String action, String pkg) {
        // The data URI has the form package:<pkg>, as package broadcasts carry it.
        new PackageReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
    }

    /**
     * idle lets work posted during creation finish before the test reads the lists.
     */
    private AppBackupActivity start() {
        AppBackupActivity activity = Robolectric.buildActivity(AppBackupActivity.class,
                new Intent(app, AppBackupActivity.class)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each tab's buttons are siblings of its list, so they are looked up in the list's parent.
     */
    private static void click(ListView list, int id) {
        ((View) list.getParent()).findViewById(id).performClick();
        idle();
    }

    private static View row(ListView list, String name) {
        return shadowOf(list).findItemContainingText(name);
    }

    private static void select(ListView list, String name) {
        // Clicks through the shadow, by the index of the row whose text contains name.
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(name));
        idle();
    }

    /** The app names the list's adapter holds, shown or scrolled off. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // getCount and getItemAtPosition read the adapter, so rows that are not laid out count
        // too.
        for (int i = 0; i < list.getCount(); i++)
            names.add(((AppInfo) list.getItemAtPosition(i)).getAppName());
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses Backup and waits for the copy task to report, one main-thread task at a time so
     * the rows are seen as the task left them, before the list lays itself out again.
     */
    private void backup(ListView installed) throws Exception {
        ((View) installed.getParent()).findViewById(R.id.btn_backup).performClick();
        // Sets a ten-second deadline. The copy finishes on another thread, so while the main
        // looper is empty the loop sleeps until that thread posts.
        long end = System.currentTimeMillis() + 10000;
        // The first toast ends the wait, so this relies on no toast having been shown yet in the
        // test.
        while (ShadowToast.getTextOfLatestToast() == null) {
            assertTrue("backup never finished", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(10);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void installedTabBacksUpTheSelectedApps() throws Exception {
        // Two requested permissions make the row read "2 permissions".
        File alpha = install("com.test.alpha", "Alpha", 0, "android.permission.CAMERA", "android.permission.READ_CONTACTS");
        install("com.test.beta", "Beta", 0);
        AppBackupActivity activity = start();
        ListView installed = activity.findViewById(R.id.installed_list);

        View row = row(installed, "Alpha");
        assertEquals("2 permissions", text(row, R.id.app_per_count));
        // The size is the apk's byte length (21 for "apk of com.test.alpha"), then " B | " and a
        // date.
        assertTrue(text(row, R.id.txt_size_date).startsWith(alpha.length() + " B | "));
        row.findViewById(R.id.app_per_count).performClick();
        String perms = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Names are shown without the android.permission. prefix, one per line.
        assertEquals("CAMERA\nREAD_CONTACTS", perms);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        select(installed, "Alpha");
        backup(installed);

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // One selected app gives a maximum of 1, and progress reaches it before the dialog is
        // dismissed.
        assertEquals(1, progress.getProgress());
        assertEquals(1, progress.getMax());
        assertFalse(progress.isShowing());

        assertEquals(app.getString(R.string.backup_all, AppBackupActivity.PATH), ShadowToast.getTextOfLatestToast());
        // The copy is named by the app label, not the package name.
        File copy = new File(AppBackupActivity.PATH, "Alpha.apk");
        assertEquals("apk of com.test.alpha", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertFalse(new File(AppBackupActivity.PATH, "Beta.apk").exists());
        assertEquals(app.getString(R.string.archived), text(row(installed, "Alpha"), R.id.txt_archived));
        assertEquals("", text(row(installed, "Beta"), R.id.txt_archived));
        // The archived tab gains Alpha without a reload.
        assertEquals(Arrays.asList("Alpha"), names((ListView) activity.findViewById(R.id.archived_list)));
    }

    @Test
    public void archivedTabRestoresAndDeletesCopies() throws Exception {
        install("com.test.alpha", "Alpha", 0);
        AppBackupActivity activity = start();
        File alpha = archive("Alpha", "com.test.alpha");
        File gamma = archive("Gamma", "com.test.gamma");
        ListView archived = activity.findViewById(R.id.archived_list);
        // The copies were written after start, so the tab sees them only after a reload.
        click(archived, R.id.btn_reload);

        assertEquals(Arrays.asList("Alpha", "Gamma"), names(archived));
        // An archive whose package is installed is marked installed. Gamma's package is not, so
        // its mark stays empty.
        assertEquals(app.getString(R.string.installed), text(row(archived, "Alpha"), R.id.txt_archived));
        assertEquals("", text(row(archived, "Gamma"), R.id.txt_archived));
        assertTrue(text(row(archived, "Gamma"), R.id.txt_size_date).startsWith(gamma.length() + " B | "));

        select(archived, "Gamma");
        click(archived, R.id.btn_restore);
        // Restore hands the selected apk to the installer as a FileProvider URI and starts exactly
        // one activity.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(FileProvider.getUriForFile(app, "com.rennelia.filemanager.provider", gamma), install.getData());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new list starts unchecked, and the host hears of it.
        select(archived, "Alpha");
        ((ArchivedAdapter) archived.getAdapter()).setList(new ArrayList<>(Arrays.asList((AppInfo) archived.getItemAtPosition(0))));
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // setList clears the selection, so delete is hidden once the menu is prepared again.
        assertFalse(menu.findItem(R.id.appbackup_delete).isVisible());
        // Reload reads the folder again, which brings back both copies.
        click(archived, R.id.btn_reload);

        select(archived, "Alpha");
        shadowOf(activity).clickMenuItem(R.id.appbackup_delete);
        idle();
        // Only the selected copy is deleted, both from disk and from the list.
        assertFalse(alpha.exists());
        assertTrue(gamma.exists());
        assertEquals(Arrays.asList("Gamma"), names(archived));
    }

    @Test
    public void appsThatAreNotCopiedAreNotReportedAsBackedUp() throws Exception {
        File alpha = install("com.test.alpha", "Alpha", 0);
        install("com.test.beta", "Beta", 0);
        AppBackupActivity activity = start();
        ListView installed = activity.findViewById(R.id.installed_list);
        // Alpha's apk can no longer be read, and Beta was uninstalled since the list was made.
        assertTrue(alpha.delete());
        shadowOf(app.getPackageManager()).deletePackage("com.test.beta");
        select(installed, "Alpha");
        select(installed, "Beta");
        backup(installed);

        // When no app is copied, the failure toast replaces the success message and neither row is
        // marked.
        assertEquals(app.getString(R.string.backup_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(row(installed, "Alpha"), R.id.txt_archived));
        assertEquals("", text(row(installed, "Beta"), R.id.txt_archived));
        // The folder exists but holds nothing, so no partial copy is left.
        assertEquals(0, new File(AppBackupActivity.PATH).list().length);
    }

    @Test
    public void bothTabsStillWorkAfterTheScreenIsRecreated() throws Exception {
        install("com.test.alpha", "Alpha", 0);
        // The controller is kept so the same activity can be recreated.
        ActivityController<AppBackupActivity> controller = Robolectric.buildActivity(AppBackupActivity.class,
                new Intent(app, AppBackupActivity.class)).setup();
        archive("Gamma", "com.test.gamma");
        controller.recreate();
        idle();
        AppBackupActivity activity = controller.get();
        ListView installed = activity.findViewById(R.id.installed_list);
        ListView archived = activity.findViewById(R.id.archived_list);
        // The archive written before recreate shows without a reload, so the recreated screen
        // reads the folder when it is created.
        assertEquals(Arrays.asList("Gamma"), names(archived));

        select(installed, "Alpha");
        backup(installed);
        assertEquals(app.getString(R.string.archived), text(row(installed, "Alpha"), R.id.txt_archived));
        // A backup after recreate updates both the installed row and the archived list.
        assertEquals(Arrays.asList("Alpha", "Gamma"), names(archived));
    }

    @Test
    public void packageReceiverKeepsTheInstalledTabCurrent() throws Exception {
        install("com.test.alpha", "Alpha", 0);
        AppBackupActivity activity = start();
        ListView installed = activity.findViewById(R.id.installed_list);
        // The cache was filled once: a package it was not told of stays out.
        install("com.test.delta", "Delta", 0);
        // Reload redraws from the cache, which still lacks Delta.
        click(installed, R.id.btn_reload);
        assertFalse(names(installed).contains("Delta"));

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.test.delta");
        click(installed, R.id.btn_reload);
        assertTrue(names(installed).contains("Delta"));

        shadowOf(app.getPackageManager()).deletePackage("com.test.alpha");
        // The package is deleted before the broadcast, so the receiver sees it gone, as after a
        // real uninstall.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.test.alpha");
        click(installed, R.id.btn_reload);
        assertFalse(names(installed).contains("Alpha"));
        assertTrue(names(installed).contains("Delta"));
    }

    @Test
    public void backupOrRestoreWithNothingSelectedSaysSo() throws Exception {
        install("com.test.alpha", "Alpha", 0);
        AppBackupActivity activity = start();
        click((ListView) activity.findViewById(R.id.installed_list), R.id.btn_backup);
        assertEquals(app.getString(R.string.pls_select), ShadowToast.getTextOfLatestToast());
        // Without a selection nothing is written; the backup folder is not even created.
        assertFalse(new File(AppBackupActivity.PATH).exists());

        // Cleared so the next assertion sees only the restore toast.
        ShadowToast.reset();
        archive("Alpha", "com.test.alpha");
        ListView archived = activity.findViewById(R.id.archived_list);
        click(archived, R.id.btn_reload);
        click(archived, R.id.btn_restore);
        assertEquals(app.getString(R.string.pls_select), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void systemAppIsLeftOutOfTheListAndOfTheBackup() throws Exception {
        install("com.test.alpha", "Alpha", 0);
        // FLAG_SYSTEM keeps Sys out of the list when it is first filled.
        install("com.test.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
        AppBackupActivity activity = start();
        ListView installed = activity.findViewById(R.id.installed_list);
        assertFalse(names(installed).contains("Sys"));

        // An update of the system app reaches the cache, but its apk is still not copied.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.test.sys");
        click(installed, R.id.btn_reload);
        assertTrue(names(installed).contains("Sys"));
        // Select all includes Sys, yet only Alpha's apk is copied.
        click(installed, R.id.btn_selectall);
        backup(installed);

        assertTrue(new File(AppBackupActivity.PATH, "Alpha.apk").exists());
        assertFalse(new File(AppBackupActivity.PATH, "Sys.apk").exists());
    }

    @Test
    public void receiverLeavesTheCacheAloneForAnUnknownPackage() throws Exception {
        install("com.test.alpha", "Alpha", 0);
        AppBackupActivity activity = start();
        ListView installed = activity.findViewById(R.id.installed_list);
        int count = installed.getCount();

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.test.unknown");
        // com.test.unknown was never installed; after both broadcasts the list must keep its count
        // and Alpha.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.test.unknown");
        click(installed, R.id.btn_reload);
        assertEquals(count, installed.getCount());
        assertTrue(names(installed).contains("Alpha"));
    }

    @Test
    public void backupOfAScrolledRowRebindsThatRow() throws Exception {
        // Enough apps that setSelection(12) scrolls the list.
        for (int i = 10; i < 40; i++)
            install("com.test.app" + i, "App " + i, 0);
        AppBackupActivity activity = start();
        ListView installed = activity.findViewById(R.id.installed_list);
        installed.setSelection(12);
        idle();
        int first = installed.getFirstVisiblePosition();
        assertTrue(first > 0);
        AppInfo target = (AppInfo) installed.getAdapter().getItem(first + 1);
        // Clicks the second visible child, adapter position first + 1, so the backed-up row is not
        // row 0.
        installed.performItemClick(installed.getChildAt(1), first + 1, 0);
        backup(installed);

        // The child now showing that adapter position must be rebound with the target's name and
        // the archived mark.
        View row = installed.getChildAt(first + 1 - installed.getFirstVisiblePosition());
        assertEquals(target.getAppName(), text(row, R.id.app_name));
        assertEquals(app.getString(R.string.archived), text(row, R.id.txt_archived));
        // Exactly one copy exists, named after the target's label.
        assertEquals(Arrays.asList(target.getAppName() + ".apk"), Arrays.asList(new File(AppBackupActivity.PATH).list()));
    }
}

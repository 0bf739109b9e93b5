/*
 * Drives AllBackupActivity through taking, restoring, selecting, sharing and deleting backups of
 * three kinds of system data. Each kind is read from and written to a StandInProvider registered
 * under the platform's authority. A kind is an index 0, 1 or 2 into the three parallel arrays; it
 * is passed to the activity as the id extra and used by put and rows to reach that kind's table.
 * Backups and restores finish later, so backup and tap wait through waitFor until the adapter
 * count or the toast count grows. Backup files live in MainActivityLauncher.DIR, and shares are
 * checked against FileProvider content Uris.
 */
package com.application.filemanager.custom.systembackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.application.filemanager.custom.appbackup.Utility;
import com.application.filemanager.custom.systembackup.parser.CallLogParser;
import com.application.filemanager.custom.systembackup.parser.SettingsParser;
import com.application.filemanager.custom.systembackup.parser.UserDictionaryParser;
import com.rennelia.filemanager.MainActivityLauncher;
import com.rennelia.filemanager.R;
import com.rennelia.filemanager.StartTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SystemBackupJobTest {

    /**
     * Tests pair this order with their own per-kind data, such as the expected fragments in
     * takeBackupOfEachKindListsItAndOffersShare.
     */
    private static final int[] NAMEIDS = { CallLogParser.NAMEID, SettingsParser.NAMEID,
            UserDictionaryParser.NAMEID };
    private static final String[] NAMES = { CallLogParser.NAME, SettingsParser.NAME,
            UserDictionaryParser.NAME };
    private static final Uri[] URIS = { CallLog.Calls.CONTENT_URI, Settings.System.CONTENT_URI,
            UserDictionary.Words.CONTENT_URI };
    private ContentResolver resolver;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Registered again before each test, so every test starts with fresh provider instances
        // and empty tables.
        Robolectric.setupContentProvider(StandInProvider.Calls.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(StandInProvider.System.class, Settings.AUTHORITY);
        Robolectric.setupContentProvider(StandInProvider.Words.class, UserDictionary.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // With the override warning off, a backup click starts at once;
        // overrideWarningAsksBeforeBackup turns it on to reach the dialog.
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).setOverrideBackup(false);
        StartTestSupport.forgetFileProviderRoots();
    }

    /** One row of each kind; the call log also holds a voicemail, which is left out. */
    private void seed() {
        put(0, "number", "123", "type", "1", "date", "1000", "duration", "30", "new", "1");
        // Type 4 is the voicemail row that no backup may contain; the first test checks that 555
        // is absent.
        put(0, "number", "555", "type", "4", "date", "2000", "duration", "5", "new", "1");
        put(1, "name", "volume", "value", "5");
        put(2, "word", "hello", "frequency", "250", "locale", "en", "appid", "0");
    }

    /**
     * Takes alternating column and value strings, so an odd count throws on pairs[i + 1]. Every
     * value goes in as a string, and the INTEGER columns convert numeric text by SQLite type
     * affinity.
     */
    private void put(int id, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.put(pairs[i], pairs[i + 1]);
        resolver.insert(URIS[id], values);
    }

    /**
     * Joins one column of every row in _id order, each value followed by a semicolon: rows 123 and
     * 555 give "123;555;", and an empty table gives "".
     */
    private String rows(int id, String column) {
        Cursor c = resolver.query(URIS[id], new String[] { column }, null, null, "_id");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext())
            sb.append(c.getString(0)).append(';');
        c.close();
        return sb.toString();
    }

    private AllBackupActivity start(int id) {
        // The id extra picks the kind and nameid its display name; setup() takes the activity
        // through create, start and resume so its views exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllBackupActivity.class)
                .putExtra("title", "Backup").putExtra("nameid", NAMEIDS[id]).putExtra("id", id);
        return Robolectric.buildActivity(AllBackupActivity.class, intent).setup().get();
    }

    /**
     * Up to 500 rounds of a 10 ms sleep plus a main-looper idle, about five seconds, so work
     * posted back to the main thread gets run; the final assert fails the test if the condition
     * never holds.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static File backup(final AllBackupActivity a, int button) throws Exception {
        // Counting before the click lets the wait detect exactly one new entry, and the new file
        // is taken to be the adapter's last element.
        final int before = a.adapter.getCount();
        a.findViewById(button).performClick();
        waitFor(() -> a.adapter.getCount() == before + 1);
        return a.adapter.files.lastElement();
    }

    private static View row(AllBackupActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.backup_list);
        // Idling first lets pending layout run so the row views exist; getChildAt counts child
        // views, so it matches the adapter position only while the list is unscrolled.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private static void tap(final AllBackupActivity a, int position) throws Exception {
        // A finished restore shows only as a toast, so the wait is for the toast count to pass the
        // one seen before the click.
        final int toasts = ShadowToast.shownToastCount();
        ((ListView) a.findViewById(R.id.backup_list)).performItemClick(row(a, position), position, 0);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static void longPress(AllBackupActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.backup_list);
        // Calling the long-click listener directly turns on selection mode for that row, as a real
        // long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, row(a, position), position, 0);
    }

    private static String text(AllBackupActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static File write(String name, String content) throws Exception {
        // Names follow the kind_export_date.xml pattern the activity lists; a file of another
        // kind, like the calllogs one in selectionShareDeleteAndBack, stays off the settings list.
        MainActivityLauncher.DIR.mkdirs();
        File file = new File(MainActivityLauncher.DIR, name);
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
        return file;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Uri shareUri(File file) {
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.rennelia.filemanager.provider", file);
    }

    private static ArrayList<Uri> shared(AllBackupActivity a) {
        // Consumes the next started activity, which must be a chooser wrapping
        // ACTION_SEND_MULTIPLE with read permission granted, so each call must follow exactly one
        // share.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void takeBackupOfEachKindListsItAndOffersShare() throws Exception {
        seed();
        // Text each kind's backup must hold, in the same index order as NAMES.
        String[] saved = { "number=\"123\"", "name=\"volume\" value=\"5\"", "word=\"hello\"" };
        for (int id = 0; id < 3; id++) {
            AllBackupActivity a = start(id);
            assertEquals(View.VISIBLE, a.findViewById(R.id.no_backup_layout).getVisibility());
            assertTrue(text(a, R.id.no_backup_msg).contains(a.getString(Utility.getBackupName(id))));

            File file = backup(a, R.id.btn_first_backup);
            assertEquals(1, a.adapter.getCount());
            assertTrue(file.getName().startsWith(NAMES[id] + "_export_"));
            String xml = read(file), head = xml.substring(0, Math.min(100, xml.length()));
            // Stripping non-digits from a name such as settings_export_1000.xml leaves 1000, which
            // must follow count="1" as the date attribute within the first 100 characters.
            String date = file.getName().replaceAll("\\D", "");
            assertTrue(head, head.matches("(?s).*count=\"1\" date=\"" + date + "\".*"));
            assertTrue(xml, xml.contains(saved[id]));
            assertFalse(xml, xml.contains("555") || xml.contains("vnd.android"));
            assertEquals(View.VISIBLE, a.findViewById(R.id.backup_layout).getVisibility());
            assertTrue(text(row(a, 0), R.id.txt_total).contains("(1)"));

            // The backup ends with a dialog whose positive button shares the new file.
            AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(done.isShowing());
            done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(shareUri(file), shared(a).get(0));
        }
    }

    @Test
    public void tapRestoresRowsOnceAndUpdatesSettingsByName() throws Exception {
        seed();
        for (int id = 0; id < 3; id++) {
            AllBackupActivity a = start(id);
            backup(a, R.id.btn_first_backup);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // For settings, a second volume row holding 9 is added and only the row holding 5 is
            // deleted, so the restore must set the existing volume row back to 5 instead of
            // inserting another.
            if (id == 1)
                put(1, "name", "volume", "value", "9");
            resolver.delete(URIS[id], id == 1 ? "value = ?" : null, id == 1 ? new String[] { "5" } : null);
            // Tapping twice must still leave one row per kind, so a restore may not add a record
            // that is already present; even the second tap reports one imported record.
            tap(a, 0);
            tap(a, 0);
            assertEquals(a.getString(R.string.sysbackup_imported, 1), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("123;", rows(0, "number"));
        assertEquals("1000;", rows(0, "date"));
        assertEquals("volume;", rows(1, "name"));
        assertEquals("5;", rows(1, "value"));
        assertEquals("hello;", rows(2, "word"));
        assertEquals("250;", rows(2, "frequency"));
    }

    @Test
    public void selectionShareDeleteAndBack() throws Exception {
        // Two settings backups and one call-log backup, of which only the settings pair is listed.
        File first = write("settings_export_1000.xml", "<settings count=\"0\" date=\"1000\"></settings>");
        File second = write("settings_export_2000.xml", "<settings count=\"0\" date=\"2000\"></settings>");
        write("calllogs_export_3000.xml", "<calllogs count=\"0\" date=\"3000\"></calllogs>");
        AllBackupActivity a = start(1);
        assertEquals(2, a.adapter.getCount());
        String name = a.getString(Utility.getBackupName(1));

        // Position 1 holds the 2000 backup, as the share below expects, and the title counts the
        // selection.
        longPress(a, 1);
        assertEquals(name + "(1)", text(a, R.id.txt_backupname));
        // Shared through the provider's grant: the file itself stays private.
        Files.setPosixFilePermissions(second.toPath(), PosixFilePermissions.fromString("rw-------"));
        a.findViewById(R.id.btn_share).performClick();
        assertEquals(shareUri(second), shared(a).get(0));
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(second.toPath())));
        // Select all toggles: the first click selects both, the second clears them and restores
        // the plain title, and the third selects both again for the two-file share.
        a.findViewById(R.id.btn_selectall).performClick();
        assertEquals(name + "(2)", text(a, R.id.txt_backupname));
        a.findViewById(R.id.btn_selectall).performClick();
        assertEquals(name + " " + a.getString(R.string.backup), text(a, R.id.txt_backupname));
        a.findViewById(R.id.btn_selectall).performClick();
        a.findViewById(R.id.btn_share).performClick();
        assertEquals(2, shared(a).size());

        // Back while selecting only leaves selection mode and hides the check marks; the activity
        // stays open.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertFalse(a.adapter.isSelectorEnabled);
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.selectionimage).getVisibility());

        longPress(a, 0);
        a.findViewById(R.id.btn_selectall).performClick();
        // Nothing is removed until the confirmation dialog's positive button; after it the list
        // empties and the empty layout returns.
        a.findViewById(R.id.btn_delete).performClick();
        assertTrue(first.exists() && second.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(first.exists() || second.exists());
        assertEquals(0, a.adapter.getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_backup_layout).getVisibility());
        assertEquals("Deleted Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupAddedToTheBuiltListGetsAnUncheckedRow() throws Exception {
        write("settings_export_1000.xml", "<settings count=\"0\" date=\"1000\"></settings>");
        AllBackupActivity a = start(1);
        longPress(a, 0);
        // Added while selection mode is on, the new row must appear unchecked, and its total (4)
        // comes from the count attribute in the file.
        a.adapter.add(write("settings_export_2000.xml", "<settings count=\"4\" date=\"2000\"></settings>"), true);
        assertTrue(text(row(a, 1), R.id.txt_total).contains("(4)"));
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.selectionimage).getVisibility());
    }

    @Test
    public void overrideWarningAsksBeforeBackup() throws Exception {
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).setOverrideBackup(true);
        write("userdictionary_export_1000.xml", "<userdictionary count=\"0\" date=\"1000\"></userdictionary>");
        AllBackupActivity a = start(2);
        // With the preference on and a backup present, the button shows the override warning and
        // makes no file until it is accepted.
        a.findViewById(R.id.btn_backup).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.override_message), message());
        assertEquals(1, a.adapter.getCount());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.adapter.getCount() == 2);
    }

    @Test
    public void corruptBackupIsNotRestored() throws Exception {
        // Truncated XML and plain text must both fail to restore and leave the settings table
        // empty.
        write("settings_export_1000.xml", "<settings count=\"2\" date=\"1000\"><setting name=\"a\" value=");
        write("settings_export_2000.xml", "garbage");
        AllBackupActivity a = start(1);
        for (int position = 0; position < 2; position++) {
            tap(a, position);
            assertEquals(a.getString(R.string.sysbackup_import_failed), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("", rows(1, "name"));
    }

    @Test
    public void emptyProviderGivesEmptyBackup() throws Exception {
        // An empty call log still gives a backup with count 0, and restoring it reports zero
        // records.
        AllBackupActivity a = start(0);
        File file = backup(a, R.id.btn_first_backup);
        assertTrue(read(file).contains("count=\"0\""));
        assertTrue(text(row(a, 0), R.id.txt_total).contains("(0)"));
        tap(a, 0);
        assertEquals(a.getString(R.string.sysbackup_imported, 0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOrDeleteWithNothingSelectedExplains() throws Exception {
        File file = write("calllogs_export_1000.xml", "<calllogs count=\"0\" date=\"1000\"></calllogs>");
        AllBackupActivity a = start(0);
        // With nothing selected, share and delete only explain the steps: no file is removed and
        // no activity starts.
        a.findViewById(R.id.btn_share).performClick();
        assertEquals(a.getString(R.string.share_steps), message());
        a.findViewById(R.id.btn_delete).performClick();
        assertEquals(a.getString(R.string.delete_steps), message());
        assertTrue(file.exists());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}

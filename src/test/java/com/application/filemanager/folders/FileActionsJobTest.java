/*
 * Each test builds its files through a fresh FilesTestSupport, opens a category screen or
 * FolderActivity, and enters action mode by calling the list's long-click listener. Menu actions
 * are fired by handing RoboMenuItems to onActionItemClicked. Dialog answers go through confirm,
 * which clicks the positive button and idles the main looper so posted work completes. Cut and
 * copy start FolderActivity for a result: openPicker builds it from the recorded intent, pasteInto
 * picks a folder and pastes, and receiveResult on the calling screen then refreshes its list.
 */
package com.application.filemanager.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.application.filemanager.custom.Data;
import com.application.filemanager.custom.MediaConstants;
import com.application.filemanager.custom.MediaData;
import com.application.filemanager.custom.MediaStoreStub;
import com.rennelia.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The selection's action mode on the category screens (share, delete, rename, info, shortcut,
 * extract, cut and copy into FolderActivity) and FolderActivity itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionsJobTest {

    private FilesTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new FilesTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failing ones included, so the static state it resets
        // does not carry into the next test.
        FilesTestSupport.reset();
    }

    private static void longPress(ListView list, int position) {
        // The row view is null, so the tests rely on the listener working from the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    private static void action(AppActionBar activity, int id) {
        // A null ActionMode is passed, and only the item id drives the action.
        activity.onActionItemClicked(null, new RoboMenuItem(id));
    }

    private static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling after the click lets the work the button posts to the main looper finish before
        // the caller checks files and lists.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void selectSelectAllAndShareOneOrSeveralFiles() throws Exception {
        FilesTestSupport.write(s.downloads, "a.txt");
        FilesTestSupport.write(s.downloads, "b.txt");
        FilesTestSupport.write(s.downloads, "c.pdf");
        DataActivity activity = s.openData(0, MediaConstants.PAGE_DOWNLOADS);
        ListView list = activity.findViewById(R.id.list);

        // Long-pressing row 0, a.txt, selects it and starts action mode; a single selection is
        // shared with ACTION_SEND inside a chooser.
        longPress(list, 0);
        assertTrue(activity.isActionMode());
        action(activity, R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Download/a.txt"));

        // A plain click during action mode adds row 1 to the selection, so two files go out
        // through ACTION_SEND_MULTIPLE.
        list.performItemClick(null, 1, 0);
        action(activity, R.id.action_share);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The same item is clicked twice so its title can be checked: the first click selects
        // every row and retitles it to unselect all, and the second clears every row and ends
        // action mode.
        RoboMenuItem selectAll = new RoboMenuItem(R.id.action_selectAll);
        activity.onActionItemClicked(null, selectAll);
        for (MediaData mediaData : Data.getInstance().getList()) {
            assertTrue(mediaData.getStatus());
        }
        assertEquals(s.app.getString(R.string.unselect_all), selectAll.getTitle());
        activity.onActionItemClicked(null, selectAll);
        assertFalse(activity.isActionMode());
        for (MediaData mediaData : Data.getInstance().getList()) {
            assertFalse(mediaData.getStatus());
        }
    }

    @Test
    public void deleteAfterConfirmationRemovesFilesFromDiskListAndMediaStoreAndTheSelection() throws Exception {
        MediaStoreStub media = MediaStoreStub.install();
        File a = media.add(Environment.DIRECTORY_DOWNLOADS, "a.pdf", 0, null, 1);
        File b = media.add("x", "b.pdf", 0, null, 1);
        File c = media.add("", "c.pdf", 0, null, 1);
        media.add("", "d.pdf", 0, null, 1);
        DataActivity activity = s.openData(8, MediaConstants.PAGE_PDF);
        ListView list = activity.findViewById(R.id.list);
        // Rows 0 and 1 hold a.pdf and b.pdf, so two items are selected.
        longPress(list, 0);
        list.performItemClick(null, 1, 0);

        action(activity, R.id.action_delete);
        assertEquals("Delete 2 items?", latestDialogMessage());
        confirm();
        // Confirmed deletion removes both files from disk, their rows from the list and their
        // media store entries, while the entry for c.pdf stays.
        assertFalse(a.exists() || b.exists());
        assertEquals(Arrays.asList("c.pdf", "d.pdf"), FilesTestSupport.titles(list));
        assertEquals(0, media.count(a) + media.count(b));
        assertEquals(1, media.count(c));
        assertEquals("2 files deleted", ShadowToast.getTextOfLatestToast());

        // Select all and rename work on the rows left.
        longPress(list, 0);
        RoboMenuItem selectAll = new RoboMenuItem(R.id.action_selectAll);
        activity.onActionItemClicked(null, selectAll);
        action(activity, R.id.action_delete);
        assertEquals("Delete 2 items?", latestDialogMessage());
        // Dismissing cancels the delete, and clicking select all again clears the selection before
        // row 1, d.pdf, is picked alone for rename.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.onActionItemClicked(null, selectAll);
        longPress(list, 1);
        action(activity, R.id.action_rename);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit)).setText("e.pdf");
        confirm();
        assertEquals(Arrays.asList("c.pdf", "e.pdf"), FilesTestSupport.titles(list));
    }

    @Test
    public void renameTakesTheNameOnDiskAndInTheListWhoseRowOpensTheRenamedFile() throws Exception {
        File a = FilesTestSupport.write(s.downloads, "a.txt");
        DataActivity activity = s.openData(0, MediaConstants.PAGE_DOWNLOADS);
        ListView list = activity.findViewById(R.id.list);
        longPress(list, 0);

        action(activity, R.id.action_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = dialog.findViewById(android.R.id.edit);
        // The rename dialog starts filled with the current name.
        assertEquals("a.txt", edit.getText().toString());
        edit.setText("renamed.txt");
        confirm();
        assertFalse(a.exists());
        assertTrue(new File(s.downloads, "renamed.txt").exists());
        assertEquals(Arrays.asList("renamed.txt"), FilesTestSupport.titles(list));
        assertEquals("File renamed", ShadowToast.getTextOfLatestToast());
        // Clicking the renamed row opens the new path, so the row's file is updated and not only
        // its title.
        list.performItemClick(null, 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith("/Download/renamed.txt"));
    }

    @Test
    public void renameAndDeleteOnTheTextTabUpdateThatTab() throws Exception {
        FilesTestSupport.write(s.ext, "b.docx");
        File csv = FilesTestSupport.write(s.ext, "data.csv");
        FilesTestSupport.write(s.ext, "readme.txt");
        MediaStoreStub.install();
        DocumentsActivity activity = s.openDocuments();
        // The archived tab shows fragment 1, which lists data.csv and readme.txt but not b.docx.
        activity.findViewById(R.id.tab_archived).performClick();
        ListView texts = activity.fragmentslist.get(1).getView().findViewById(R.id.list);
        longPress(texts, 1);

        action(activity, R.id.action_rename);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit)).setText("notes.txt");
        confirm();
        assertTrue(new File(s.ext, "notes.txt").exists());
        assertEquals(Arrays.asList("data.csv", "notes.txt"), FilesTestSupport.titles(texts));
        texts.performItemClick(null, 1, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith("/notes.txt"));

        // Row 0 is data.csv, and deleting it leaves only notes.txt on this tab.
        longPress(texts, 0);
        action(activity, R.id.action_delete);
        confirm();
        assertFalse(csv.exists());
        assertEquals(Arrays.asList("notes.txt"), FilesTestSupport.titles(texts));
    }

    @Test
    public void infoShowsSizePathDateAndMimeType() throws Exception {
        File a = FilesTestSupport.write(s.downloads, "a.txt", new byte[2048]);
        FilesTestSupport.write(s.downloads, "b.png", new byte[10]);
        DataActivity activity = s.openData(0, MediaConstants.PAGE_DOWNLOADS);
        ListView list = activity.findViewById(R.id.list);
        longPress(list, 0);

        action(activity, R.id.action_info);
        assertEquals("a.txt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        String message = latestDialogMessage();
        // 2048 bytes shows as 2048 / 1024 = 2.00 KB.
        assertTrue(message, message.contains("Size: 2.00 KB"));
        assertTrue(message, message.contains("Path: " + a.getAbsolutePath()));
        assertTrue(message, message.contains("Last modified: "));
        assertTrue(message, message.contains("Type: text/plain"));

        list.performItemClick(null, 1, 0);
        action(activity, R.id.action_info);
        message = latestDialogMessage();
        assertTrue(message, message.startsWith("a.txt, b.png") || message.startsWith("b.png, a.txt"));
        assertTrue(message, message.contains("Size: 2.01 KB"));
        assertTrue(message, message.contains("Type: */*"));
    }

    @Test
    public void addToHomeScreenPinsAShortcutThatOpensTheFile() throws Exception {
        FilesTestSupport.write(s.downloads, "a.pdf");
        DataActivity activity = s.openData(0, MediaConstants.PAGE_DOWNLOADS);
        longPress((ListView) activity.findViewById(R.id.list), 0);

        action(activity, R.id.menu_add_homescreen_icon);
        // The pinned shortcut is labelled with the file name, and its intent views the file with
        // its MIME type.
        List<ShortcutInfo> pinned = s.app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("a.pdf", pinned.get(0).getShortLabel().toString());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("Shortcut created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extractUnzipsNextToTheArchiveAndOffersToOpenIt() throws Exception {
        // The archive holds one nested entry and one top-level entry of three bytes each.
        File zip = new File(s.ext, "arch.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("dir/one.txt"));
        out.write("one".getBytes());
        out.putNextEntry(new ZipEntry("two.txt"));
        out.write("two".getBytes());
        out.close();
        DataActivity activity = s.openData(10, MediaConstants.PAGE_COMPRESSED);
        longPress((ListView) activity.findViewById(R.id.list), 0);

        action(activity, R.id.menu_extractzip);
        // Extraction goes into a folder next to the archive, named after it without .zip, and
        // keeps each entry's subfolder.
        File dest = new File(s.ext, "arch");
        assertEquals(3, new File(dest, "dir/one.txt").length());
        assertEquals(3, new File(dest, "two.txt").length());
        assertEquals("File extracted to " + dest.getAbsolutePath(), latestDialogMessage());
        // Accepting the dialog opens FolderActivity on the extracted folder.
        confirm();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(dest.getAbsolutePath(), intent.getStringExtra("directory"));
    }

    /** Starts the FolderActivity the screen asked for, as the result it waits for. */
    private FolderActivity openPicker(Activity caller, int requestCode) {
        // Checks the request code and that the picker is asked to start at s.ext.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(s.ext.getAbsolutePath(), started.intent.getStringExtra("directory"));
        ActivityController<FolderActivity> controller = Robolectric.buildActivity(FolderActivity.class, started.intent);
        // Set before setup so the activity has a caller from its first lifecycle call; the
        // directly built FolderActivity in folderActivityListsOpensSubfoldersAndFiles has no
        // caller and shows no paste item.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
        return controller.setup().get();
    }

    private static Menu optionsMenu(Activity activity) {
        // A fresh RoboMenu filled by onCreateOptionsMenu shows which items the activity offers at
        // this moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void pasteInto(FolderActivity folder, String name) {
        ListView list = folder.findViewById(R.id.folder_list);
        // The row is found by its title, so a missing name makes the position -1.
        list.performItemClick(null, FilesTestSupport.titles(list).indexOf(name), 0);
        assertNotNull(optionsMenu(folder).findItem(R.id.menu_paste));
        shadowOf(folder).clickMenuItem(R.id.menu_paste);
        // Paste must end the picker with RESULT_OK, which the tests then hand to the calling
        // screen through receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        assertTrue(folder.isFinishing());
    }

    @Test
    public void cutMovesIntoTheChosenFolderAndLeavesTheList() throws Exception {
        File a = FilesTestSupport.write(s.downloads, "a.txt");
        FilesTestSupport.write(s.downloads, "b.txt");
        new File(s.ext, "dest").mkdirs();
        DataActivity activity = s.openData(0, MediaConstants.PAGE_DOWNLOADS);
        ListView list = activity.findViewById(R.id.list);
        longPress(list, 0);

        // Cut ends action mode at once and starts the picker for a result.
        action(activity, R.id.action_cut);
        assertFalse(activity.isActionMode());
        FolderActivity folder = openPicker(activity, AppActionBar.ACTION_CUT);
        pasteInto(folder, "dest");
        assertFalse(a.exists());
        assertTrue(new File(s.ext, "dest/a.txt").exists());

        // Delivering the picker's result makes the screen drop the moved file from its list.
        shadowOf(activity).receiveResult(folder.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("b.txt"), FilesTestSupport.titles(list));
    }

    @Test
    public void copyPastesACopyAndTheListIsFetchedAgain() throws Exception {
        File song = FilesTestSupport.write(s.ext, "song.mp3");
        DataActivity activity = s.openData(2, MediaConstants.PAGE_MUSIC);
        final ListView list = activity.findViewById(R.id.list);
        longPress(list, 0);

        action(activity, R.id.action_copy);
        FolderActivity folder = openPicker(activity, AppActionBar.ACTION_COPY);
        pasteInto(folder, "Download");
        assertTrue(song.exists());
        // Copy leaves the original in place and writes a copy of the same length into Download.
        assertEquals(song.length(), new File(s.downloads, "song.mp3").length());

        shadowOf(activity).receiveResult(folder.getIntent(), Activity.RESULT_OK, null);
        // The refreshed list arrives later, so awaitMain polls until it has two rows.
        FilesTestSupport.awaitMain(new FilesTestSupport.Condition() {
            public boolean met() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // The grid, hidden meanwhile, shows the new list too.
        activity.findViewById(R.id.btn_switchview).performClick();
        assertEquals(2, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void folderActivityListsOpensSubfoldersAndFiles() throws Exception {
        File browse = new File(s.ext, "browse");
        FilesTestSupport.write(new File(browse, "sub"), "inner.txt");
        FilesTestSupport.write(browse, "file.txt");
        // The dot file is hidden by default, and folders are listed before files.
        FilesTestSupport.write(browse, ".secret");
        Intent intent = new Intent(s.app, FolderActivity.class).putExtra("directory", browse.getAbsolutePath());
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        ListView list = folder.findViewById(R.id.folder_list);
        assertEquals(Arrays.asList("sub", "file.txt"), FilesTestSupport.titles(list));
        assertNull(optionsMenu(folder).findItem(R.id.menu_paste));

        // Opening sub replaces the list in place, and back climbs to the parent instead of
        // finishing.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("inner.txt"), FilesTestSupport.titles(list));
        folder.onBackPressed();
        assertFalse(folder.isFinishing());
        list.performItemClick(null, 1, 0);
        Intent view = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().toString().endsWith("/browse/file.txt"));
        // At the starting folder, back finishes the activity.
        folder.onBackPressed();
        assertTrue(folder.isFinishing());

        // showHidden is static and is read when the activity is built, so a new FolderActivity
        // lists .secret too.
        MeFragment.showHidden = true;
        folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("sub", ".secret", "file.txt"),
                FilesTestSupport.titles((ListView) folder.findViewById(R.id.folder_list)));
    }

    @Test
    public void renameToATakenNameBrokenZipAndFailedDeleteSaySo() throws Exception {
        // Each file holds its own name as content, which lets the checks below tell the two apart.
        File a = FilesTestSupport.write(s.ext, "a.zip");
        File b = FilesTestSupport.write(s.ext, "b.zip");
        DataActivity activity = s.openData(10, MediaConstants.PAGE_COMPRESSED);
        ListView list = activity.findViewById(R.id.list);

        longPress(list, 0);
        action(activity, R.id.action_rename);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit)).setText("b.zip");
        // Renaming onto the existing b.zip is refused and neither file changes.
        confirm();
        assertEquals("File could not be renamed to b.zip", ShadowToast.getTextOfLatestToast());
        assertEquals("a.zip", new String(java.nio.file.Files.readAllBytes(a.toPath())));
        assertEquals("b.zip", new String(java.nio.file.Files.readAllBytes(b.toPath())));

        // a.zip is still selected; it is not a real zip, so opening it fails and no a folder is
        // made.
        action(activity, R.id.menu_extractzip);
        assertEquals("File open failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(s.ext, "a").exists());

        // With a.zip already gone from disk, the delete finds nothing to remove, reports 0 files
        // and leaves b.zip alone.
        assertTrue(a.delete());
        action(activity, R.id.action_delete);
        confirm();
        assertEquals("0 files deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(b.exists());
    }
}

/*
 * Checks the category screens end to end: each test writes files into the test's external storage,
 * runs FetchData through openData or openDocuments, then reads the rows back from the screen's
 * adapters and drives clicks. A tapped file is checked through the Intent that Robolectric records
 * as the next started activity. The grid/list switch is checked through the static
 * FileUtils.isGridView flag and each ViewSwitcher's current child. That flag and the other statics
 * outlive an activity, so a new FilesTestSupport resets them before each test and tearDown resets
 * them again after it.
 */
package com.application.filemanager.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.application.filemanager.custom.MediaConstants;
import com.application.filemanager.custom.MediaData;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * The category screens Home opens through FetchData: their lists, the grid/list switch, a tap
 * that opens the file, and the empty categories.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListsJobTest {

    /**
     * Built fresh for each test; its constructor points the public folders into external storage,
     * grants the storage permissions and resets static state.
     */
    private FilesTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new FilesTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        // Static reset, so grid mode, hidden-file display and clipboard contents set by one test
        // do not carry into the next test run in the same JVM.
        FilesTestSupport.reset();
    }

    /**
     * Checks an open-file intent. The data URI is the provider authority plus "/external" plus the
     * file's path relative to external storage, so a file at <ext>/Download/a.mp3 must give
     * .../external/Download/a.mp3. The type must equal the expected MIME type, and the
     * read-permission grant flag must be set so the receiving app can read the content URI.
     */
    private void assertOpened(Intent intent, File file, String type) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.rennelia.filemanager.provider/external"
                + file.getAbsolutePath().substring(s.ext.getAbsolutePath().length()), intent.getData().toString());
        assertEquals(type, intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void musicListSwitchesToGridAndOpensTheTappedFile() throws Exception {
        // a.mp3 sits in Download, b.MP3 two folders deep with an upper-case extension, notes.txt
        // is not music, and c.mp3 is inside a dot folder; with MeFragment.showHidden left false by
        // reset, only the first two may be listed.
        File a = FilesTestSupport.write(s.downloads, "a.mp3");
        FilesTestSupport.write(new File(s.ext, "Music/album"), "b.MP3");
        FilesTestSupport.write(s.ext, "notes.txt");
        FilesTestSupport.write(new File(s.ext, ".hidden"), "c.mp3");

        DataActivity activity = s.openData(2, MediaConstants.PAGE_MUSIC);
        ListView list = activity.findViewById(R.id.list);
        // a.mp3 must come before b.MP3 even though they lie in different folders, and a non-empty
        // list hides the no-data text.
        assertEquals(Arrays.asList("a.mp3", "b.MP3"), FilesTestSupport.titles(list));
        assertEquals(View.GONE, activity.findViewById(R.id.nodatatextview).getVisibility());

        ViewSwitcher switcher = activity.findViewById(R.id.viewswitcher);
        View button = activity.findViewById(R.id.btn_switchview);
        // The first click turns on grid mode: the global flag, the switcher's shown child and the
        // button's selected state must all change together; the second click returns to the list.
        button.performClick();
        assertTrue(FileUtils.isGridView);
        assertTrue(switcher.getCurrentView() instanceof GridView);
        assertTrue(button.isSelected());
        button.performClick();
        assertTrue(switcher.getCurrentView() instanceof ListView);

        // Row 0 is a.mp3, so the tap must fire an ACTION_VIEW intent for that file typed
        // audio/mpeg.
        list.performItemClick(null, 0, 0);
        assertOpened(shadowOf(activity).getNextStartedActivity(), a, "audio/mpeg");
    }

    @Test
    public void downloadsListFilesAndFoldersAndAFolderOpensFolderActivity() throws Exception {
        // Download holds a folder and a file; elsewhere.pdf lies outside it and must not appear,
        // so this page lists one folder rather than the whole storage.
        File sub = new File(s.downloads, "sub");
        FilesTestSupport.write(sub, "inner.txt");
        FilesTestSupport.write(s.downloads, "x.pdf");
        FilesTestSupport.write(s.ext, "elsewhere.pdf");

        DataActivity activity = s.openData(0, MediaConstants.PAGE_DOWNLOADS);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(Arrays.asList("sub", "x.pdf"), FilesTestSupport.titles(list));
        // The folder row is typed MEDIA_FOLDER, so a tap on it must start FolderActivity with the
        // folder path in the "directory" extra instead of a viewer.
        assertEquals(MediaConstants.MEDIA_FOLDER, ((MediaData) list.getAdapter().getItem(0)).getMediaType());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sub.getAbsolutePath(), intent.getStringExtra("directory"));
    }

    @Test
    public void pdfAndCompressedListOnlyTheirTypes() throws Exception {
        // r.pdf is nested, z.zip and w.doc sit at the root, and y.rar is in Download; w.doc must
        // appear on neither page.
        FilesTestSupport.write(new File(s.ext, "docs"), "r.pdf");
        FilesTestSupport.write(s.ext, "z.zip");
        FilesTestSupport.write(s.downloads, "y.rar");
        FilesTestSupport.write(s.ext, "w.doc");

        DataActivity pdfs = s.openData(8, MediaConstants.PAGE_PDF);
        assertEquals(Arrays.asList("r.pdf"), FilesTestSupport.titles((ListView) pdfs.findViewById(R.id.list)));

        DataActivity compressed = s.openData(10, MediaConstants.PAGE_COMPRESSED);
        // Both archive kinds are gathered from different folders and listed y.rar before z.zip.
        assertEquals(Arrays.asList("y.rar", "z.zip"),
                FilesTestSupport.titles((ListView) compressed.findViewById(R.id.list)));
    }

    @Test
    public void appsListReadableApksWithTheirApplicationInfo() throws Exception {
        // Only game.apk has package info registered with Robolectric's package manager shadow;
        // broken.apk has none and must be left out of the list.
        File apk = FilesTestSupport.write(s.downloads, "game.apk");
        FilesTestSupport.write(s.ext, "broken.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.game";
        shadowOf(s.app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);

        DataActivity activity = s.openData(4, MediaConstants.PAGE_APPS);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(Arrays.asList("game.apk"), FilesTestSupport.titles(list));
        MediaData row = (MediaData) list.getAdapter().getItem(0);
        assertEquals(MediaConstants.MEDIA_APK, row.getMediaType());
        assertEquals("com.example.game", row.getApplicationInfo().packageName);
        // The row's ApplicationInfo must point back at the archive file itself.
        assertEquals(apk.getAbsolutePath(), row.getApplicationInfo().sourceDir);
    }

    @Test
    public void documentsShowTwoTabsOfDocumentsAndTextFilesThatMenuAndButtonSwitch() throws Exception {
        // Word, spreadsheet and slide files belong to the first tab, and .txt and .csv files to
        // the second; report.pdf belongs to neither.
        FilesTestSupport.write(s.ext, "b.docx");
        FilesTestSupport.write(new File(s.ext, "work"), "a.xls");
        FilesTestSupport.write(s.ext, "slides.pptx");
        File txt = FilesTestSupport.write(s.downloads, "readme.txt");
        FilesTestSupport.write(s.ext, "data.csv");
        FilesTestSupport.write(s.ext, "report.pdf");

        DocumentsActivity activity = s.openDocuments();
        // fragmentslist holds one fragment per tab, with index 0 for documents and 1 for text
        // files; their views exist because openDocuments idled the main looper.
        View docs = activity.fragmentslist.get(0).getView();
        View texts = activity.fragmentslist.get(1).getView();
        assertEquals(Arrays.asList("a.xls", "b.docx", "slides.pptx"),
                FilesTestSupport.titles((ListView) docs.findViewById(R.id.list)));
        ListView textList = texts.findViewById(R.id.list);
        assertEquals(Arrays.asList("data.csv", "readme.txt"), FilesTestSupport.titles(textList));

        // tab_archived selects page 1 of the pager, the text tab.
        activity.findViewById(R.id.tab_archived).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vpager)).getCurrentItem());
        // Position 1 of the text list is readme.txt, after data.csv, so it must open as
        // text/plain.
        textList.performItemClick(null, 1, 0);
        assertOpened(shadowOf(activity).getNextStartedActivity(), txt, "text/plain");

        // The menu item and the button both flip the shared flag, and each must update the
        // switcher in both tabs, not only the visible one.
        shadowOf(activity).clickMenuItem(R.id.menu_changeView);
        assertTrue(FileUtils.isGridView);
        assertTrue(((ViewSwitcher) docs.findViewById(R.id.viewswitcher)).getCurrentView() instanceof GridView);
        assertTrue(((ViewSwitcher) texts.findViewById(R.id.viewswitcher)).getCurrentView() instanceof GridView);

        activity.findViewById(R.id.btn_switchview).performClick();
        assertFalse(FileUtils.isGridView);
        assertTrue(((ViewSwitcher) docs.findViewById(R.id.viewswitcher)).getCurrentView() instanceof ListView);
        assertTrue(((ViewSwitcher) texts.findViewById(R.id.viewswitcher)).getCurrentView() instanceof ListView);
    }

    @Test
    public void documentsKeepBothTabsWhenTheScreenIsRecreated() throws Exception {
        // One file per tab, so both tabs hold a real list rather than a no-data fragment.
        FilesTestSupport.write(s.ext, "b.docx");
        FilesTestSupport.write(s.ext, "data.csv");
        s.openDocuments();
        // recreate destroys and rebuilds the activity; idling the main looper lets the rebuilt
        // fragments get their views before they are read.
        s.documents.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The controller now holds the new activity, so it is read again instead of reusing the
        // one openDocuments returned.
        DocumentsActivity activity = s.documents.get();
        View texts = activity.fragmentslist.get(1).getView();
        assertEquals(Arrays.asList("b.docx"),
                FilesTestSupport.titles((ListView) activity.fragmentslist.get(0).getView().findViewById(R.id.list)));
        assertEquals(Arrays.asList("data.csv"), FilesTestSupport.titles((ListView) texts.findViewById(R.id.list)));
        // The button on the rebuilt screen must still reach the second tab's switcher.
        activity.findViewById(R.id.btn_switchview).performClick();
        assertTrue(((ViewSwitcher) texts.findViewById(R.id.viewswitcher)).getCurrentView() instanceof GridView);
    }

    @Test
    public void emptyCategoriesShowTheirNoDataText() {
        // No files were written, so FetchData reports an empty list and openData passes no_data as
        // true.
        DataActivity activity = s.openData(2, MediaConstants.PAGE_MUSIC);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodatatextview).getVisibility());
        // An empty page hides the switcher and leaves the list without an adapter.
        assertEquals(View.GONE, activity.findViewById(R.id.viewswitcher).getVisibility());
        assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());

        DocumentsActivity documents = s.openDocuments();
        // Both tabs are empty, so each is a NoDataFragment whose view is itself the TextView.
        for (int i = 0; i < 2; i++) {
            assertTrue(documents.fragmentslist.get(i) instanceof NoDataFragment);
            assertEquals(s.app.getString(R.string.no_files),
                    ((TextView) documents.fragmentslist.get(i).getView()).getText().toString());
        }
        // No assertion follows: the menu switch must simply not throw when neither tab has a
        // switcher.
        shadowOf(documents).clickMenuItem(R.id.menu_changeView);
    }
}

/*
 * Drives MediaActivity over a stubbed media store: each test adds rows with MediaStoreStub, starts
 * the screen for one page, and inspects or clicks rows through the stub's static helpers. The
 * screen first lists albums, one per folder, then the items of a tapped album. The tests check
 * titles, counts, sizes and durations, and the viewer or player intent a tap starts. They also
 * check long-press selection with its action mode, the limits applied on selection, and back
 * navigation. The selection count lives in the static MediaChooserConstants.SELECTED_MEDIA_COUNT,
 * which the tests read and set directly.
 */
package com.application.filemanager.folders;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.application.filemanager.custom.MediaConstants;
import com.application.filemanager.custom.MediaStoreStub;
import com.application.filemanager.custom.ZoomCollageActivity;
import com.application.filemanager.custom.mediachooser.BucketEntry;
import com.application.filemanager.custom.mediachooser.BucketListAdapter;
import com.application.filemanager.custom.mediachooser.ListViewAdapter;
import com.application.filemanager.custom.mediachooser.MediaChooserConstants;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.application.filemanager.custom.MediaStoreStub.back;
import static com.application.filemanager.custom.MediaStoreStub.click;
import static com.application.filemanager.custom.MediaStoreStub.longClick;
import static com.application.filemanager.custom.MediaStoreStub.row;
import static com.application.filemanager.custom.MediaStoreStub.start;
import static com.application.filemanager.custom.MediaStoreStub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    /**
     * Folder of the PAGE_WHATSAPP page's images; rows added under it show on that page and rows
     * elsewhere do not.
     */
    private static final String WA = "WhatsApp/Media/WhatsApp Images";
    private MediaStoreStub store;

    @Before
    public void setUp() throws Exception {
        // A fresh stub per test; store.add takes folder, file name, a value the rows are ordered
        // by (highest first), a duration in milliseconds or null, and a size in bytes.
        store = MediaStoreStub.install();
    }

    private static ListView list(MediaActivity activity) {
        return activity.findViewById(R.id.listViewFromMediaChooser);
    }

    /**
     * status on the adapter row is the selection flag that the toggles below set and clear.
     */
    private static boolean selected(ListView list, int position) {
        return ((ListViewAdapter) list.getAdapter()).getItem(position).status;
    }

    @Test
    public void imagesShowAlbumsNewestFirstAndOpenAnImageInTheViewer() throws Exception {
        store.add("DCIM/Camera", "a.jpg", 100, null, 10);
        store.add("Pictures/Shots", "s.png", 200, null, 10);
        store.add("DCIM/Camera", "b.jpg", 300, null, 2048);
        MediaActivity activity = start(MediaConstants.PAGE_IMAGES, "image");
        ListView albums = list(activity);
        // Albums are named by the last folder segment and show their item count in parentheses:
        // Camera holds two images, Shots one.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Camera", text(albums, 0, R.id.txt_medianame));
        assertEquals("(2)", text(albums, 0, R.id.txt_mediasize));
        assertEquals("Shots", text(albums, 1, R.id.txt_medianame));
        // The grid adapter is filled alongside the list, so the hidden grid already shows Shots'
        // count of 1 at position 1.
        GridView grid = activity.findViewById(R.id.gridViewFromMediaChooser);
        assertEquals("(1)", text(grid, 1, R.id.totalcount));

        // Opening an album sets the action bar title to the album name and swaps the list to that
        // album's items, b.jpg (300) before a.jpg (100).
        click(albums, 0);
        assertEquals("Camera", activity.getSupportActionBar().getTitle());
        ListView images = list(activity);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals("b.jpg", text(images, 0, R.id.txt_medianame));
        // Image rows show their size through FileUtils.formatFileSize, so the text for 2048 bytes
        // must match its output exactly.
        assertEquals(FileUtils.formatFileSize(2048), text(images, 0, R.id.txt_mediasize));
        assertEquals("a.jpg", text(images, 1, R.id.txt_medianame));

        // Row 1 is a.jpg, and the viewer receives that position as selectedindex.
        click(images, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomCollageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("selectedindex", -1));
    }

    @Test
    public void videosShowDurationsAndPlayThroughTheFileProvider() throws Exception {
        store.add("Movies/Trip", "v1.mp4", 100, 125000L, 10);
        store.add("Movies/Trip", "v2.mp4", 200, 4500000L, 10);
        MediaActivity activity = start(MediaConstants.PAGE_VIDEOS, "video");
        ListView albums = list(activity);
        assertEquals("Trip", text(albums, 0, R.id.txt_medianame));
        assertEquals("(2)", text(albums, 0, R.id.txt_mediasize));

        click(albums, 0);
        ListView videos = list(activity);
        assertEquals("v2.mp4", text(videos, 0, R.id.txt_medianame));
        // Durations show as minutes:seconds without rolling into hours: 4500000 ms is 4500
        // seconds, which reads 75:00, and 125000 ms is 125 seconds, which reads 2:05.
        assertEquals("75:00", text(videos, 0, R.id.txt_mediasize));
        assertEquals("2:05", text(videos, 1, R.id.txt_mediasize));

        // Row 1 is v1.mp4 (ordering value 100); a video plays through a content URI with the read
        // grant, not in the image viewer.
        click(videos, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("com.rennelia.filemanager.provider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith("/Movies/Trip/v1.mp4"));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void whatsAppOpensItsAlbumDirectlyAndBackLeaves() throws Exception {
        store.add(WA, "w.jpg", 100, null, 10);
        store.add("DCIM/Camera", "a.jpg", 200, null, 10);
        // This page has no album level: it opens straight on the WA folder's items, leaving out
        // a.jpg from Camera, so a single back finishes the activity.
        MediaActivity activity = start(MediaConstants.PAGE_WHATSAPP, "whatsapp");
        ListView images = list(activity);
        assertEquals(1, images.getAdapter().getCount());
        assertEquals("w.jpg", text(images, 0, R.id.txt_medianame));
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressSelectsTapsToggleAndBackClears() throws Exception {
        store.add(WA, "a.jpg", 100, null, 10);
        store.add(WA, "b.jpg", 200, null, 10);
        MediaActivity activity = start(MediaConstants.PAGE_WHATSAPP, "whatsapp");
        ListView images = list(activity);
        // A long press starts action mode, selects row 0 and shows its check mark.
        longClick(images, 0);
        assertTrue(selected(images, 0));
        assertTrue(activity.isActionMode());
        assertEquals(View.VISIBLE, row(images, 0).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());
        // In action mode a tap toggles a row's selection instead of opening the viewer; selecting
        // and then unselecting row 1 leaves the count at 1.
        click(images, 1);
        assertTrue(selected(images, 1));
        click(images, 1);
        assertFalse(selected(images, 1));
        assertEquals(1, MediaChooserConstants.SELECTED_MEDIA_COUNT);

        // Back first leaves action mode rather than the screen: it clears every selection, shows
        // the switch button again and zeroes the count.
        back(activity);
        assertFalse(activity.isFinishing());
        assertFalse(activity.isActionMode());
        assertFalse(selected(images, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_switchview).getVisibility());
        assertEquals(0, MediaChooserConstants.SELECTED_MEDIA_COUNT);
        // With action mode gone, a tap opens the viewer again.
        click(images, 0);
        assertEquals(ZoomCollageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumSelectionClearedByBackStartsAfresh() throws Exception {
        store.add("DCIM/Camera", "a.jpg", 100, null, 10);
        store.add("Pictures/Shots", "s.png", 200, null, 10);
        MediaActivity activity = start(MediaConstants.PAGE_IMAGES, "image");
        ListView albums = list(activity);
        // Album 0 is selected and back clears it, so the later long press on album 1 must yield a
        // result holding only that album's bucketUrl and a count of 1, not 2.
        longClick(albums, 0);
        back(activity);
        longClick(albums, 1);
        assertEquals(Arrays.asList(((BucketEntry) albums.getAdapter().getItem(1)).bucketUrl),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("list"));
        assertEquals(1, MediaChooserConstants.SELECTED_MEDIA_COUNT);
    }

    @Test
    public void sizeAndCountLimitsRefuseASelection() throws Exception {
        store.add(WA, "a.jpg", 100, null, 10);
        store.add(WA, "b.jpg", 200, null, 10);
        // big.jpg is one megabyte (1024 × 1024 bytes) over the image size limit and, with the
        // highest ordering value, sits at row 0.
        store.add(WA, "big.jpg", 300, null, (MediaChooserConstants.SELECTED_IMAGE_SIZE_IN_MB + 1) * 1024L * 1024L);
        MediaActivity activity = start(MediaConstants.PAGE_WHATSAPP, "whatsapp");
        ListView images = list(activity);
        // The long press is refused: row 0 stays unselected, and a toast names the limit in
        // megabytes with two spaces before the number.
        longClick(images, 0);
        assertFalse(selected(images, 0));
        assertEquals(activity.getString(R.string.file_size_exeeded) + "  " + MediaChooserConstants.SELECTED_IMAGE_SIZE_IN_MB
                + " " + activity.getString(R.string.mb), ShadowToast.getTextOfLatestToast());

        // The count is set to one below the maximum, so one more selection reaches the limit.
        MediaChooserConstants.SELECTED_MEDIA_COUNT = MediaChooserConstants.MAX_MEDIA_LIMIT - 1;
        // Row 1 (b.jpg) takes the last free slot; tapping row 2 (a.jpg) in action mode is then
        // refused with the count-limit toast.
        longClick(images, 1);
        assertTrue(selected(images, 1));
        click(images, 2);
        assertFalse(selected(images, 2));
        assertEquals(activity.getString(R.string.max_limit_file) + "  " + MediaChooserConstants.MAX_MEDIA_LIMIT
                + " " + activity.getString(R.string.files), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyStoreSaysSoAndBackLeaves() throws Exception {
        // With no rows the screen shows a toast and leaves the list without an adapter, so back
        // has only the screen to close.
        MediaActivity activity = start(MediaConstants.PAGE_IMAGES, "image");
        assertEquals(activity.getString(R.string.no_media_file_available), ShadowToast.getTextOfLatestToast());
        assertNull(list(activity).getAdapter());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromAnAlbumReturnsToTheAlbums() throws Exception {
        store.add("DCIM/Camera", "a.jpg", 100, null, 10);
        MediaActivity activity = start(MediaConstants.PAGE_IMAGES, "image");
        // After opening the only album, back restores the album adapter and sets the title back to
        // the page name; only a second back finishes.
        click(list(activity), 0);
        back(activity);
        assertFalse(activity.isFinishing());
        assertTrue(list(activity).getAdapter() instanceof BucketListAdapter);
        assertEquals(MediaConstants.PAGE_IMAGES, activity.getSupportActionBar().getTitle());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuAndButtonSwitchGridAndList() throws Exception {
        store.add("DCIM/Camera", "a.jpg", 100, null, 10);
        MediaActivity activity = start(MediaConstants.PAGE_IMAGES, "image");
        click(list(activity), 0);
        // Child 0 is the list and child 1 the grid.
        ViewSwitcher switcher = activity.findViewById(R.id.viewSwitcher);
        assertEquals(0, switcher.getDisplayedChild());
        // The menu item switches to the grid and sets the shared flag; the grid must show the same
        // album items and open the viewer on a tap.
        shadowOf(activity).clickMenuItem(R.id.menu_changeView);
        assertEquals(1, switcher.getDisplayedChild());
        assertTrue(FileUtils.isGridView);
        GridView grid = activity.findViewById(R.id.gridViewFromMediaChooser);
        assertEquals("a.jpg", text(grid, 0, R.id.txt_medianame));
        click(grid, 0);
        assertEquals(ZoomCollageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The button switches back to the list and clears the flag.
        activity.findViewById(R.id.btn_switchview).performClick();
        assertEquals(0, switcher.getDisplayedChild());
        assertFalse(FileUtils.isGridView);
    }
}

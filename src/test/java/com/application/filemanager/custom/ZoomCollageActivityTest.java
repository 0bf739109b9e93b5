/*
 * Drives the image viewer opened from a media list through details, share, open with, edit, delete
 * and Back. It checks the intents the viewer starts, the files and store rows it removes, and the
 * position it returns. MediaActivity is then given the viewer's result by hand and its rows are
 * compared, so the test also covers how the list reloads after deletions.
 */
package com.application.filemanager.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.application.filemanager.folders.MediaActivity;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.application.filemanager.custom.MediaStoreStub.click;
import static com.application.filemanager.custom.MediaStoreStub.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZoomCollageActivityTest {

    @Test
    public void viewerShowsDetailsSharesDeletesAndReturnsItsPosition() throws Exception {
        MediaStoreStub store = MediaStoreStub.install();
        String dir = "WhatsApp/Media/WhatsApp Images";
        // Added at 100, 200 and 300 seconds, the images show newest first (c, b, a), so row 1 is
        // b.jpg.
        File a = store.add(dir, "a.jpg", 100, null, 10);
        File b = store.add(dir, "b.jpg", 200, null, 1536);
        store.add(dir, "c.jpg", 300, null, 10);
        MediaActivity media = MediaStoreStub.start(MediaConstants.PAGE_WHATSAPP, "whatsapp");
        ListView images = media.findViewById(R.id.listViewFromMediaChooser);
        click(images, 1);
        Intent open = shadowOf(media).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the viewer is built
        // from the recorded intent.
        ZoomCollageActivity viewer = Robolectric.buildActivity(ZoomCollageActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.zoom_pager);
        assertEquals(1, pager.getCurrentItem());

        shadowOf(viewer).clickMenuItem(R.id.zoom_details);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details.contains("b.jpg"));
        assertTrue(details.contains(FileUtils.formatFileSize(b)));
        assertTrue(details.contains(b.getAbsolutePath()));

        shadowOf(viewer).clickMenuItem(R.id.zoom_share);
        // Share goes through a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rennelia.filemanager.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/b.jpg"));

        shadowOf(viewer).clickMenuItem(R.id.zoom_openwith);
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Comparing the whole flag word checks that no other flag is set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        shadowOf(viewer).clickMenuItem(R.id.zoom_edit);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, edit.getFlags());
        assertEquals(view.getData(), edit.getData());
        assertTrue(edit.getData().getPath().endsWith("/b.jpg"));
        // With no editor on the device, Edit says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which the viewer reports with this toast. It is switched off
        // again so later starts are only recorded.
        shadowOf(viewer).clickMenuItem(R.id.zoom_edit);
        assertEquals("Oops! No Applications found to open this file", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        delete(viewer);
        assertFalse(b.exists());
        assertEquals(0, store.count(b));
        // After b goes, the album is c, a, and the pager stays on index 1, which is now a.jpg.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(a.getAbsolutePath(), ((ImagePagerAdapter) pager.getAdapter()).mImages.get(pager.getCurrentItem()).url);

        MediaStoreStub.back(viewer);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // leftpos carries the pager index the viewer was on when Back was pressed.
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("leftpos", -1));
        // The result is handed to MediaActivity by hand, and idle lets its reload finish.
        shadowOf(media).receiveResult(open, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        idle();
        assertEquals(Arrays.asList("c.jpg", "a.jpg"), shown(images));
        click(images, 1);
        open = shadowOf(media).getNextStartedActivity();
        viewer = Robolectric.buildActivity(ZoomCollageActivity.class, open).setup().get();
        pager = viewer.findViewById(R.id.zoom_pager);
        assertEquals(a.getAbsolutePath(), ((ImagePagerAdapter) pager.getAdapter()).mImages.get(pager.getCurrentItem()).url);

        // Deleting the album's last image closes the viewer without a result.
        delete(viewer);
        // The reopened viewer holds c and a and shows a. The first delete leaves c; the second
        // empties the album.
        delete(viewer);
        assertTrue(viewer.isFinishing());
        // A viewer that finished with no result is reported as RESULT_CANCELED with no data.
        shadowOf(media).receiveResult(open, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Arrays.asList(), shown(images));
    }

    /**
     * Confirms the delete dialog with its positive button.
     */
    private static void delete(ZoomCollageActivity viewer) {
        shadowOf(viewer).clickMenuItem(R.id.zoom_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The names the list's rows show. */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads only rows laid out as children, that is, what the list has on screen, not
        // everything in its adapter.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_medianame)).getText().toString());
        return names;
    }
}

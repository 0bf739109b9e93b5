package com.application.filemanager.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.application.filemanager.folders.MediaActivity;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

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
        File a = store.add(dir, "a.jpg", 100, null, 10);
        File b = store.add(dir, "b.jpg", 200, null, 1536);
        store.add(dir, "c.jpg", 300, null, 10);
        MediaActivity media = MediaStoreStub.start(MediaConstants.PAGE_WHATSAPP, "whatsapp");
        ListView images = media.findViewById(R.id.listViewFromMediaChooser);
        click(images, 1);
        Intent open = shadowOf(media).getNextStartedActivity();
        ZoomCollageActivity viewer = Robolectric.buildActivity(ZoomCollageActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.zoom_pager);
        assertEquals(1, pager.getCurrentItem());

        shadowOf(viewer).clickMenuItem(R.id.zoom_details);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details.contains("b.jpg"));
        assertTrue(details.contains(FileUtils.formatFileSize(b)));
        assertTrue(details.contains(b.getAbsolutePath()));

        shadowOf(viewer).clickMenuItem(R.id.zoom_share);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rennelia.filemanager.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/b.jpg"));

        shadowOf(viewer).clickMenuItem(R.id.zoom_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(b.exists());
        assertEquals(0, store.count(b));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(a.getAbsolutePath(), ((ImagePagerAdapter) pager.getAdapter()).mImages.get(pager.getCurrentItem()).url);

        MediaStoreStub.back(viewer);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("leftpos", -1));
        shadowOf(media).receiveResult(open, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        idle();
        assertEquals(2, images.getAdapter().getCount());
    }
}

package com.application.filemanager.folders;

import static com.rennelia.filemanager.StartTestSupport.app;
import static com.rennelia.filemanager.StartTestSupport.grantStorage;
import static com.rennelia.filemanager.StartTestSupport.idle;
import static com.rennelia.filemanager.StartTestSupport.launch;
import static com.rennelia.filemanager.StartTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.application.filemanager.custom.appbackup.AppBackupActivity;
import com.application.firebase.SplashActivityV3;
import com.rennelia.filemanager.MainActivityLauncher;
import com.rennelia.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MorePageJobTest {

    private MainActivityLauncher main;

    private MainActivityLauncher openMore() {
        grantStorage();
        main = launch();
        main.findViewById(R.id.action_contact).performClick();
        idle();
        return main;
    }

    private Intent click(int row) {
        main.findViewById(row).performClick();
        idle();
        return next();
    }

    @Test
    public void eachRowDoesWhatItSays() {
        openMore();
        assertEquals(AppBackupActivity.class.getName(), click(R.id.appBackupLayout).getComponent().getClassName());
        assertTrue(click(R.id.MoreLayout).getDataString().startsWith("market://search?q="));
        assertEquals(Intent.ACTION_SENDTO, click(R.id.feedbackLayout).getAction());
        assertEquals("market://details?id=com.rennelia.filemanager", click(R.id.rateappLayout).getDataString());
        assertEquals(Intent.ACTION_SEND, click(R.id.shareapp).getAction());
        assertNull(click(R.id.localizationLayout));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertNull(click(R.id.removeLayout));
        AlertDialog removeAds = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(removeAds.isShowing());
        assertTrue(shadowOf(removeAds).getMessage().toString().contains("not available"));
        assertNull(click(R.id.aboutusLayout));
        assertEquals(main.getString(R.string.app_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void changeLangRestartsTheAppFromItsLauncherInThatLanguage() {
        openMore();
        MeFragment more = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                more = (MeFragment) fragment;
            }
        }
        more.changeLang(Locale.getDefault().getLanguage());
        assertNull(next());

        more.changeLang("de");
        Intent restart = next();
        assertEquals(SplashActivityV3.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(main.isFinishing());
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void setLaunguageSetsTheResourcesLanguage() {
        MeFragment.setLaunguage(app(), 5);
        assertEquals("ru", app().getResources().getConfiguration().locale.getLanguage());
        MeFragment.setLaunguage(app(), 0);
        assertEquals(Locale.getDefault().getLanguage(), app().getResources().getConfiguration().locale.getLanguage());
    }
}

/*
 * Launches the app under Robolectric from its launcher intent and builds each activity that the
 * previous one started, until one starts nothing. It then prints that last screen's
 * bottom-navigation titles and the home grid's items. Each built activity is idled on the main
 * looper before its started intent is read.
 */
package com.rennelia.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the device does (README: the start command): the launcher intent, storage
 * granted, each started activity followed until the main screen shows, which is then printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the first activity is built, so checks made during its
        // setup already find storage granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            System.out.println("started: " + intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume. The class is loaded by
            // the name the intent's component gives.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Idling runs tasks posted to the main looper, so an activity that starts its
            // successor from a posted task has done so before the next line reads it.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("shown: " + activity.getClass().getSimpleName());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Menu index i is compared with the pager's current index, so "(shown)" marks the title
        // whose position matches the visible page.
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("page " + i + ": " + menu.getItem(i).getTitle()
                    + (pager.getCurrentItem() == i ? " (shown)" : ""));
        }
        GridView home = (GridView) activity.findViewById(R.id.home_grid);
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            // Each item is printed through its own toString.
            System.out.println("  Home: " + home.getAdapter().getItem(i));
        }
    }
}

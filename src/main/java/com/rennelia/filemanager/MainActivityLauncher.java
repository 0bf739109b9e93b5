/*
 * Main screen that shows a two-page ViewPager tied to a bottom navigation bar, built only after
 * both storage permissions are granted. onCreate calls askPermission, which either wires the pager
 * at once or starts the system request. onRequestPermissionsResult then repeats the same wiring on
 * acceptance, or shows a rationale dialog on refusal. onResume and onKeyDown use the pager to
 * switch pages, and onResume reads one-shot AppPreference flags set elsewhere. The pager, bottom
 * bar and prevMenuItem fields are shared by both setup paths and their listeners.
 */
package com.rennelia.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import app.adshandler.AHandler;
import app.serviceprovider.Utils;

import com.application.filemanager.custom.systembackup.AppPreference;

import java.io.File;

public class MainActivityLauncher extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Folder of the system backups; FileManagerApplication sets it when the app starts.
     */
    public static File DIR;
    public static int API_LEVEL = Build.VERSION.SDK_INT;
    private Fragment fragment;
    private Bundle savedInstanceState;


    private ViewPager pager;
    private BottomNavigationView bottomNavigationView;
    private ViewPagerAdapter viewPagerAdapter;
    private DataHandler dataHandler;
    private DataBaseHandler dataBaseHandler;
    /**
     * Bottom-bar item checked for the current page. It stays null until the first page change, and
     * while it is null the page listener unchecks item 0 instead, as that item is the one assumed
     * checked at start.
     */
    private MenuItem prevMenuItem;

    /**
     * Request code shared by requestPermissionNew and the rationale dialog's repeat request, so
     * both answers reach the REQUEST_STORAGE case of onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 91;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainactivitylauncher);

        // Runs before anything reads the pager: with storage granted it builds the pager now,
        // otherwise it only starts the system request and the pager stays null until a grant
        // arrives in onRequestPermissionsResult.
        askPermission();

        // This no-argument displayView only clears the fragment field and logs an error line; it
        // builds no view.
        displayView();

        dataHandler = new DataHandler(MainActivityLauncher.this);
        dataBaseHandler = new DataBaseHandler(MainActivityLauncher.this);

        // On the first launch IS_ICON_CREATED is false, so it is written as true in the private
        // APP_PREFERENCE file; commit writes synchronously, and later launches skip the write.
        SharedPreferences pref = getSharedPreferences("APP_PREFERENCE", Activity.MODE_PRIVATE);
        boolean isIconCreated = pref.getBoolean("IS_ICON_CREATED", false);

        if (!isIconCreated) {
            SharedPreferences.Editor edit = getSharedPreferences("APP_PREFERENCE", Activity.MODE_PRIVATE).edit();
            edit.putBoolean("IS_ICON_CREATED", true);
            edit.commit();
        }
    }

    /**
     * Moves the pager with a smooth scroll; 0 is the first page and 1 the second, matching the
     * bottom-bar ids. It needs the pager built, so it only works after storage is granted.
     */
    public void loadSettingFragment(int position) {
        pager.setCurrentItem(position, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storage granted in the system settings while this screen was away: the pager is built
        // now, as onKeyDown and the page switches below need it.
        if (pager == null && checkPermissionNew())
            askPermission();
        // Each flag is cleared right after its jump, so it acts once per request. If both flags
        // are set, page 0 is shown and then page 1, so page 1 wins.
        if (AppPreference.getHomeFragment(this)) {
            loadSettingFragment(0);
            AppPreference.setHomeFragment(false, this);
        }

        if (AppPreference.getMoreFragment(this)) {
            loadSettingFragment(1);
            AppPreference.setMoreFragment(false, this);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With storage granted, any key pressed while a page other than 0 shows returns to page 0,
        // and back on page 0 finishes the activity; both paths return false. Without storage, or
        // for other keys on page 0, the default key handling decides. Example: on page 1, pressing
        // volume-up also moves to page 0.
        boolean isPrevent = false;
        if(checkPermissionNew()) {
            if (pager.getCurrentItem() != 0) {
                pager.setCurrentItem(0);
                return isPrevent;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return isPrevent;
            }
        }
        isPrevent = super.onKeyDown(keyCode, event);
        return isPrevent;
    }

    /**
     * Exit prompt titled with the app name: the first button opens the more-apps list through
     * Utils and dismisses, and the second dismisses and finishes the activity.
     */
    public void showPrompt(String msg) {
        AlertDialog prompt = new AlertDialog.Builder(this).create();
        prompt.setTitle("" + getResources().getString(R.string.app_name));
        prompt.setMessage(msg);
        prompt.setButton(getResources().getString(R.string.menu_more_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Utils utils = new Utils();
                utils.moreApps(MainActivityLauncher.this);
                dialog.dismiss();
            }
        });
        prompt.setButton2("" + getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        prompt.show();

    }

    public void displayView() {
        fragment = null;
        if (fragment == null) {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Reports every drawer item as handled without acting on it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return true;
    }

    private void setNavigation(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            displayView(0);
        }

    }

    private void displayView(int pos) {

    }

    /**
     * With both permissions granted it binds the pager and bottom bar, attaches the adapter and
     * both listeners, runs AHandler's launch call and shows page 0. Otherwise it only requests the
     * permissions, and onRequestPermissionsResult does this setup. Any change here must be
     * mirrored in that copy.
     */
    private void askPermission() {
        if (checkPermissionNew()) {
            System.out.println("MainActivityLauncher.askPermission.......1111");

            pager = (ViewPager) findViewById(R.id.viewpager);
            bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);

            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(viewPagerAdapter);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The swipe side of the two-way link: unchecks the last checked item, or item
                    // 0 on the first change, then checks the item at the new position and
                    // remembers it. Example: swiping from page 0 to 1 with prevMenuItem null
                    // unchecks item 0, checks item 1 and stores it.
                    if (prevMenuItem != null) {
                        prevMenuItem.setChecked(false);
                    } else {
                        bottomNavigationView.getMenu().getItem(0).setChecked(false);
                    }
                    bottomNavigationView.getMenu().getItem(position).setChecked(true);
                    prevMenuItem = bottomNavigationView.getMenu().getItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            bottomNavigationView.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            // The tap side: the two menu ids map to pages 0 and 1, and other ids
                            // leave the page alone. Returning false keeps the bar from checking
                            // the item itself; the check mark moves through onPageSelected when
                            // the page changes.
                            switch (item.getItemId()) {
                                case R.id.action_chat:
                                    pager.setCurrentItem(0);
                                    break;
                                case R.id.action_contact:

                                    pager.setCurrentItem(1);
                                    break;

                            }
                            return false;
                        }
                    });
            AHandler aHandler = new AHandler();
            aHandler.v2CallonAppLaunch(this);

            // Starts on page 0 here, while the grant path in onRequestPermissionsResult starts on
            // page 1.
            pager.setCurrentItem(0);
        } else {
            System.out.println("MainActivityLauncher.askPermission.......222");
            requestPermissionNew();
        }
    }

    /**
     * True only when both write and read external storage are granted; a grant of just one still
     * counts as not granted.
     */
    private boolean checkPermissionNew() {
        int writeResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return writeResult == PackageManager.PERMISSION_GRANTED
                && readResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests write then read; onRequestPermissionsResult reads grantResults[0] as write and
     * grantResults[1] as read, so this order must stay.
     */
    private void requestPermissionNew() {
        System.out.println("MainActivityLauncher.askPermission.......33333");
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE:
                // An empty result array means the request was cancelled; then nothing is set up
                // and no dialog appears.
                if (grantResults.length > 0) {
                    System.out.println("MainActivityLauncher.askPermission....kjnk");
                    boolean writeExternalStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readExternalStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (writeExternalStorageAccepted && readExternalStorageAccepted) {
                        System.out.println("MainActivityLauncher.askPermission.......44");
                        // Same wiring as askPermission, repeated here because the answer arrives
                        // after onCreate has returned with the pager still null.
                        pager = (ViewPager) findViewById(R.id.viewpager);
                        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);

                        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                        pager.setAdapter(viewPagerAdapter);

                        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                if (prevMenuItem != null) {
                                    prevMenuItem.setChecked(false);
                                } else {
                                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                                }
                                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                                prevMenuItem = bottomNavigationView.getMenu().getItem(position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });

                        bottomNavigationView.setOnNavigationItemSelectedListener(
                                new BottomNavigationView.OnNavigationItemSelectedListener() {
                                    @Override
                                    public boolean onNavigationItemSelected(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.action_chat:
                                                pager.setCurrentItem(0);
                                                break;
                                            case R.id.action_contact:

                                                pager.setCurrentItem(1);
                                                break;

                                        }
                                        return false;
                                    }
                                });
                        AHandler aHandler = new AHandler();
                        aHandler.v2CallonAppLaunch(this);
                        // After a fresh grant the screen opens on page 1 rather than page 0.
                        pager.setCurrentItem(1);
                    } else {
                        // On refusal on API 23 and up, the rationale dialog appears only when the
                        // system still allows asking for write, and its yes button asks again with
                        // the same request code. If the user chose not to be asked again, nothing
                        // happens and the pager stays unbuilt.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            System.out.println("MainActivityLauncher.askPermission.......666");
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(getResources().getString(R.string.perms),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            REQUEST_STORAGE);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The positive button runs the caller's listener; Cancel finishes the activity, so refusing
     * from this dialog closes the screen.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("You Are Not Open The Permission")
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.yes), okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("MainActivityLauncher.onClickdekhoooo....");
                        finish();
                    }
                })
                .create()
                .show();
    }
}

/*
 * Builds two lists, the installed apps from the cache and the apk files from the backup folder,
 * and gives them to two fragments in a pager. The tab headers follow the page shown. The fragments
 * report checks and finished backups through the implemented callbacks. The activity answers by
 * rebuilding the affected list, passing it to that fragment's reloadFrag and clearing its checks.
 * PATH has to be set before either list is built, because both read it.
 */
package com.application.filemanager.custom.appbackup;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two tabs: the installed apps, which can be backed up as apk files into PATH, and the apk files
 * in PATH, which can be restored or deleted.
 */
public class AppBackupActivity extends AppCompatActivity implements View.OnClickListener, onCheckChange,
        InstalledFrag.BackupComplete, ReloadInterface {

    /**
     * Folder of the apk copies, set when the screen is created.
     */
    public static String PATH;

    /**
     * TabsAdapter.instantiateItem swaps in the restored instance, so later calls reach the
     * fragment the pager shows.
     */
    private InstalledFrag installedFrag;
    private ArchivedFrag archivedFrag;
    private ViewPager vpager;
    private LinearLayout tab_archived, tab_installed;
    private TextView txt_installed, txt_archived;
    private View archived_selector, installed_selector;
    /**
     * Checked rows of the archived tab; the delete item shows while it is above 0.
     */
    private int archivedSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.appbackup_title);
        setContentView(R.layout.activity_app_backup);
        // Set before the fragments are created, because both list builders below read it.
        PATH = new File(Environment.getExternalStorageDirectory(), Utility.STANDARD_DIRNAME + "/Apps").getPath();

        initView();
        installedFrag = new InstalledFrag(getInstalledApps());
        archivedFrag = new ArchivedFrag(getArchivedApps());
        // Page 0 is the installed tab and page 1 the archived tab, as the tab numbers of
        // onCheckChange and ReloadInterface.
        vpager.setAdapter(new TabsAdapter(getSupportFragmentManager(),
                Arrays.<Fragment>asList(installedFrag, archivedFrag)));
    }

    private void initView() {
        vpager = (ViewPager) findViewById(R.id.vpager);
        tab_installed = (LinearLayout) findViewById(R.id.tab_installed);
        tab_archived = (LinearLayout) findViewById(R.id.tab_archived);
        txt_installed = (TextView) findViewById(R.id.txt_installed);
        txt_archived = (TextView) findViewById(R.id.txt_archived);
        installed_selector = findViewById(R.id.installed_selector);
        archived_selector = findViewById(R.id.archived_selector);

        tab_installed.setOnClickListener(this);
        tab_archived.setOnClickListener(this);
        // Keeps the headers in step when the user swipes between pages instead of tapping a tab.
        vpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                activateTab(position == 0);
            }
        });
        // Page 0 shows first, so its header starts active.
        activateTab(true);
    }

    private void activateTab(boolean installed) {
        txt_installed.setTypeface(installed ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        txt_archived.setTypeface(installed ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        installed_selector.setVisibility(installed ? View.VISIBLE : View.GONE);
        archived_selector.setVisibility(installed ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the installed tab selects page 1. Only the two tab views register
        // this listener.
        vpager.setCurrentItem(view == tab_installed ? 0 : 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_backup, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again after each invalidateOptionsMenu from oncheckchange, so the delete item
        // follows the archived count.
        menu.findItem(R.id.appbackup_delete).setVisible(archivedSelected > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches still fall through to the default handling below.
        if (item.getItemId() == android.R.id.home)
            finish();
        else if (item.getItemId() == R.id.appbackup_delete)
            archivedFrag.deleteItemsList();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The installed apps from the cache, marked archived when PATH holds their copy.
     */
    private List<AppInfo> getInstalledApps() {
        // The cache returns only rows flagged installed, sorted by name without regard to case.
        List<AppInfo> apps = AppCacheDBHelper.getInstance(this).getInstalledApps();
        // A copy counts only when its file name is the app's label plus .apk. For example, the
        // label Maps matches Maps.apk.
        for (AppInfo app : apps)
            app.setAppArchived(new File(PATH, app.getAppName() + ".apk").exists());
        return apps;
    }

    /**
     * The apk files in PATH by name. A copy is named after its app, and the package it holds
     * tells whether that app is installed.
     */
    private List<AppInfo> getArchivedApps() {
        List<AppInfo> apps = new ArrayList<>();
        File[] files = new File(PATH).listFiles();
        // listFiles returns null when the folder is missing or cannot be read. The archived tab
        // then gets an empty list.
        if (files == null)
            return apps;
        // File compares by path. Within one folder that puts the files in name order, with case
        // mattering.
        Arrays.sort(files);
        PackageManager pm = getPackageManager();
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".apk"))
                continue;
            // Null when the file cannot be parsed as a package. That row keeps a null package name
            // and permissions and is never marked installed.
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_PERMISSIONS);
            // The name drops the four characters of .apk, so Maps.apk gives Maps. The date is the
            // file's last change.
            AppInfo app = new AppInfo(info == null ? null : info.packageName, name.substring(0, name.length() - 4),
                    file.getPath(), info == null || info.requestedPermissions == null ? null
                    : TextUtils.join("#", info.requestedPermissions), file.lastModified());
            apps.add(app);
            if (info == null)
                continue;
            try {
                // Throws when no installed package has this name. Otherwise the row is marked
                // installed and gets no bitmap.
                pm.getPackageInfo(info.packageName, 0);
                app.setApkInstalled(true);
            } catch (PackageManager.NameNotFoundException e) {
                // The adapter finds icons through the installed package, so this one is read
                // from the file.
                info.applicationInfo.sourceDir = file.getPath();
                info.applicationInfo.publicSourceDir = file.getPath();
                // The icon is loaded from the file once both source paths point at it. An icon
                // that is not a BitmapDrawable leaves the row without a bitmap.
                Drawable icon = info.applicationInfo.loadIcon(pm);
                if (icon instanceof BitmapDrawable)
                    app.setAppIconBitmap(((BitmapDrawable) icon).getBitmap());
            }
        }
        return apps;
    }

    @Override
    public void oncheckchange(int tab, int count) {
        if (tab == 0) {
            // Tab 0 passes a select-all state. It is true only when at least one row is checked
            // and all are, e.g. 3 of 3, but not 0 of 0 or 2 of 3.
            installedFrag.updateSelection(count > 0 && count == installedFrag.apkAdapter.getCount());
        } else {
            // Tab 1 only stores the count and rebuilds the menu so the delete item can appear or
            // hide.
            archivedSelected = count;
            invalidateOptionsMenu();
        }
    }

    @Override
    public void reloadFrag(int tab) {
        if (tab == 0) {
            // The list is rebuilt fresh from the cache or the folder, and the old checks are then
            // cleared.
            installedFrag.reloadFrag(getInstalledApps());
            installedFrag.clearSelection();
        } else {
            archivedFrag.reloadFrag(getArchivedApps());
            archivedFrag.clearSelection();
        }
    }

    @Override
    public void onBackupComplete() {
        // A backup writes into PATH, which the archived list reads, so that tab is rebuilt.
        reloadFrag(1);
    }

    /**
     * Serves the given fragments by index. The list comes from Arrays.asList, which allows set,
     * and instantiateItem uses that to store a restored fragment.
     */
    private class TabsAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public TabsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager shows the fragment the system restored, which comes
            // back empty: it takes the new one's place and loads its list.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != fragments.get(position)) {
                if (position == 0)
                    installedFrag = (InstalledFrag) fragment;
                else
                    archivedFrag = (ArchivedFrag) fragment;
                fragments.set(position, fragment);
                // Goes to the restored fragment, because the field was swapped just above.
                reloadFrag(position);
            }
            return fragment;
        }
    }
}

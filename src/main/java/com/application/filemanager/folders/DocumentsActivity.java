package com.application.filemanager.folders;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.application.filemanager.custom.Data;
import com.application.filemanager.custom.MediaData;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DocumentsActivity extends AppActionBar implements View.OnClickListener {

    public List<Fragment> fragmentslist = new ArrayList<>();

    protected ImageButton btn_switchview;
    /**
     * When true, both tabs get placeholder fragments instead of document lists, but the pager
     * still has two pages.
     */
    private boolean nodata;
    private LinearLayout tab_archived, tab_installed;
    private ViewPager vpager;
    private TabsAdapter tabsAdapter;
    private TextView txt_installed, txt_archived;
    private View archived_selector, installed_selector;


    private AHandler aHandler;
    private LinearLayout adslayout1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppActionBar(getIntent().getStringExtra("page_type"));

        setContentView(R.layout.custom_documents_layout);

        nodata = getIntent().getBooleanExtra("no_data", false);

        // Must run after setContentView so the lookups find views, and before setAdapter, which
        // needs vpager.
        initView();
        if (!nodata) {
            btn_switchview = (ImageButton) findViewById(R.id.btn_switchview);
            btn_switchview.setOnClickListener(this);
            // Page order is fixed: index 0 is DocTextFragment(true) behind tab_installed, index 1
            // is DocTextFragment(false) behind tab_archived. Every index-based call below relies
            // on this.
            fragmentslist.add(new DocTextFragment(true));
            fragmentslist.add(new DocTextFragment(false));

            setAllDOCTEXTFiles();

        } else {
            fragmentslist.add(new NoDataFragment());
            fragmentslist.add(new NoDataFragment());
        }
        // The adapter holds this same list, so fragmentslist and tabsAdapter.fragments refer to
        // the same fragment instances.
        tabsAdapter = new TabsAdapter(getSupportFragmentManager(), fragmentslist);
        vpager.setAdapter(tabsAdapter);

        doEngineWork();
    }

    private void initView() {
        vpager = (ViewPager) findViewById(R.id.vpager);

        tab_archived = (LinearLayout) findViewById(R.id.tab_archived);

        tab_installed = (LinearLayout) findViewById(R.id.tab_installed);

        //tabheader textview
        txt_installed = (TextView) findViewById(R.id.txt_installed);
        txt_archived = (TextView) findViewById(R.id.txt_archived);

        //Tabs selector
        archived_selector = (View) findViewById(R.id.archived_selector);
        installed_selector = (View) findViewById(R.id.installed_selector);

        tab_archived.setOnClickListener(this);
        tab_installed.setOnClickListener(this);
        vpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Here position is the leftmost page visible while dragging. The tab header
                // switches as soon as page 1 becomes the left page, and does not wait for the page
                // to settle.
                if (position == 0) {
                    activateInstall();
                } else if (position == 1) {
                    activateArchived();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.newmenu, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_changeView:
                showFullAd();
                // The empty page has no lists to switch.
                if (nodata)
                    break;
                // The icon and both changeView calls see the old FileUtils.isGridView value. The
                // shared static flag is only flipped afterwards, so keep this order.
                if (FileUtils.isGridView) {
                    item.setIcon(R.drawable.asus_ic_grid_view_click);
                } else {
                    item.setIcon(R.drawable.asus_ic_list_view_click);
                }
                ((DocTextFragment) tabsAdapter.fragments.get(0)).changeView();
                ((DocTextFragment) tabsAdapter.fragments.get(1)).changeView();
                FileUtils.isGridView = !FileUtils.isGridView;
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only list mode changes the icon. In grid mode the icon inflated from the menu XML stays.
        if (!FileUtils.isGridView) {
            menu.findItem(R.id.menu_changeView).setIcon(R.drawable.asus_ic_grid_view_click);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void activateInstall() {
        txt_installed.setTypeface(Typeface.DEFAULT_BOLD);
        installed_selector.setVisibility(View.VISIBLE);
        archived_selector.setVisibility(View.GONE);
        txt_archived.setTypeface(Typeface.DEFAULT);
    }

    private void activateArchived() {
        txt_archived.setTypeface(Typeface.DEFAULT_BOLD);
        archived_selector.setVisibility(View.VISIBLE);
        installed_selector.setVisibility(View.GONE);
        txt_installed.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onClick(View view) {
        if (view == tab_installed) {

            vpager.setCurrentItem(0);
        } else if (view == tab_archived) {
            vpager.setCurrentItem(1);
        } else if (view == btn_switchview) {
            // As the change-view menu item: both tabs switch, then the shared mode flips.
            ((DocTextFragment) tabsAdapter.fragments.get(0)).changeView();
            ((DocTextFragment) tabsAdapter.fragments.get(1)).changeView();
            FileUtils.isGridView = !FileUtils.isGridView;
            btn_switchview.setSelected(FileUtils.isGridView);
            invalidateOptionsMenu();
        }
    }


    public void activateSelection() {
        ((DocTextFragment) fragmentslist.get(0)).activateSelectListener();
        ((DocTextFragment) fragmentslist.get(1)).activateSelectListener();
    }


    @Override
    public void onDestroyActionMode() {
        ((DocTextFragment) fragmentslist.get(0)).onBackPress();
        ((DocTextFragment) fragmentslist.get(1)).onBackPress();
    }

    @Override
    public void onSelectUnselect(boolean isSelectAll) {
        // Both shared lists in the Data singleton are updated before the fragments refresh, so
        // both tabs show the same selection state.
        for (MediaData mData : Data.getInstance().getList()) {
            mData.setStatus(isSelectAll);
        }
        for (MediaData mData : Data.getInstance().getTextList()) {
            mData.setStatus(isSelectAll);
        }
        ((DocTextFragment) fragmentslist.get(0)).onSelectAll();
        ((DocTextFragment) fragmentslist.get(1)).onSelectAll();
    }

    @Override
    public void onFileRename(int old_position, String new_name) {
        System.out.println("DocumentsActivity.onFileRename..");
        ((DocTextFragment) tabsAdapter.getItem(vpager.getCurrentItem())).updateFileName(old_position, new_name);
        setAllDOCTEXTFiles();
    }

    @Override
    public void onFileDelete(HashSet<File> fileToDelete) {
        System.out.println("DocumentsActivity.onFileDelete" + vpager.getCurrentItem());
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + fileToDelete.size());
        // For each selected file, at most the first entry in each of Data's two lists whose path
        // matches is removed.
        for (File selected : fileToDelete) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + selected.getAbsolutePath());
            for (MediaData mData : Data.getInstance().getList()) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + selected + " " + new File(mData.getMediaPath()));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(mData.getMediaPath()).getAbsolutePath());
                // File.equals compares path strings as given, so the same file written with a
                // different path form will not match.
                if (selected.equals(new File(mData.getMediaPath()))) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + mData);

                    Data.getInstance().getList().remove(mData);
                    // Leaving the loop right after remove() keeps the for-each from continuing
                    // over a list that has just been modified.
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 " + Data.getInstance().getList());
            for (MediaData mData : Data.getInstance().getTextList()) {
                if (selected.equals(new File(mData.getMediaPath()))) {
                    Data.getInstance().getTextList().remove(mData);
                    break;
                }
            }

        }
        System.out.println("01010...nnn" + vpager.getCurrentItem());
        // Only the fragment on the visible page is refreshed. The other page keeps its current
        // view until it updates itself.
        if (vpager.getCurrentItem() == 0) {
            ((DocTextFragment) tabsAdapter.fragments.get(0)).refreshList();
        } else {

            ((DocTextFragment) tabsAdapter.fragments.get(1)).refreshList();
        }
        setAllDOCTEXTFiles();
    }

    @Override
    public void onFileMoved(Set<File> movedFiles) {

    }

    @Override
    public void onFileCopied(Set<File> copiedFiles) {

    }

    @Override
    public void onFileExtract(File destFile) {
    }


    //Viewpager Adapter
    private class TabsAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public TabsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the page, not a new fragment. Positions are 0 and
            // 1 only.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager shows the fragment the system restored: it takes the
            // new one's place.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }
    }


    private void doEngineWork() {
        aHandler = new AHandler();
        adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);

        // The banner is added only when a network connection exists. Otherwise the ads layout
        // keeps the visibility set in the layout file.
        if (FileUtils.isNetworkConnected(this)) {
            adslayout1.setVisibility(View.VISIBLE);
            adslayout1.addView(aHandler.getBannerHeader(this));
        }

    }

    private void showFullAd() {
        if (!FileUtils.isNetworkConnected(this)) {
            return;
        }

        // aHandler is created in doEngineWork, which onCreate calls last. Before that, no
        // full-screen ad is shown.
        if (aHandler != null) {
            aHandler.showFullAds(this, false);

        }
    }

}

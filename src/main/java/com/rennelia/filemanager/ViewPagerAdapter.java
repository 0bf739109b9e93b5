package com.rennelia.filemanager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.application.filemanager.folders.MeFragment;

/**
 * The main screen's pages, in the order of the bottom navigation: 0 Home, 1 More.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new HomeFragment() : new MeFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}

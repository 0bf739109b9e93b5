package com.rennelia.filemanager;

/**
 * Lets the drawer's host learn which drawer position was picked.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);

}

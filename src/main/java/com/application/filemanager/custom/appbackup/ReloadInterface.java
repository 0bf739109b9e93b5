package com.application.filemanager.custom.appbackup;

/**
 * Asks the host to rebuild a tab's list; tab is 0 for installed, 1 for archived.
 */
public interface ReloadInterface {
    void reloadFrag(int tab);
}

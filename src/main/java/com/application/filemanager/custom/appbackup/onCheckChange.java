package com.application.filemanager.custom.appbackup;

/**
 * Told by the list adapters how many rows are checked; tab is 0 for installed, 1 for archived.
 */
public interface onCheckChange {
    void oncheckchange(int tab, int count);
}

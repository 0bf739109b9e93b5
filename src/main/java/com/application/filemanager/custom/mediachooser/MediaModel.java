package com.application.filemanager.custom.mediachooser;

/**
 * One image or video of the media store. status is true while the item is selected.
 */
public class MediaModel {

    public String url;
    public boolean status;
    /**
     * Size in bytes and date added in milliseconds, as the fragments fill them from the cursor.
     */
    public long size;
    public long date_added;
    /**
     * Duration text such as "2:05", set for videos only.
     */
    public String videoduration;

    public MediaModel(String url, boolean status) {
        this.url = url;
        this.status = status;
    }
}

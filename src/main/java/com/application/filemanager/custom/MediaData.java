package com.application.filemanager.custom;

import android.content.pm.ApplicationInfo;

/**
 * One file or folder of a category list. The type is a MediaConstants code; status is its
 * selection.
 */
public class MediaData {

    private String mediaPath;
    private String mediaTitle;
    private int mediaType;
    private String mediaMimeType;
    private long mediaSize;
    private long dateAdded;
    private String mediaCoverPath;
    private ApplicationInfo applicationInfo;
    private boolean status;

    /**
     * @param dateAdded milliseconds since the epoch
     */
    public MediaData(String mediaPath, String mediaTitle, int mediaType, String mediaMimeType,
                     long mediaSize, long dateAdded) {
        this.mediaPath = mediaPath;
        this.mediaTitle = mediaTitle;
        this.mediaType = mediaType;
        this.mediaMimeType = mediaMimeType;
        this.mediaSize = mediaSize;
        this.dateAdded = dateAdded;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaMimeType() {
        return mediaMimeType;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    /**
     * The picture shown for an audio file. Files found on storage carry none (null), so the
     * adapters show the type's image.
     */
    public String getMediaCoverPath() {
        return mediaCoverPath;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}

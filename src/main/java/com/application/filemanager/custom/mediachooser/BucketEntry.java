/*
 * Holds one media folder: its id, display name, a sample file path, item count, timestamp and a
 * selection flag. Equality and hashCode rest on bucketId alone, so a list's contains treats every
 * file row of one folder as the same entry.
 */
package com.application.filemanager.custom.mediachooser;

public class BucketEntry {
    public String bucketUrl = null;
    public int bucketId;
    public String bucketName;
    public int datacount;
    public long date_added;
    public boolean status = false;

    public BucketEntry(int bucketId, String bucketName, String bucketUrl, boolean status) {
        this.bucketId = bucketId;
        this.bucketName = ensureNotNull(bucketName);
        this.bucketUrl = bucketUrl;
        this.status = status;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof BucketEntry) {
            BucketEntry entry = (BucketEntry) object;
            if (this.bucketId == entry.bucketId) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Null becomes an empty string, so the constructor never stores a null bucketName.
     */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }


}

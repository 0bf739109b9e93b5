package com.application.filemanager.favourites;

import java.io.File;

/**
 * A folder kept as a favourite, stored by SQLiteHelper as one row of its table (path, label).
 */
public class FavouriteFolder {
    private String path;
    private String label;

    public FavouriteFolder(String path, String label) {
        this.path = path;
        this.label = label;
    }

    public FavouriteFolder(File file, String label) {
        this(file.getAbsolutePath(), label);
    }

    public boolean exists() {
        return new File(path).exists();
    }
}

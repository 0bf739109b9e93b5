package com.application.filemanager.clipboard;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Files cut or copied on one screen, waiting to be pasted in FolderActivity.
 */
public class Clipboard {

    public enum FileAction {
        Cut, Copy
    }

    private static Clipboard instance;
    private final Set<File> files = new HashSet<>();
    private FileAction fileAction;

    private Clipboard() {
    }

    public static Clipboard getInstance(Context context) {
        if (instance == null) {
            instance = new Clipboard();
        }
        return instance;
    }

    /**
     * Replaces the content. The files are copied, so the caller may clear its own collection.
     */
    public void addFiles(Collection<File> newFiles, FileAction action) {
        files.clear();
        files.addAll(newFiles);
        fileAction = action;
    }

    public Set<File> getFiles() {
        return files;
    }

    public FileAction getFileAction() {
        return fileAction;
    }

    public boolean isEmpty() {
        return files.isEmpty();
    }

    public void clear() {
        files.clear();
        fileAction = null;
    }
}

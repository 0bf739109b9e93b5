package com.rennelia.filemanager;

import android.content.Context;

/**
 * Made by the main screen when it starts; nothing else of it is used.
 */
public class DataHandler {

    public DataHandler(Context context) {
    }
}

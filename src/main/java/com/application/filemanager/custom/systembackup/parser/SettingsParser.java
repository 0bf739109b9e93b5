/*
 * Configures SimpleParser with the "setting" element, the name and value columns and the system
 * settings content URI, plus a name-only array and true as extra arguments.
 */
package com.application.filemanager.custom.systembackup.parser;

import android.content.Context;
import android.provider.Settings;

import app.pnd.adshandler.R;

public class SettingsParser extends SimpleParser {

	public static final String NAME = "settings";
	public static final int NAMEID = R.string.settings;

	public SettingsParser(Context context, ImportTask task) {
		super(context, "setting", new String[] { "name", "value" },
				Settings.System.CONTENT_URI, task, new String[] { "name" },
				true);
	}

}

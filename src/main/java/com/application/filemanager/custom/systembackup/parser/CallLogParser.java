package com.application.filemanager.custom.systembackup.parser;

import android.content.Context;
import android.provider.CallLog;

import com.rennelia.filemanager.MainActivityLauncher;
import com.rennelia.filemanager.R;

/**
 * For API levels above 13 an extra pair { "type", VOICEMAIL_TYPE } goes to SimpleParser as its last argument;
 * at level 13 and below null is passed instead.
 */
public class CallLogParser extends SimpleParser {

	public static final String NAME = "calllogs";
	public static final int NAMEID = R.string.calllogs;

	public CallLogParser(Context context, ImportTask task) {
		super(context, "call", new String[] { "name", "numberlabel",
				"numbertype", "date", "duration", "new", "number", "type" },
				CallLog.Calls.CONTENT_URI, task, null,
				MainActivityLauncher.API_LEVEL > 13 ? new String[] { "type", String.valueOf(CallLog.Calls.VOICEMAIL_TYPE) }
						: null);
	}

}

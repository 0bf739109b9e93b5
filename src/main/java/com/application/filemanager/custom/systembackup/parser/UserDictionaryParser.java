/*
 * Configures SimpleParser with the "word" element, a list of UserDictionary.Words constants and
 * the user dictionary content URI, using the four-argument constructor that takes no extra arrays.
 */
package com.application.filemanager.custom.systembackup.parser;

import android.content.Context;
import android.provider.UserDictionary.Words;

import com.rennelia.filemanager.R;

public class UserDictionaryParser extends SimpleParser {

	public static final String NAME = "userdictionary";
	public static final int NAMEID = R.string.userdictionary;

	public UserDictionaryParser(Context context, ImportTask task) {
		super(context, "word", new String[] { Words.APP_ID,
				Words.CONTENT_ITEM_TYPE, Words.CONTENT_TYPE, Words.FREQUENCY,
				Words.LOCALE, Words.WORD }, Words.CONTENT_URI, task);
	}

}

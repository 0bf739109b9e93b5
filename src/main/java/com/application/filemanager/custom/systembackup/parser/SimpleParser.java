package com.application.filemanager.custom.systembackup.parser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the rows of one content provider as elements named tag, one attribute per field, and reads
 * them back. A restored row whose unique keys (all its saved fields when none are given) match an
 * existing row is not inserted again: it updates that row when update is set, else it is skipped.
 * The extra filter is a { column, value } pair whose rows are left out of the backup.
 */
public class SimpleParser {

	private Context context;
	private String tag;
	private String[] fields;
	private Uri uri;
	private ImportTask task;
	private String[] uniqueKeys;
	private String[] filter;
	private boolean update;

	public SimpleParser(Context context, String tag, String[] fields, Uri uri,
			ImportTask task) {
		this(context, tag, fields, uri, task, null, null);
	}

	public SimpleParser(Context context, String tag, String[] fields, Uri uri,
			ImportTask task, String[] uniqueKeys, boolean update) {
		this(context, tag, fields, uri, task, uniqueKeys, null);
		this.update = update;
	}

	public SimpleParser(Context context, String tag, String[] fields, Uri uri,
			ImportTask task, String[] uniqueKeys, String[] filter) {
		this.context = context;
		this.tag = tag;
		this.fields = fields;
		this.uri = uri;
		this.task = task;
		this.uniqueKeys = uniqueKeys;
		this.filter = filter;
	}

	/**
	 * Returns the NAMEID of the parser whose NAME starts the backup file's name, or -1.
	 */
	public static int getTranslatedParserName(String path) {
		String name = new File(path).getName();
		if (name.startsWith(CallLogParser.NAME + "_"))
			return CallLogParser.NAMEID;
		if (name.startsWith(SettingsParser.NAME + "_"))
			return SettingsParser.NAMEID;
		if (name.startsWith(UserDictionaryParser.NAME + "_"))
			return UserDictionaryParser.NAMEID;
		return -1;
	}

	/**
	 * All the provider's rows but those of the extra filter. Every column is asked for: a field the
	 * provider does not have is left out of the backup.
	 */
	public Cursor query() {
		return context.getContentResolver().query(uri, null,
				filter == null ? null : filter[0] + " != ?",
				filter == null ? null : new String[] { filter[1] }, null);
	}

	/** Writes the cursor's current row as one element. */
	public void write(XmlSerializer serializer, Cursor cursor) throws IOException {
		serializer.startTag(null, tag);
		for (String field : fields) {
			int index = cursor.getColumnIndex(field);
			if (index >= 0 && !cursor.isNull(index))
				serializer.attribute(null, field, cursor.getString(index));
		}
		serializer.endTag(null, tag);
	}

	/**
	 * Restores the file's rows into the provider, reporting each one to the task. Returns the
	 * number of rows read.
	 */
	public int importFile(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int done = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
					ContentValues values = new ContentValues();
					for (String field : fields) {
						String value = parser.getAttributeValue(null, field);
						if (value != null)
							values.put(field, value);
					}
					restore(values);
					task.publish(++done);
				}
			}
			return done;
		} finally {
			in.close();
		}
	}

	private void restore(ContentValues values) {
		ContentResolver resolver = context.getContentResolver();
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (String key : uniqueKeys != null ? Arrays.asList(uniqueKeys) : values.keySet()) {
			String value = values.getAsString(key);
			where.append(where.length() > 0 ? " AND " : "").append(key)
					.append(value == null ? " IS NULL" : " = ?");
			if (value != null)
				args.add(value);
		}
		String[] selectionArgs = args.toArray(new String[args.size()]);
		Cursor cursor = resolver.query(uri, null, where.toString(), selectionArgs, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		if (!exists)
			resolver.insert(uri, values);
		else if (update)
			resolver.update(uri, values, where.toString(), selectionArgs);
	}
}

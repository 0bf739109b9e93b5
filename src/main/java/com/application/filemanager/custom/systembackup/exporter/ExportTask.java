/*
 * Runs as an AsyncTask in four steps. onPreExecute shows the shared ProgressDialog, doInBackground
 * streams the chosen provider's rows into a new XML file, and onProgressUpdate moves the bar.
 * onPostExecute dismisses the dialog, then either reports failure or refreshes the adapter and
 * hands the file to the listener. The dialog is the task's only source of a Context, so it must
 * stay usable from construction until the task ends.
 */
package com.application.filemanager.custom.systembackup.exporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import com.application.filemanager.custom.systembackup.AllBackupAdapter;
import com.application.filemanager.custom.systembackup.parser.CallLogParser;
import com.application.filemanager.custom.systembackup.parser.SettingsParser;
import com.application.filemanager.custom.systembackup.parser.SimpleParser;
import com.application.filemanager.custom.systembackup.parser.UserDictionaryParser;
import com.rennelia.filemanager.MainActivityLauncher;
import com.rennelia.filemanager.R;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes every row of the provider of backup id (0 call logs, 1 settings, 2 user dictionary) to
 * <NAME>_export_<millis>.xml in MainActivityLauncher.DIR. The root element carries count and date
 * first, where AllBackupAdapter reads them.
 */
public class ExportTask extends AsyncTask<Void, Integer, File> {

	/**
	 * Called on the main thread with the written file, and only after a successful export.
	 */
	public interface onBackupComplete {
		void onBackupComplete(File file);
	}

	private AllBackupAdapter adapter;
	private ProgressDialog dialog;
	private onBackupComplete listener;
	private int id;

	public ExportTask(AllBackupAdapter adapter, ProgressDialog dialog, onBackupComplete listener,
			int id) {
		this.adapter = adapter;
		this.dialog = dialog;
		this.listener = listener;
		this.id = id;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage(dialog.getContext().getString(R.string.sysbackup_exporting));
		dialog.show();
	}

	@Override
	protected File doInBackground(Void... params) {
		Context context = dialog.getContext();
		// The parsers are built without an ImportTask because only importFile reports progress to
		// one. Any id other than 0 or 1 selects the user dictionary.
		SimpleParser parser = id == 0 ? new CallLogParser(context, null)
				: id == 1 ? new SettingsParser(context, null) : new UserDictionaryParser(context, null);
		String name = id == 0 ? CallLogParser.NAME
				: id == 1 ? SettingsParser.NAME : UserDictionaryParser.NAME;
		// One timestamp both names the file and fills the date attribute, so the two always agree.
		long date = System.currentTimeMillis();
		MainActivityLauncher.DIR.mkdirs();
		File file = new File(MainActivityLauncher.DIR, name + "_export_" + date + ".xml");
		try {
			Cursor cursor = parser.query();
			FileOutputStream out = new FileOutputStream(file);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", null);
				serializer.startTag(null, name);
				// XmlSerializer accepts attributes only directly after startTag, so the count has
				// to come from the cursor before any row is written.
				serializer.attribute(null, "count", String.valueOf(cursor.getCount()));
				serializer.attribute(null, "date", String.valueOf(date));
				while (cursor.moveToNext()) {
					parser.write(serializer, cursor);
					// The cursor position is zero-based, so the third of 50 rows publishes (3,
					// 50); onProgressUpdate sets the max first and then the progress.
					publishProgress(cursor.getPosition() + 1, cursor.getCount());
				}
				serializer.endTag(null, name);
				serializer.endDocument();
			} finally {
				out.close();
				cursor.close();
			}
			return file;
		} catch (Exception e) {
			// Any failure removes the partly written file and returns null, which onPostExecute
			// turns into the failure toast.
			file.delete();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setMax(values[1]);
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		dialog.dismiss();
		if (file == null) {
			Toast.makeText(dialog.getContext(), R.string.sysbackup_export_failed, Toast.LENGTH_LONG)
					.show();
			return;
		}
		// reset lists the new file and resizes the check states that the rows read
		adapter.reset();
		listener.onBackupComplete(file);
	}
}

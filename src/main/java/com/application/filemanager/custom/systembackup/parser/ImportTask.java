/*
 * onPreExecute sizes and shows the dialog. doInBackground picks the parser and runs importFile,
 * which calls publish after every row. onPostExecute dismisses the dialog and toasts either the
 * row count or a failure.
 */
package com.application.filemanager.custom.systembackup.parser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennelia.filemanager.R;

import java.io.File;

/**
 * Restores a backup file into its provider with the parser its name gives, showing the rows done
 * out of count.
 */
public class ImportTask extends AsyncTask<Void, Integer, Integer> {

	private ProgressDialog dialog;
	private File file;
	private int count;

	public ImportTask(ProgressDialog dialog, File file, int count) {
		this.dialog = dialog;
		this.file = file;
		this.count = count;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMax(count);
		dialog.setMessage(dialog.getContext().getString(R.string.sysbackup_importing));
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Context context = dialog.getContext();
		int nameid = SimpleParser.getTranslatedParserName(file.toString());
		// A name that matches neither the call log prefix nor the settings prefix, including the
		// -1 result, falls to the user dictionary parser.
		SimpleParser parser = nameid == CallLogParser.NAMEID ? new CallLogParser(context, this)
				: nameid == SettingsParser.NAMEID ? new SettingsParser(context, this)
						: new UserDictionaryParser(context, this);
		try {
			return parser.importFile(file);
		} catch (Exception e) {
			// Rows restored before the failure stay in the provider, because each row is written
			// as it is read; only the message switches to the failure text.
			return -1;
		}
	}

	/**
	 * SimpleParser is outside android.os and is not a subclass, so it cannot call the protected
	 * publishProgress; this package-level wrapper gives it that access.
	 */
	void publish(int done) {
		publishProgress(done);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer done) {
		dialog.dismiss();
		Context context = dialog.getContext();
		Toast.makeText(context, done < 0 ? context.getString(R.string.sysbackup_import_failed)
				: context.getString(R.string.sysbackup_imported, done), Toast.LENGTH_LONG).show();
	}
}

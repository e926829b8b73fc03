/*
 * Keeps the history in a UTF-8 text file in the app folder. The constructor loads the existing
 * lines into entries once, and changed, which HistoryList.add calls after each update, rewrites
 * the whole file.
 */
package fendelor.history;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import shared.onyx.app.Log;

import fendelor.apps.common.AppContext;

/**
 * A history list kept in a text file (one entry a line) in the app's folder.
 */
public class FileHistoryList extends HistoryList {
	private final File file;

	public FileHistoryList(String fileName, int max, boolean unique) {
		super(max, unique);
		String dir = AppContext.getInstance().getDirectory("app");
		if (dir.startsWith("file://")) {
			dir = dir.substring(7);
		}
		file = new File(dir, fileName);
		if (file.exists()) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						// Blank lines are skipped; if the read fails it is logged, and the list
						// keeps whatever was read before the error.
						if (line.length() > 0) {
							entries.addElement(line);
						}
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.logErrorDetail("FileHistoryList " + fileName, e);
			}
		}
	}

	@Override
	protected void changed() {
		try {
			// Overwrites the file with the full list, newest first; a write failure is only
			// logged, and the in-memory list is kept.
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				for (String line : entries) {
					out.write(line);
					out.write('\n');
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.logErrorDetail("FileHistoryList " + file, e);
		}
	}
}

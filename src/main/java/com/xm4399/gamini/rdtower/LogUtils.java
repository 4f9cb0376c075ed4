/*
 * Logs messages at warning level and, when WRITE_SDCARD is set and a tag is given, also appends
 * them to a per-tag text file on external storage.
 */
package com.xm4399.gamini.rdtower;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtils {
	public static boolean WRITE_SDCARD = false;

	public static void print(String msg) {
		print(msg, "");
	}

	public static void print(String msg, String TAG) {

		Log.w(TAG, msg);

		// An empty or null tag, which print(msg) passes, never reaches the file, so every log file
		// is named after a real tag.
		if (WRITE_SDCARD && !TextUtils.isEmpty(TAG)) {
			writeSDCard(TAG, msg);
		}

	}

	public static void writeSDCard(String Tag, String msg) {
		String SDPATH = Environment.getExternalStorageDirectory() + "/";

		// mkdir creates only this last folder; each message is appended as one CRLF-terminated
		// line to the tag's .txt file, and I/O errors are printed rather than thrown.
		File logDir = new File(SDPATH, "4399rdt");
		if (!logDir.exists()) {
			logDir.mkdir();
		}
		File logFile = new File(logDir, Tag + ".txt");
		FileWriter wr = null;
		try {
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			wr = new FileWriter(logFile, true);
			wr.write(msg + "\r\n");
			wr.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (wr != null) {
					wr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

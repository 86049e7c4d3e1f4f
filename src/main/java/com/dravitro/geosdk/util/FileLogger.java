/*
 * Process-wide logger that, when the logToFile preference is set, mirrors each message to Logcat
 * and appends it to a dated text file in the external storage root. The preference is read only
 * when the single instance is built. Enabling it later therefore has no effect while the process
 * lives.
 */
package com.dravitro.geosdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
	
	private static FileLogger instance;
	
	private boolean enabled;
	private BufferedWriter writer;
	
	private FileLogger(Context context) {
		enabled = GeoPreferences.isLogToFile(context);
		
		if (enabled) {
			try {
				openLogFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static FileLogger getInstance(Context context) {
		if (instance == null) {
			// Only the preference value is read from the application context; the Context itself
			// is not kept.
			instance = new FileLogger(context.getApplicationContext());
		}
		
		return instance;
	}
	
	private void openLogFile() throws IOException {
		File directory = Environment.getExternalStorageDirectory();
		
		// If storage isn't writable, writer stays null and log falls back to Logcat only.
		if (directory.canWrite()) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			String date = sdf.format(new Date());
			File logFile = new File(directory, "CatGeoSDK_" + date + ".txt");
			// Append mode: the name carries the day the logger was created, so runs on the same
			// day add to one file.
			FileWriter fileWriter = new FileWriter(logFile, true);
			writer = new BufferedWriter(fileWriter);
			
			date = DateFormat.getDateTimeInstance().format(new Date());
			writer.write("Started logging at " + date + "\n\n");
		}
	}
	
	public void log(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
			String date = DateFormat.getDateTimeInstance().format(new Date());
			
			// The log file may not have been opened
			if (writer != null) {
				try {
					writer.write(date + "\n" + tag + ": " + message + "\n\n");
					// Flushing each entry puts it on disk without waiting for the buffer to fill.
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

/*
 * Installs a process-wide uncaught-exception handler when the service is created and chains to the
 * handler it replaces; onBind returns null, so the service is only ever started.
 */
package com.talrono.lockscreencore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Once started, writes the stack trace of an uncaught exception to files/crash_report.txt, then
 * hands the exception on to the handler that was there before.
 */
public class CrashReportService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Read before the new handler is set; read afterwards, it would be the new handler, which
		// would then call itself.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					// Opened in append mode, so reports from several crashes collect in one file.
					PrintWriter writer = new PrintWriter(new FileWriter(new File(getFilesDir(), "crash_report.txt"), true));
					ex.printStackTrace(writer);
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

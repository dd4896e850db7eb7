package com.dravelin.CTID.facelivedetection.utils;

import java.io.IOException;

/** Writes this app's log to a file, from start until stop. */
public class LogcatFileManager {
	private static final String TAG = "LogcatFileManager";
	private Process process;

	public void start(String file) {
		stop();
		try {
			process = new ProcessBuilder("logcat", "-v", "time", "-f", file,
					"--pid=" + android.os.Process.myPid()).start();
		} catch (IOException e) {
			LogUtil.e(TAG, "logcat: " + e);
		}
	}

	public void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
}

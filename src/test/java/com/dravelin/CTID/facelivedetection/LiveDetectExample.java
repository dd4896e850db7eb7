/*
 * Runs one full liveness check through LiveDetectHost, taking the two mSet values from system
 * properties (null when unset, so the screen's defaults apply). It then prints the result code and
 * the bundle's fields, and dumps the returned picture and thumbnail under target/.
 */
package com.dravelin.CTID.facelivedetection;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: mvn -q test -Dtest=LiveDetectExample [-DmIsUpDown=0|1] [-DmIsFornt=0|1]
 * runs a liveness check through to its end and prints what the host app receives.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDetectExample {
	@Test
	public void run() throws IOException {
		// At most 600 frames; if the screen hasn't finished by then, whatever result is set so far
		// is printed.
		LiveDetectHost host = LiveDetectHost.start(System.getProperty("mIsUpDown"),
				System.getProperty("mIsFornt")).runUntilFinished(600);
		Bundle result = host.result();
		System.out.println("result code: " + host.resultCode());
		// No bundle means the screen set no result intent.
		if (result == null) {
			System.out.println("no result bundle");
			return;
		}
		byte[] picture = result.getByteArray("encryption");
		byte[] thumbnail = result.getByteArray("pic_thumbnail");
		System.out.println("check_pass: " + result.getBoolean("check_pass"));
		System.out.println("mBadReason: " + result.getString("mBadReason"));
		System.out.println("encryption: " + (picture == null ? "null" : picture.length + " bytes"));
		System.out.println("pic_thumbnail: " + (thumbnail == null ? "null" : thumbnail.length + " bytes"));
		// The bytes are written unchanged; the file extensions only name them.
		write("target/live-detect-encryption.png", picture);
		write("target/live-detect-thumbnail.jpg", thumbnail);
	}

	/**
	 * Null data writes nothing; an I/O failure propagates and fails the run.
	 */
	private static void write(String path, byte[] data) throws IOException {
		if (data != null) {
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(data);
			}
			System.out.println("wrote " + path);
		}
	}
}

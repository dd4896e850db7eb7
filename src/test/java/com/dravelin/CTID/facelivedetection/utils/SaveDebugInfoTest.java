/*
 * Runs SaveDebugInfo under Robolectric in JPG and BMP modes. save() feeds two frames with fixed
 * values, eye points and one face box through saveTextInfo and savePicInfoTH. It then waits for
 * the background picture writes, calls finish and returns the text table, which each test checks
 * along with the saved picture file.
 */
package com.dravelin.CTID.facelivedetection.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facelivedetection.LiveDetectHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SaveDebugInfoTest {
	private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
	/**
	 * Built once and used by both tests; the BMP test compares it byte for byte as a 480-wide luma
	 * plane.
	 */
	private final byte[] frame = LiveDetectHost.portraitFrame(1, 255, 320, 140, true);

	/** Saves frames 0 and 12, with status 3, and finishes; answers the text table. */
	private String save(String mode) throws Exception {
		SaveDebugInfo info = new SaveDebugInfo(dir + "/f", dir + "/table.txt", mode);
		// In the expected table row these appear as 1000, 10, 20, 3, 68, 1, taken from indexes 5,
		// 3, 4, 2, 0 and 6.
		int[] values = { 68, 0, 3, 10, 20, 1000, 1 };
		PointF[] eyes = { new PointF(200, 300), new PointF(300, 300) };
		FaceDetect.THIDFaceRect[] faces = { new FaceDetect.THIDFaceRect() };
		faces[0].left = 165;
		faces[0].top = 200;
		faces[0].right = 345;
		faces[0].bottom = 440;
		for (int index : new int[] { 0, 12 }) {
			info.saveTextInfo(values, index, eyes, faces);
			info.savePicInfoTH(frame, values, index);
		}
		// Frames come over time: the worker has saved them before the end.
		File last = new File(dir, "f0011_3." + mode.toLowerCase());
		// Polls up to 200 times at 50 ms, about 10 seconds, then calls finish either way; the
		// picture checks fail later if the file never appeared.
		for (int i = 0; i < 200 && !last.exists(); i++) {
			Thread.sleep(50);
		}
		info.finish();
		// awaitTermination is true only after shutdown, so this passes only if finish shut the
		// executor down and all queued writes ended.
		ExecutorService saver = ReflectionHelpers.getField(info, "executorService");
		assertTrue(saver.awaitTermination(10, TimeUnit.SECONDS));
		assertTrue(new File(dir, "f12_-99_-99." + mode.toLowerCase()).exists());
		return new String(Files.readAllBytes(new File(dir, "table.txt").toPath()), "UTF-8");
	}

	@Test
	public void jpgModeSavesEachFrameAsAPicture() throws Exception {
		String table = save("JPG");
		// Face box 165..345 x 200..440 is written as 200 440 475 295, and eye x 200 and 300 as
		// 440.0 and 340.0: each x becomes 640 minus x, y is unchanged, and rows end in CRLF.
		assertTrue(table.contains("\r\n0,(200 440 475 295),   (440.0 300.0  340.0 300.0), 1000, 10, 20, 3, 68, 1\r\n12,(200 440 475 295),"));
		Bitmap picture = BitmapFactory.decodeFile(new File(dir, "f0011_3.jpg").getPath());
		assertEquals(480, picture.getWidth());
		assertEquals(640, picture.getHeight());
		assertTrue(Color.red(picture.getPixel(255, 320)) > 200);
	}

	@Test
	public void bmpModeSavesEachFrameAsAGrayBitmap() throws Exception {
		save("BMP");
		ByteBuffer bmp = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "f0011_3.bmp").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		// Little-endian BMP header: the pixel data offset sits at byte 10, the width and height at
		// 18 and 22, and the bits per pixel at 28.
		int offset = bmp.getInt(10);
		assertEquals('B', bmp.get(0));
		assertEquals(480, bmp.getInt(18));
		assertEquals(640, bmp.getInt(22));
		assertEquals(8, bmp.getShort(28));
		// An 8-bit row of 480 bytes is already a multiple of 4, so rows carry no padding and the
		// file ends right after 480 * 640 bytes.
		assertEquals(offset + 480 * 640, bmp.capacity());
		// Rows run bottom-up: the frame's row y is stored at row 639 - y.
		for (int[] p : new int[][] { { 255, 320 }, { 20, 20 }, { 255, 230 } }) {
			assertEquals(frame[p[1] * 480 + p[0]], bmp.get(offset + (639 - p[1]) * 480 + p[0]));
		}
	}
}

/*
 * Robolectric tests for FileUtils' static helpers, on the app's cache dir. They cover turning a
 * frame into a bitmap and saving it in five slots, extracting the model from the assets,
 * watermarking and PGP-encrypting the best picture, face cropping, parsing camera sizes, opening a
 * camera by facing, and plain file operations. FileUtils keeps state between calls (the best
 * picture, the slot index), so setUp initialises it with the app context before each test.
 */
package com.dravelin.CTID.facelivedetection.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Base64;

import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facelivedetection.LiveDetectHost;
import com.dravelin.CTID.utilty.ToolsUtilty;

import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPPBEEncryptedData;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBEDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	private Context context;
	private File dir;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		FileUtils.init(context);
		// Clears any picture path an earlier test set; outputs are then expected in the cache dir,
		// as the 0.jpg and bestPic.jpg checks assume.
		FileUtils.setPicPath(null);
		dir = context.getCacheDir();
	}

	/** A JPEG of the given size and colour, at dir/name. */
	private String jpeg(String name, int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		String path = new File(dir, name).getPath();
		// Saved through FileUtils.bitmapToJpeg, the same call ToolsUtilty.saveBitMapToJPGEFile80
		// makes.
		FileUtils.bitmapToJpeg(bitmap, path);
		return path;
	}

	/**
	 * Counts strongly red pixels (red over 150, green and blue under 100); the watermark checks
	 * look for red marks, while gray and dark-gray images score 0.
	 */
	private static int redPixels(Bitmap bitmap) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int c = bitmap.getPixel(x, y);
				count += Color.red(c) > 150 && Color.green(c) < 100 && Color.blue(c) < 100 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void savePicByBlurHandsOnTheFrameAsA480x640Bitmap() {
		Bitmap[] got = new Bitmap[1];
		// got[0] is read right after the call, so the callback must run before savePicByBlur
		// returns.
		FileUtils.savePicByBlur(LiveDetectHost.portraitFrame(1, 255, 320, 140, true), b -> got[0] = b);
		assertEquals(480, got[0].getWidth());
		assertEquals(640, got[0].getHeight());
		// The face centre must come out skin-coloured (red well above blue) and the corner
		// near-black, so the frame's colour survives the conversion.
		int face = got[0].getPixel(255, 320), background = got[0].getPixel(20, 20);
		assertTrue(Color.red(face) > 200 && Color.red(face) > Color.blue(face) + 40);
		assertTrue(Color.red(background) < 40);
	}

	@Test
	public void moreThanFiveFramesStillPickFromTheFiveSlots() {
		// Six frames, one more than the five slots.
		for (int i = 0; i < 6; i++) {
			FileUtils.savePicByBlur(LiveDetectHost.portraitFrame(1, 255, 320, 140, true), b -> { });
		}
		// With identical frames the best-blur pick is the first slot, 0.jpg.
		assertEquals(new File(dir, "0.jpg").getPath(), FileUtils.getBestBlurPicPath());
		FileUtils.selectPicByMouthAngle();
		// After selection by mouth angle the saved-bitmap index reads 5, although six frames were
		// saved.
		assertEquals(5, FileUtils.getmSaveBitmapIndex());
	}

	@Test
	public void copySdkFilesExtractsTheModelFilesFromTheAssets() {
		FileUtils.copySdkFiles();
		// The test assets hold a model.dat of "model\n", which must be copied byte for byte under
		// getSdkPath().
		assertArrayEquals("model\n".getBytes(), FileUtils.imageToByte(FileUtils.getSdkPath() + "/model.dat"));
	}

	@Test
	public void setWaterAndEncryptForByteKeepsAQuarterWithTheMarkAndTheWholeEncrypted() throws Exception {
		// The input is a 480x640 gray JPEG, decoded and re-encoded as PNG bytes.
		byte[] picture = ToolsUtilty.Bitmap2Bytes(BitmapFactory.decodeFile(jpeg("face.jpg", 480, 640, Color.GRAY)));
		FileUtils.setWaterAndEncryptForByte(picture);

		Bitmap quarter = BitmapFactory.decodeByteArray(FileUtils.getBestPicData(), 0, FileUtils.getBestPicData().length);
		// The best picture is kept at a quarter of each side, 120x160, and must carry red
		// watermark pixels.
		assertEquals(120, quarter.getWidth());
		assertEquals(160, quarter.getHeight());
		assertTrue(redPixels(quarter) > 20);

		// The encrypted copy is Base64 text of an OpenPGP message; decrypted with the test's
		// passphrase, its literal packet must hold exactly the bytes of bestPic.jpg, still 480
		// wide.
		byte[] message = Base64.decode(FileUtils.getEncryptBestPicData(), Base64.DEFAULT);
		PGPEncryptedDataList list = (PGPEncryptedDataList) new BcPGPObjectFactory(message).nextObject();
		InputStream clear = ((PGPPBEEncryptedData) list.get(0)).getDataStream(
				new BcPBEDataDecryptorFactory("1100".toCharArray(), new BcPGPDigestCalculatorProvider()));
		PGPLiteralData literal = (PGPLiteralData) new BcPGPObjectFactory(clear).nextObject();
		byte[] whole = literal.getInputStream().readAllBytes();
		assertArrayEquals(FileUtils.imageToByte(new File(dir, "bestPic.jpg").getPath()), whole);
		assertEquals(480, BitmapFactory.decodeByteArray(whole, 0, whole.length).getWidth());
	}

	@Test
	public void addWatermarkRewritesTheJpegWithTheTitle() {
		String path = jpeg("plain.jpg", 200, 100, Color.DKGRAY);
		assertEquals(0, redPixels(BitmapFactory.decodeFile(path)));
		// The title is drawn in red into the JPEG, rewritten in place at its 200-pixel width.
		FileUtils.addWatermark(path, null, "CTID", new int[5]);
		Bitmap marked = BitmapFactory.decodeFile(path);
		assertEquals(200, marked.getWidth());
		assertTrue(redPixels(marked) > 50);
	}

	@Test
	public void getFaceCutImageEnlargesTheFaceAndCapsItAt150() {
		FaceDetect.THIDFaceRect face = new FaceDetect.THIDFaceRect();
		face.left = 100;
		face.top = 150;
		face.right = 200;
		face.bottom = 250;
		// Left 70, top 50, 160x220, then 109x150.
		Bitmap cut = FileUtils.getFaceCutImage(jpeg("frame.jpg", 480, 640, Color.GRAY), face);
		// 109 is 160 * 150 / 220, rounded down, as the height is capped at 150.
		assertEquals(109, cut.getWidth());
		assertEquals(150, cut.getHeight());
		// A face 1 pixel wide yields null rather than a crop.
		face.right = 101;
		assertNull(FileUtils.getFaceCutImage(jpeg("frame.jpg", 480, 640, Color.GRAY), face));
	}

	@Test
	public void getSuitableWidthnewReadsOnlyWidthByHeightLists() {
		// A well-formed list of width-by-height entries parses without error; an entry that isn't
		// one throws NumberFormatException.
		FileUtils.getSuitableWidthnew("640x480,1280x720,320x240", 480);
		assertThrows(NumberFormatException.class, () -> FileUtils.getSuitableWidthnew("640x480,large", 480));
	}

	@Test
	public void openCameraFrontOrBacknewOpensTheCameraFacingThatWay() {
		// No camera info is registered yet, so asking for the front camera gives null.
		assertNull(FileUtils.OpenCameraFrontOrBacknew(Camera.CameraInfo.CAMERA_FACING_FRONT));
		// This clears all camera info, so only the two cameras added below exist.
		LiveDetectHost.startWithoutCamera();
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		assertTrue(FileUtils.OpenCameraFrontOrBacknew(Camera.CameraInfo.CAMERA_FACING_FRONT) != null);
		// The front request opens id 1 and the back request id 0, each matching the facing of the
		// registered info.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(FileUtils.OpenCameraFrontOrBacknew(Camera.CameraInfo.CAMERA_FACING_BACK) != null);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void filesAreSavedReadRenamedAndDeleted() throws IOException {
		byte[] data = { 1, 2, 3, 4, 5 };
		String path = new File(dir, "a.bin").getPath();
		FileUtils.saveImage(data, path);
		assertArrayEquals(data, FileUtils.imageToByte(path));

		// Source and target are each given as a directory plus a file name.
		FileUtils.renameTo(dir.getPath(), "a.bin", dir.getPath(), "b.bin");
		assertFalse(new File(path).exists());
		assertArrayEquals(data, FileUtils.imageToByte(new File(dir, "b.bin").getPath()));

		FileUtils.deleteFile(dir.getPath(), "b.bin");
		assertFalse(new File(dir, "b.bin").exists());

		File sub = FileUtils.createDir(new File(dir, "sub").getPath());
		FileUtils.saveImage(data, new File(sub, "c.bin").getPath());
		// An empty name deletes the directory itself, along with the file in it.
		FileUtils.deleteFile(sub.getPath(), "");
		assertFalse(sub.exists());
		// A null directory must not throw.
		FileUtils.deleteFile(null, "b.bin");
	}
}

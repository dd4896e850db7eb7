/*
 * Robolectric tests that drive CTIDLiveDetectActivity through LiveDetectHost, which feeds
 * synthetic camera frames and accelerometer readings one frame at a time, and then check the
 * result the activity returns. A passing run must yield check_pass true, reason "000", a decodable
 * crop and a 240-wide thumbnail. Each failing run must finish the activity with a reason code: 001
 * face lost, 002 several faces, 003 flat face, sudden jump, back key or no camera, 008 timeout.
 * Guide hints, countdown digits and the public static calls are checked too.
 */
package com.dravelin.CTID.facelivedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The screen started as a host app starts it, through each outcome of a liveness check. */
@RunWith(RobolectricTestRunner.class)
public class CTIDLiveDetectActivityTest {
	/**
	 * The first action prompt; runUntilPrompt waits for it to get past the guide stage.
	 */
	private static final String FIRST_ACTION = "请上下小幅晃动手机";

	/**
	 * A failure still returns RESULT_OK; the outcome lives only in check_pass and mBadReason.
	 */
	private static void assertFailed(LiveDetectHost host, String reason) {
		assertTrue(host.activity.isFinishing());
		assertEquals(Activity.RESULT_OK, host.resultCode());
		Bundle result = host.result();
		assertFalse(result.getBoolean("check_pass"));
		assertEquals(reason, result.getString("mBadReason"));
	}

	private static void assertPassed(LiveDetectHost host) {
		assertEquals(Activity.RESULT_OK, host.resultCode());
		Bundle result = host.result();
		assertTrue(result.getBoolean("check_pass"));
		assertEquals("000", result.getString("mBadReason"));
		byte[] picture = result.getByteArray("encryption");
		Bitmap thumbnail = BitmapFactory.decodeByteArray(result.getByteArray("pic_thumbnail"), 0,
				result.getByteArray("pic_thumbnail").length);
		Bitmap crop = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		// The crop is 1.7 face widths, the thumbnail its 240-wide copy.
		assertTrue(crop.getWidth() > 240);
		assertEquals(240, thumbnail.getWidth());
		// The height follows the crop's aspect with integer division: a 306x542 crop gives 542 *
		// 240 / 306 = 425.
		assertEquals(crop.getHeight() * 240 / crop.getWidth(), thumbnail.getHeight());
	}

	/**
	 * A hidden view reads as "", so a hint that is set but not shown fails the equality checks.
	 */
	private static String text(LiveDetectHost host, int id) {
		TextView view = host.activity.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	@Test
	public void passesAfterTheGuideBothActionsAndThe3DCheck() {
		// No mSet values, so the screen's defaults apply; 300 frames of 100 ms leave room for
		// every stage.
		assertPassed(LiveDetectHost.start(null, null).runUntilFinished(300));
	}

	@Test
	public void passesWithHeadActionsFirstOnTheBackCamera() {
		// Both mSet values "1": head actions come first, and LiveDetectHost flips the frames as
		// the back camera's are.
		assertPassed(LiveDetectHost.start("1", "1").runUntilFinished(300));
	}

	@Test
	public void guideHints() {
		LiveDetectHost tilted = LiveDetectHost.start(null, null);
		// A reading of 5 instead of about 9.8 means a tilted phone: the hold-it-vertical hint
		// shows and the prompt stays empty.
		tilted.upright = 5;
		tilted.runUntilFinished(8);
		assertEquals("请保持您的手机竖直", text(tilted, R.id.iiiumine_tv_s));
		assertEquals("", tilted.prompt());

		LiveDetectHost dark = LiveDetectHost.start(null, null);
		dark.shaded = false;
		// A flat face at luma 45 triggers the too-dark hint, while the prompt asks for the face in
		// the box.
		dark.faceLuma = 45;
		dark.runUntilFinished(8);
		assertEquals("请将脸部置于提示框中", dark.prompt());
		assertEquals("光照太暗", text(dark, R.id.iiiumine_tv));

		LiveDetectHost two = LiveDetectHost.start(null, null);
		// Two faces bring the one-face prompt within 3 frames, and the preview surface stays
		// visible.
		two.faceCount = 2;
		two.runUntilFinished(3);
		assertEquals("请保持屏幕中只有一张人脸", two.prompt());
		assertEquals(View.VISIBLE, two.activity.findViewById(R.id.surfaceView01).getVisibility());
	}

	@Test
	public void failsWith001WhenNoFaceAnd002WhenSeveralFacesStayForNineFrames() {
		LiveDetectHost lost = LiveDetectHost.start(null, null).runUntilPrompt(FIRST_ACTION, 100);
		// Four frames into the first action, the nod image's animation must be running.
		lost.runUntilFinished(4);
		ImageView nod = lost.activity.findViewById(R.id.img_nod);
		assertTrue(((AnimationDrawable) nod.getBackground()).isRunning());
		lost.faceCount = 0;
		// The face then vanishes; nine faceless frames end the check with 001, and 40 frames leave
		// ample margin.
		assertFailed(lost.runUntilFinished(40), "001");

		LiveDetectHost crowd = LiveDetectHost.start(null, null).runUntilPrompt(FIRST_ACTION, 100);
		crowd.faceCount = 2;
		// Two faces held as long give 002 instead.
		assertFailed(crowd.runUntilFinished(40), "002");
	}

	@Test
	public void failsWith003OnAFlatFaceAJumpTheBackKeyOrNoCamera() {
		LiveDetectHost flat = LiveDetectHost.start(null, null);
		flat.shaded = false;
		// Without the brightness falloff from the middle, the face fails the 3D check with 003.
		assertFailed(flat.runUntilFinished(300), "003");

		LiveDetectHost jump = LiveDetectHost.start(null, null).runUntilPrompt(FIRST_ACTION, 100);
		jump.followPrompts = false;
		jump.runUntilFinished(5);
		// After five still frames, the face moves 150 pixels sideways in a single frame.
		jump.shiftX = 150;
		assertFailed(jump.runUntilFinished(10), "003");

		LiveDetectHost back = LiveDetectHost.start(null, null).runUntilPrompt(FIRST_ACTION, 100);
		// The back key finishes the screen at once, with no further frames.
		back.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFailed(back, "003");

		LiveDetectHost noCamera = LiveDetectHost.startWithoutCamera();
		// Without a camera, a toast reports it can't open and the screen finishes right after
		// starting.
		assertEquals("相机无法打开", ShadowToast.getTextOfLatestToast());
		assertFailed(noCamera, "003");
	}

	@Test
	public void failsWith008WhenTheCountdownRunsOut() {
		LiveDetectHost idle = LiveDetectHost.start(null, null);
		idle.followPrompts = false;
		// Ignoring every prompt until the countdown runs out gives 008, and both countdown digits
		// then show 0.
		assertFailed(idle.runUntilFinished(2000), "008");
		for (int digit : new int[] { R.id.dravelin_tv_fist, R.id.dravelin_tv_second }) {
			ImageView view = idle.activity.findViewById(digit);
			assertEquals(R.drawable.ctid_img_0, shadowOf(view.getDrawable()).getCreatedFromResId());
		}
	}

	/** A 480x640 frame, dark, with a skin-coloured face at 165..345 x 200..440 if face. */
	private static Bitmap portrait(boolean face) {
		Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xff101010);
		if (face) {
			Paint skin = new Paint();
			skin.setColor(0xffe0a080);
			canvas.drawOval(165, 200, 345, 440, skin);
		}
		return bitmap;
	}

	@Test
	public void publicCalls() {
		LiveDetectHost host = LiveDetectHost.start(null, null);
		// initSdk returns 0 and getVersion reports "1.0" for the test app.
		assertEquals(0, CTIDLiveDetectActivity.initSdk(host.activity, 2));
		assertEquals("1.0", CTIDLiveDetectActivity.getVersion(host.activity));

		// One face gives 1 and writes the enlarged crop to bestPic.jpg in the cache dir.
		assertEquals(1, host.activity.detectAndDisplayResult(portrait(true)));
		// The face box enlarged to 1.7 times its width and 2.26 times its height.
		Bitmap crop = BitmapFactory.decodeFile(new File(host.activity.getCacheDir(), "bestPic.jpg").getPath());
		// The 180x240 oval gives 180 * 1.7 = 306 and 240 * 2.26 ≈ 542, within 3 pixels for the
		// detector's box.
		assertEquals(306, crop.getWidth(), 3);
		assertEquals(542, crop.getHeight(), 3);
		// A frame with no face gives 2016001 instead of 1.
		assertEquals(2016001, host.activity.detectAndDisplayResult(portrait(false)));
	}
}

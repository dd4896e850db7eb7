/*
 * Drives FaceLiveDetectWrapper directly on synthetic portrait frames. It checks that face counts
 * and boxes arrive one frame late, that a still face is asked to nod, that a sinusoidal nod
 * passes, and that a re-init starts a fresh, unpassed session. The rect and point arrays are
 * output slots that each call fills in place, so they must be allocated before the first
 * detection.
 */
package com.dravelin.CTID.facelivedetection.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facelivedetection.LiveDetectHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceLiveDetectWrapperTest {
	private final FaceLiveDetectWrapper wrapper = new FaceLiveDetectWrapper();
	/**
	 * Room for up to ten faces; rects[0] is read after a call to get the reported box.
	 */
	private final FaceDetect.THIDFaceRect[] rects = new FaceDetect.THIDFaceRect[10];
	private final PointF[] points = new PointF[10];

	private FaceLiveDetectWrapper.RetValueFromAlgo detect(int faces, int y) {
		FaceLiveDetectWrapper.RetValueFromAlgo result = new FaceLiveDetectWrapper.RetValueFromAlgo();
		// Each frame is 480x640 portrait, luma 140 and shaded, with the face's centre at x 255.
		wrapper.liveDetecting(LiveDetectHost.portraitFrame(faces, 255, y, 140, true), result, rects, points);
		return result;
	}

	@Test
	public void reportsTheFaceOneFrameLateAndPassesOnceTheNodIsSeen() {
		for (int i = 0; i < 10; i++) {
			rects[i] = new FaceDetect.THIDFaceRect();
			points[i] = new PointF();
		}
		FaceLiveDetectWrapper.LiveDetectParamStruct param = new FaceLiveDetectWrapper.LiveDetectParamStruct();
		param.imageWidth = 480;
		param.imageHeight = 640;
		// Init for 480x640 frames returns 0; the same parameter array is reused for the re-init
		// below.
		assertEquals(0, wrapper.liveDetectInit(RuntimeEnvironment.getApplication(), param,
				new int[] { 2, 60, 80, 100, 120, 3, 1 }));

		// The frame's own face isn't reported yet; the following faceless frame reports 1 face,
		// with the earlier face's box centred at (255, 320) within 1 pixel.
		assertEquals(0, detect(1, 320).faceNum);
		assertEquals(1, detect(0, 320).faceNum);
		assertEquals(255, (rects[0].left + rects[0].right) / 2, 1);
		assertEquals(320, (rects[0].top + rects[0].bottom) / 2, 1);
		// The faceless frame shows up one call later as 0.
		assertEquals(0, detect(1, 320).faceNum);

		FaceLiveDetectWrapper.RetValueFromAlgo still = null;
		for (int i = 0; i < 5; i++) {
			still = detect(1, 320);
		}
		// After five still frames the prompt asks for a nod.
		assertEquals("请点头", wrapper.showStatusTextInfo(still.statusSign));
		FaceLiveDetectWrapper.RetValueFromAlgo nodding = still;
		for (int i = 1; i < 20 && nodding.statusSign != 2; i++) {
			// The face moves ±40 pixels around y 320 with a 10-frame period, until statusSign is 2
			// or 19 frames have passed.
			nodding = detect(1, 320 + (int) (40 * Math.sin(2 * Math.PI * i / 10)));
		}
		assertEquals("检测通过", wrapper.showStatusTextInfo(nodding.statusSign));
		assertTrue(nodding.isLiveCheckPassed);

		// A new session on the same detector starts unpassed.
		wrapper.liveDetectInit(RuntimeEnvironment.getApplication(), param, new int[] { 2, 60, 80, 100, 120, 3, 1 });
		assertFalse(detect(1, 320).isLiveCheckPassed);
		assertFalse(detect(1, 320).isLiveCheckPassed);
	}
}

/*
 * Checks SurfaceDraw's overlays pixel by pixel. setUp gives it a fake surface holder whose every
 * lockCanvas paints into the same 480 x 640 bitmap, so each call's output can be read back with
 * getPixel. Because the bitmap persists between calls, what is still on screen shows whether a
 * later call cleared an earlier drawing.
 */
package com.dravelin.CTID.utilty;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.dravelin.CTID.facedetectv1small.FaceDetect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class SurfaceDrawTest {
	/**
	 * Expected ARGB colours of the guide lines, the face lines and the circle; an expected 0 means
	 * a transparent, cleared pixel.
	 */
	private static final int GUIDE = 0xff33ff33, FACE = 0xff00ff00, RED = 0xffff3333;
	private final Bitmap screen = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
	private final FaceDetect.THIDFaceRect[] faces = { new FaceDetect.THIDFaceRect() };
	private SurfaceDraw draw;

	@Before
	public void setUp() {
		draw = new SurfaceDraw(RuntimeEnvironment.getApplication(), null);
		// A holder that lends a canvas over the screen bitmap, as a real surface would.
		draw.surfacehldr_ = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};
		// Face box 50..150 x 60..160 in frame coordinates, shared by every test.
		faces[0].left = 50;
		faces[0].top = 60;
		faces[0].right = 150;
		faces[0].bottom = 160;
	}

	private void assertPixel(int color, int x, int y) {
		// Comparing hex strings makes a failure print both colours readably.
		assertEquals(Integer.toHexString(color), Integer.toHexString(screen.getPixel(x, y)));
	}

	@Test
	public void drawRectSurfaceViewDrawsTheGuideCornersAndUpToFiveFaces() {
		draw.drawRectSurfaceView(null, faces, 1, 480, 640, 1);
		// Guide box 112..368 x 192..448, corners 30 px long.
		assertPixel(GUIDE, 125, 192);
		assertPixel(GUIDE, 368, 430);
		assertPixel(0, 240, 192);
		// Here the face is drawn unmirrored: its top edge passes through x 100, the box's middle.
		assertPixel(FACE, 100, 60);
		// With a count of 6, above the five allowed, the face line at (100, 60) is gone while the
		// guide stays, so this call cleared the overlay and drew no faces.
		draw.drawRectSurfaceView(null, faces, 6, 480, 640, 1);
		assertPixel(0, 100, 60);
		assertPixel(GUIDE, 125, 192);
	}

	@Test
	public void drawSurfaceViewDrawsTheFaceCornersMirrored() {
		draw.drawSurfaceView(faces, 1, new PointF[0], 480, 640, 1, "", 0, 0, 0, 0, 40, 40, 480);
		// The left edge at 50 is drawn at 480 - 50 = 430, its arms running 70 px inward.
		assertPixel(GUIDE, 400, 60);
		assertPixel(GUIDE, 430, 100);
		assertPixel(0, 50, 60);
		// A count of 0 leaves no corners from the previous call.
		draw.drawSurfaceView(faces, 0, new PointF[0], 480, 640, 1, "", 0, 0, 0, 0, 40, 40, 480);
		assertPixel(0, 400, 60);
		// A 400-wide preview is centred 40 px in: the right edge at 150 is drawn at 480 - 190.
		draw.drawSurfaceView(faces, 1, new PointF[0], 400, 640, 1, "", 0, 0, 0, 0, 40, 40, 480);
		assertPixel(GUIDE, 290, 100);
		assertPixel(GUIDE, 290, 150);
		assertPixel(0, 370, 100);
	}

	@Test
	public void drawCalibrationRectDrawsTheGuideBoxWithGapsInItsEdges() {
		draw.drawCalibrationRect(480, 640, 1);
		// Box 112..368 x 132..518: corners, then a gap of 30 px, then the middle of each edge.
		assertPixel(GUIDE, 125, 132);
		assertPixel(0, 160, 132);
		assertPixel(GUIDE, 240, 132);
		assertPixel(GUIDE, 240, 518);
		assertPixel(GUIDE, 112, 140);
	}

	@Test
	public void drawTextDrawsTheCircleAndTheTextOnAnEmptyOverlay() {
		// drawText erases the guide corner at (125, 192), so the text is drawn on an emptied
		// overlay.
		draw.drawRectSurfaceView(null, faces, 1, 480, 640, 1);
		draw.drawText("CTID", 100, 300, Color.BLUE, 40, 10);
		assertPixel(0, 125, 192);
		assertPixel(RED, 120, 300);
		// Text is checked by counting blue pixels above the baseline at y 300, not by exact
		// positions, since glyph shapes depend on the font.
		int blue = 0;
		for (int x = 100; x < 200; x++) {
			for (int y = 260; y < 300; y++) {
				blue += screen.getPixel(x, y) == Color.BLUE ? 1 : 0;
			}
		}
		assertEquals(true, blue > 50);
	}

	@Test
	public void clearDrawEmptiesTheOverlayOnlyWhenThereIsASurface() {
		draw.drawRectSurfaceView(null, faces, 1, 480, 640, 1);
		draw.clearDraw();
		assertPixel(0, 125, 192);
		// This plain fake holder lends no canvas over the test bitmap; the test passes only if
		// clearDraw returns without throwing.
		draw.surfacehldr_ = new ShadowSurfaceView.FakeSurfaceHolder();
		draw.clearDraw();
	}
}

// Stand-in for the maker's native image library (UvcInputAPI over its .so), which can't be had
// here: plain Java over NV21 frames, so the module's code runs.
package com.dravelin.CTID.matching;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class UvcInputAPI {
	/** The stand-in is always there. */
	public static boolean isSoLoaded = true;

	/**
	 * Where red stands in each pixel's 4 bytes that Bitmap.copyPixelsFromBuffer reads for
	 * ARGB_8888: 0 (R, G, B, A) on Android, 2 (B, G, R, A) where the host's graphics keep BGRA.
	 */
	public static final int RED_OFFSET = redOffset();

	private static int redOffset() {
		Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		probe.setPixel(0, 0, Color.RED);
		ByteBuffer pixel = ByteBuffer.allocate(4);
		probe.copyPixelsToBuffer(pixel);
		return pixel.get(0) != 0 ? 0 : 2;
	}

	/**
	 * Rotates the w x h NV21 frame in place clockwise by rotate degrees (a multiple of 90) and
	 * mirrors it left to right when mirror is 1. A 90 or 270 rotation leaves an h x w frame.
	 */
	public static void UVCYuvSPMirror(int w, int h, byte[] nv21, int rotate, int mirror) {
		byte[] src = nv21.clone();
		turnPlane(src, nv21, 0, w, h, 1, rotate, mirror == 1);
		turnPlane(src, nv21, w * h, w / 2, h / 2, 2, rotate, mirror == 1);
	}

	/** Turns the frame upside down in place: its rows in reverse order. */
	public static void UVCYuvFlip(int w, int h, byte[] nv21) {
		UVCYuvSPMirror(w, h, nv21, 180, 1);
	}

	/** NV21 to 4 bytes a pixel, in the order that ARGB_8888 bitmaps copy in (see RED_OFFSET). */
	public static void UVCYuvtoRgb(int w, int h, byte[] nv21, byte[] out) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int luma = nv21[y * w + x] & 0xff;
				int uv = w * h + (y / 2) * w + (x / 2) * 2;
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				int o = (y * w + x) * 4;
				out[o + RED_OFFSET] = clamp(luma + 1.402f * v);
				out[o + 1] = clamp(luma - 0.344f * u - 0.714f * v);
				out[o + 2 - RED_OFFSET] = clamp(luma + 1.772f * u);
				out[o + 3] = (byte) 0xff;
			}
		}
	}

	private static byte clamp(float value) {
		return (byte) Math.max(0, Math.min(255, Math.round(value)));
	}

	/** One plane of pw x ph elements of size bytes each, from src into dst at offset. */
	private static void turnPlane(byte[] src, byte[] dst, int offset, int pw, int ph, int size,
			int rotate, boolean mirror) {
		int turn = ((rotate / 90) % 4 + 4) % 4;
		int ow = turn % 2 == 0 ? pw : ph;
		int oh = turn % 2 == 0 ? ph : pw;
		for (int y = 0; y < oh; y++) {
			for (int x = 0; x < ow; x++) {
				int rx = mirror ? ow - 1 - x : x;
				int sx = turn == 0 ? rx : turn == 1 ? y : turn == 2 ? pw - 1 - rx : pw - 1 - y;
				int sy = turn == 0 ? y : turn == 1 ? ph - 1 - rx : turn == 2 ? ph - 1 - y : rx;
				System.arraycopy(src, offset + (sy * pw + sx) * size, dst,
						offset + (y * ow + x) * size, size);
			}
		}
	}
}

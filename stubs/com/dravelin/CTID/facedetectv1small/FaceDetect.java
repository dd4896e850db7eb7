// Stand-in for the maker's native face detector (FaceDetect over its .so), which can't be had
// here. It finds faces as connected regions clearly brighter than the frame around them.
package com.dravelin.CTID.facedetectv1small;

import android.graphics.Rect;

import com.dravelin.CTID.matching.UvcInputAPI;

import java.util.ArrayList;
import java.util.List;

public class FaceDetect {
	/** How far above the region's mean luma a pixel must be to belong to a face. */
	private static final int FACE_MARGIN = 20;

	public static class THIDFaceRect {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}

	public static class THIDFaceQualityScore {
		public float brightMean;
		public float finalQualityScore;
	}

	public int THIDInitFaceDetect() {
		return 0;
	}

	/** Each pixel's luma, from 4 bytes a pixel in the order of ARGB_8888 bitmaps' buffers. */
	public void ARGBtoGray(byte[] rgba, byte[] gray, int w, int h) {
		int red = UvcInputAPI.RED_OFFSET;
		for (int i = 0; i < w * h; i++) {
			int r = rgba[i * 4 + red] & 0xff, g = rgba[i * 4 + 1] & 0xff, b = rgba[i * 4 + 2 - red] & 0xff;
			gray[i] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
		}
	}

	/**
	 * Faces inside roi, their width and height within [minSize, maxSize], largest first.
	 * faceNum[0] comes in as the room in out and goes out as the number written.
	 */
	public int THIDFaceDetectVer(int mode, byte[] gray, int w, int h, Rect roi, int minSize,
			int maxSize, THIDFaceRect[] out, int[] faceNum) {
		int left = Math.max(0, roi.left), top = Math.max(0, roi.top);
		int right = Math.min(w, roi.right), bottom = Math.min(h, roi.bottom);
		long sum = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				sum += gray[y * w + x] & 0xff;
			}
		}
		int area = Math.max(1, (right - left) * (bottom - top));
		int threshold = (int) (sum / area) + FACE_MARGIN;
		boolean[] seen = new boolean[w * h];
		int[] queue = new int[w * h];
		List<int[]> faces = new ArrayList<>();
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				int start = y * w + x;
				if (seen[start] || (gray[start] & 0xff) <= threshold) {
					continue;
				}
				// Flood fill of the bright region, keeping its bounding box and pixel count.
				int[] box = { x, y, x + 1, y + 1, 0 };
				int head = 0, tail = 0;
				queue[tail++] = start;
				seen[start] = true;
				while (head < tail) {
					int p = queue[head++];
					int px = p % w, py = p / w;
					box[0] = Math.min(box[0], px);
					box[1] = Math.min(box[1], py);
					box[2] = Math.max(box[2], px + 1);
					box[3] = Math.max(box[3], py + 1);
					box[4]++;
					int[] next = { px > left ? p - 1 : -1, px + 1 < right ? p + 1 : -1,
							py > top ? p - w : -1, py + 1 < bottom ? p + w : -1 };
					for (int n : next) {
						if (n >= 0 && !seen[n] && (gray[n] & 0xff) > threshold) {
							seen[n] = true;
							queue[tail++] = n;
						}
					}
				}
				int fw = box[2] - box[0], fh = box[3] - box[1];
				if (fw >= minSize && fh >= minSize && fw <= maxSize && fh <= maxSize) {
					faces.add(box);
				}
			}
		}
		faces.sort((a, b) -> b[4] - a[4]);
		int count = Math.min(faces.size(), faceNum[0]);
		for (int i = 0; i < count; i++) {
			int[] box = faces.get(i);
			out[i].left = box[0];
			out[i].top = box[1];
			out[i].right = box[2];
			out[i].bottom = box[3];
		}
		faceNum[0] = count;
		return 0;
	}

	/**
	 * brightMean: the mean luma in the box ltrb; finalQualityScore: the spread (standard
	 * deviation) of luma there, a contrast figure where higher is better.
	 */
	public int THIDGetFaceQualityFast(byte[] gray, int[] ltrb, THIDFaceQualityScore score,
			int w, int h) {
		long sum = 0, squares = 0;
		int count = 0;
		for (int y = Math.max(0, ltrb[1]); y < Math.min(h, ltrb[3]); y++) {
			for (int x = Math.max(0, ltrb[0]); x < Math.min(w, ltrb[2]); x++) {
				int luma = gray[y * w + x] & 0xff;
				sum += luma;
				squares += luma * luma;
				count++;
			}
		}
		if (count == 0) {
			score.brightMean = 0;
			score.finalQualityScore = 0;
			return 0;
		}
		float mean = sum / (float) count;
		score.brightMean = mean;
		score.finalQualityScore = (float) Math.sqrt(Math.max(0, squares / (float) count - mean * mean));
		return 0;
	}
}

// Stand-in for the maker's native liveness library (FaceLiveDetect over its .so), which can't be
// had here. It judges each NV21 frame with FaceDetect's routine and tracks the one face.
package com.dravelin.CTID.FaceSDK;

import android.graphics.Rect;

import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facedetectv1small.LiveDetect.THIDMovementLiveState;

public class FaceLiveDetect {
	private static final int MAX_FACES = 5;
	// Status signs, indexes into FaceLiveDetectWrapper.noteInfos_CN.
	private static final int PASSED = 2, NOT_PASSED = 3, NO_FACE = 5, NOD = 7, MANY_FACES = 8,
			SHAKE = 9, GAZE = 10;
	private static final int[] PROMPTS = { GAZE, SHAKE, NOD };
	/** Luma spread in the middle of a face box above which the face is taken as shaded, 3D. */
	private static final float SHADED_SPREAD = 6;

	private static final Object lock = new Object();
	private static final FaceDetect detector = new FaceDetect();
	private static int width = 640, height = 480;
	// The tracked face since the current movement was requested.
	private static int movement = -1, stillFrames;
	private static int minX, maxX, minY, maxY, lastX, lastY;
	private static boolean tracking, seen;

	public static int THIDInitLiveDetect(int regAuth, int maxEyeDis, int[] reserve) {
		return THIDInitLiveDetectChannel(0, reserve);
	}

	public static int THIDInitLiveDetectChannel(int channel, int[] reserve) {
		synchronized (lock) {
			width = reserve[0];
			height = reserve[1];
			movement = -1;
			tracking = false;
		}
		return 0;
	}

	public static int THIDSetMethod(int channel, int[] methodIdx, int len) {
		return 0;
	}

	public static int THIDUninitLiveDetect() {
		return 0;
	}

	/**
	 * LD in: [0] procType, [1] mode (6 asks for the 3D check), [2] requested movement ordinal.
	 * procType 1 writes the faces, x mirrored; procType 2 the status sign, colour, continuity
	 * and 3D states.
	 */
	public static int THIDLiveDetectProcess(byte[] yuv, int[] LD) {
		int w, h;
		synchronized (lock) {
			w = width;
			h = height;
		}
		FaceDetect.THIDFaceRect[] faces = new FaceDetect.THIDFaceRect[MAX_FACES];
		for (int i = 0; i < MAX_FACES; i++) {
			faces[i] = new FaceDetect.THIDFaceRect();
		}
		int[] num = { MAX_FACES };
		detector.THIDFaceDetectVer(1, yuv, w, h, new Rect(0, 0, w, h), 40, w, faces, num);
		if (LD[0] == 1) {
			LD[2] = num[0];
			for (int i = 0; i < num[0]; i++) {
				LD[i * 6 + 3] = w - faces[i].right;
				LD[i * 6 + 4] = faces[i].top;
				LD[i * 6 + 5] = w - faces[i].left;
				LD[i * 6 + 6] = faces[i].bottom;
			}
			return 0;
		}
		int mode = LD[1], move = LD[2];
		LD[1] = LD[2] = LD[3] = THIDMovementLiveState.NoError.ordinal();
		if (num[0] != 1) {
			LD[0] = num[0] == 0 ? NO_FACE : MANY_FACES;
			return 0;
		}
		FaceDetect.THIDFaceRect face = faces[0];
		int fw = face.right - face.left, fh = face.bottom - face.top;
		int cx = (face.left + face.right) / 2, cy = (face.top + face.bottom) / 2;
		boolean jumped;
		synchronized (lock) {
			if (move != movement || !tracking) {
				movement = move;
				minX = maxX = lastX = cx;
				minY = maxY = lastY = cy;
				stillFrames = 0;
				seen = false;
				tracking = true;
			}
			int step = Math.max(Math.abs(cx - lastX), Math.abs(cy - lastY));
			jumped = step * 2 > fw;
			stillFrames = step * 16 < fw ? stillFrames + 1 : 0;
			lastX = cx;
			lastY = cy;
			minX = Math.min(minX, cx);
			maxX = Math.max(maxX, cx);
			minY = Math.min(minY, cy);
			maxY = Math.max(maxY, cy);
			seen |= move == 0 ? stillFrames >= 3
					: move == 1 ? (maxX - minX) * 4 >= fw : move == 2 && (maxY - minY) * 4 >= fh;
			LD[0] = seen ? PASSED : move < PROMPTS.length ? PROMPTS[move] : NOT_PASSED;
		}
		if (!skinColoured(yuv, w, h, face)) {
			LD[1] = THIDMovementLiveState.BadColor.ordinal();
		}
		if (jumped) {
			LD[2] = THIDMovementLiveState.BadContinuity.ordinal();
		} else if (LD[0] == PASSED) {
			LD[2] = THIDMovementLiveState.IsLive.ordinal();
		}
		if (mode == 6) {
			// A real face is shaded; a flat picture of one has an even middle.
			FaceDetect.THIDFaceQualityScore middle = new FaceDetect.THIDFaceQualityScore();
			int[] ltrb = { face.left + fw / 4, face.top + fh / 4, face.right - fw / 4,
					face.bottom - fh / 4 };
			detector.THIDGetFaceQualityFast(yuv, ltrb, middle, w, h);
			LD[3] = (middle.finalQualityScore > SHADED_SPREAD ? THIDMovementLiveState.IsLive
					: THIDMovementLiveState.Bad3DStructure).ordinal();
		}
		return 0;
	}

	/** Whether the mean chroma of the face box, from the NV21 VU plane, is skin-like. */
	private static boolean skinColoured(byte[] yuv, int w, int h, FaceDetect.THIDFaceRect face) {
		long v = 0, u = 0, count = 0;
		for (int y = face.top / 2; y < face.bottom / 2; y++) {
			for (int x = face.left / 2; x < face.right / 2; x++) {
				int i = w * h + y * w + x * 2;
				v += yuv[i] & 0xff;
				u += yuv[i + 1] & 0xff;
				count++;
			}
		}
		count = Math.max(1, count);
		return u / count >= 77 && u / count <= 127 && v / count >= 133 && v / count <= 173;
	}
}

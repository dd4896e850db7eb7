// Stand-in for the maker's native liveness library's Java types, which can't be had here.
package com.dravelin.CTID.facedetectv1small;

public class LiveDetect {
	/** Ordinals are the method indexes the module passes: 0 gaze, 1 shake, 2 nod, ... */
	public enum THIDMovementType {
		KeepStill, ShakeHead, NodHead, TurnLeft, TurnRight, Movement3D, Idle
	}

	public enum THIDMovementLiveState {
		NoError, IsLive, Bad3DStructure, BadContinuity, BadColor
	}

	public static class THIDFaceTrackData {
	}
}

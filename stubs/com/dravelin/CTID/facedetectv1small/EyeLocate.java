// Stand-in for the maker's native eye locator, which can't be had here: only the type that the
// module's code makes arrays of.
package com.dravelin.CTID.facedetectv1small;

public class EyeLocate {
	public static class THIDEyePointF {
	}
}

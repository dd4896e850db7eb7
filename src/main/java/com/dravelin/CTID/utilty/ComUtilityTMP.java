/*
 * Builds a whole 8-bit palettised grayscale BMP in a little-endian buffer and writes it to the
 * file in one call, logging any failure.
 */
package com.dravelin.CTID.utilty;

import com.dravelin.CTID.facelivedetection.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ComUtilityTMP {
	private static final String TAG = "ComUtilityTMP";

	/** Writes width x height gray bytes, top row first, as an 8-bit grayscale BMP. */
	public static void saveRawToBmp(byte[] gray, String path, int width, int height) {
		// Rows are padded to a multiple of 4 bytes: width 481 gives (484 / 4) * 4 = 484, while
		// width 480 stays 480.
		int rowSize = (width + 3) / 4 * 4;
		// 14-byte file header, 40-byte info header, then 256 palette entries of 4 bytes: pixels
		// start at byte 1078.
		int dataOffset = 14 + 40 + 256 * 4;
		ByteBuffer bmp = ByteBuffer.allocate(dataOffset + rowSize * height).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(dataOffset);
		// A positive height marks bottom-up rows; 2835 pixels per metre is about 72 dpi.
		bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 8)
				.putInt(0).putInt(rowSize * height).putInt(2835).putInt(2835).putInt(256).putInt(0);
		for (int i = 0; i < 256; i++) {
			// Entry i is gray level i, so each pixel byte is its own brightness.
			bmp.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
		}
		// BMP rows run bottom-up.
		for (int y = height - 1; y >= 0; y--) {
			bmp.put(gray, y * width, width);
			// Skips the padding bytes, which stay zero from allocation.
			bmp.position(bmp.position() + rowSize - width);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bmp.array());
		} catch (IOException e) {
			LogUtil.e(TAG, "saveRawToBmp " + path + ": " + e);
		}
	}
}

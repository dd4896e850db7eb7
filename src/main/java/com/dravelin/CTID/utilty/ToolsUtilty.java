package com.dravelin.CTID.utilty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;

import com.dravelin.CTID.facelivedetection.utils.FileUtils;
import com.dravelin.CTID.facelivedetection.utils.LogUtil;
import com.dravelin.CTID.facelivedetection.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class ToolsUtilty {
	private static final String TAG = "ToolsUtilty";

	/** The id of the resource of that type and name in the running app's package, 0 if none. */
	public static int getResIdByTypeAndName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** Deletes the files in dir and keeps dir. */
	public static void deleteFilesByDirectory(File dir) {
		if (dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	public static boolean checkCameraHardwarenew(Context context) {
		return Camera.getNumberOfCameras() > 0;
	}

	/** The bitmap as PNG bytes, null for a null bitmap. */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		return toBytes(bm, Bitmap.CompressFormat.PNG, 100);
	}

	/** The bitmap as JPEG bytes at quality 60, null for a null bitmap. */
	public static byte[] Bitmap3Bytes(Bitmap bm) {
		return toBytes(bm, Bitmap.CompressFormat.JPEG, 60);
	}

	private static byte[] toBytes(Bitmap bm, Bitmap.CompressFormat format, int quality) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(format, quality, out);
		return out.toByteArray();
	}

	public static void saveBitMapToJPGEFile(Bitmap bm, String path) {
		saveJpeg(bm, path, 100);
	}

	public static void saveBitMapToJPGEFile60(Bitmap bm, String path) {
		saveJpeg(bm, path, 60);
	}

	public static void saveBitMapToJPGEFile80(Bitmap bm, String path) {
		FileUtils.bitmapToJpeg(bm, path);
	}

	private static void saveJpeg(Bitmap bm, String path, int quality) {
		if (bm == null || path == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(path)) {
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			LogUtil.e(TAG, "saveJpeg " + path + ": " + e);
		}
	}

	/** The bitmap scaled to width, its aspect kept. */
	public static Bitmap resizeImage(Bitmap bm, int width) {
		int height = Math.max(1, bm.getHeight() * width / bm.getWidth());
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/** Saves the bitmap as a JPEG under external storage's livedetect/savepic folder. */
	public static void saveBitmapToSD(Bitmap bm) {
		File dir = new File(Environment.getExternalStorageDirectory(), "livedetect/savepic");
		dir.mkdirs();
		saveJpeg(bm, new File(dir, TimeUtils.getDateFormat(3) + ".jpg").getPath(), 100);
	}

	/** The app's versionName, "" when the package can't be read. */
	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The image at uri, decoded; null when it can't be read. */
	public static Bitmap GetBitMapFromURI(Context context, Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogUtil.e(TAG, "GetBitMapFromURI " + uri + ": " + e);
			return null;
		}
	}

	/** The image file decoded at 1/scale of its size. */
	public static Bitmap copressImageByScale(String path, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/** A copy of src with title drawn on it, and the watermark image at its bottom right. */
	public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark, String title) {
		if (src == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		if (watermark != null) {
			canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth(),
					src.getHeight() - watermark.getHeight(), null);
		}
		if (title != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			paint.setTextSize(Math.max(12, src.getHeight() / 10));
			canvas.drawText(title, 5, paint.getTextSize(), paint);
		}
		return bitmap;
	}

	public static void copyFile(String src, String dst) throws IOException {
		Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);
	}
}

/*
 * Static helpers and shared state for a face capture flow built on the device's files, camera and
 * a native frame converter. init must run first: it sets the context, cache and model-data paths
 * that most other methods read, and it empties the cache directory. Camera frames are converted to
 * 480x640 RGBA through UvcInputAPI into the shared mBitmap, while five parallel slot arrays and
 * mSaveBitmapIndex track up to five kept frames that line up with cache files 0.jpg to 4.jpg.
 * setWaterAndEncryptForByte turns the chosen picture into a scaled, watermarked JPEG and a
 * PGP-then-Base64 file, in picPath or in the cache. The rest are file, asset-copy, face-crop,
 * watermark and camera-open helpers.
 */
package com.dravelin.CTID.facelivedetection.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.dravelin.CTID.ecrypt.pgpUtil;
import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.matching.UvcInputAPI;
import com.dravelin.CTID.utilty.ToolsUtilty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class FileUtils {

	private static Context mContext;
	// 获取SD卡路径
	private static String sdPath;
	// 获取cache缓存路径
	private static String cachePath;
	// 获取sharedPreferences存储路径
	private static String cachesPath;
	// 获取图片存储路径
	private static String picPath;
	// 获取图片存储路径2
	private static String picPath2;
	// 获取压缩图片存储路径
	private static String copressPicPath;
	// 获取加密图片存储路径
	private static String encryptPicPath;
	// 存储水印图片及编码,经base64加密
	private static byte[] bestPicData;
	/**
	 * Set together with bestPicData, and only when picPath is empty, to the bytes of the encrypted
	 * Base64 file.
	 */
	private static byte[] encryptBestPicData;
	// 获取sdkdata存储路径
	private static String sdkPath;
	/**
	 * Counts frame conversions in savePicByRawAndIndex; setPicPath and setIndex reset it.
	 */
	public static int indexx = 0;

	private static Bitmap mBitmap;// 用于存储BEST照片

	private static final String TAG = FileUtils.class.getSimpleName();

	private static final String TAG112 = "FaceLiveDetectSDK112";

	/* 设置默认图片和视屏保存路径 */
	public static void init(Context context) {
		// These paths must be set before any cache, asset or bitmap helper runs, since those
		// helpers build paths from these fields or read mContext.
		mContext = context;
		sdPath = Environment.getExternalStorageDirectory().getPath();
		cachePath = context.getCacheDir().getPath();
		sdkPath = context.getFilesDir().getAbsolutePath() + File.separator
				+ "sdkdata";

		/* 删除缓存目录下 */
		ToolsUtilty.deleteFilesByDirectory(context.getCacheDir());
	}

	private static int mSaveBitmapIndex = 0;

	public static void savePicByRawAndIndex(byte[] raw, int mRGBWidth,
			int mRGBHeight, int index) {
		indexx++;
		// The raw array must hold at least width*height*4 bytes for an ARGB_8888 bitmap, for
		// example 480*640*4 = 1,228,800.
		ByteBuffer buffer = ByteBuffer.wrap(raw);
		// The bitmap is kept only in mBitmap, and each call replaces the previous one; no file is
		// written here.
		mBitmap = Bitmap
				.createBitmap(mRGBWidth, mRGBHeight, Bitmap.Config.ARGB_8888);
		mBitmap.copyPixelsFromBuffer(buffer);
	}

	/***
	 * 存图片 存在byte[]
	 */
	public static void saveImage(byte[] srcByte, String imagePath) {
		ByteArrayInputStream bis = null;
		FileOutputStream fos = null;
		int len = -1;
		// Null data or a null path returns without creating a file. Copy errors are printed and
		// swallowed, so a partly written file can remain.
		byte[] buffer = new byte[8019];
		if (srcByte == null) {
			return;
		}
		if (imagePath == null) {
			return;
		}
		try {
			// 内存流 输入要输出的数据
			bis = new ByteArrayInputStream(srcByte);
			// 输出文件流
			fos = new FileOutputStream(imagePath);
			// 读到buffer中去
			while ((len = bis.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					// 释放资源
					bis.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 通过索引获取图片
	 * 
	 * @return
	 */
	public static Bitmap getBitmapByIndex(int index) {
		Bitmap mbitmap = null;
		// Slot i maps to cachePath/i.jpg, the same naming used by getCachePathByIndex,
		// getBestBlurPicPath and selectPicByMouthAngle. A missing file gives null.
		File mfile = new File(cachePath + File.separator + index + ".jpg");
		if (mfile.exists()) {
			mbitmap = ToolsUtilty.GetBitMapFromURI(mContext, Uri.fromFile(mfile));
		}
		return mbitmap;
	}

	/**
	 * 通过路径获取图片
	 * 
	 * @return
	 */
	public static Bitmap getBitmapByPath(String imagePath) {
		Bitmap mbitmap = null;
		File mfile = new File(imagePath);
		if (mfile.exists()) {
			mbitmap = ToolsUtilty.GetBitMapFromURI(mContext, Uri.fromFile(mfile));
		}
		return mbitmap;
	}

	public static String getCachePathByIndex(int index) {
		return cachePath + File.separator + index + ".jpg";
	}

	/**
	 * 传递水印及加密图片
	 */
	public static void setWaterAndEncryptForByte(byte[] bestPic) {

		// With a picPath, the outputs go there and any old copies are deleted first. Without one,
		// they go to temporary names in the cache and are then also loaded into memory.
		if (StringUtils.isNotNull(picPath)) {
			createDir(picPath);
			deleteFile(picPath, "bestpic.jpg");
			deleteFile(picPath, "encryptbestpic");
			copressPicPath = picPath + "/bestpic.jpg";
			encryptPicPath = picPath + "/encryptbestpic";
		} else {
			copressPicPath = cachePath + "/bestpictemp.jpg";
			encryptPicPath = cachePath + "/encryptbestpictemp";
		}
		FileUtils.deleteFile(cachePath, "bestPic.jpg");
		String tmpPath = cachePath + "/bestPic.jpg";
		// bestPic must be non-null encoded image bytes. It is decoded and rewritten as
		// cache/bestPic.jpg because both the scaler and the encryption step read from a file path.
		Bitmap bp2 = BitmapFactory.decodeByteArray(bestPic, 0, bestPic.length);
		ToolsUtilty.saveBitMapToJPGEFile(bp2, tmpPath);
		Bitmap cutBp = ToolsUtilty.copressImageByScale(tmpPath, 4); // 改成固定的1/4压缩大小
		Bitmap water = null;
		// The watermark step runs only when the native library is loaded; otherwise water stays
		// null.
		if (UvcInputAPI.isSoLoaded) {
		   water = ToolsUtilty.watermarkBitmap(cutBp, null, "内部");
		}
		ToolsUtilty.saveBitMapToJPGEFile(water, copressPicPath);

		String encodePath = cachePath + "/encryptbestpicbase64";
		// The encryption reads the unscaled tmpPath JPEG, not the watermarked copy, and writes an
		// intermediate file in the cache. encodeBase64File then writes its Base64 text to
		// encryptPicPath. A failure in that last step is swallowed.
		pgpUtil.buildPGPFile(tmpPath, encodePath, "1100");
		try {
			FileUtils.encodeBase64File(encodePath, encryptPicPath);
		} catch (IOException e) {

		}

		// The in-memory copies are filled only in the cache branch, so after a run with picPath
		// set the getters return whatever an earlier run left.
		if (!StringUtils.isNotNull(picPath)) {
			bestPicData = FileUtils.imageToByte(copressPicPath);
			encryptBestPicData = FileUtils.imageToByte(encryptPicPath);
		}
		cutBp.recycle();
		if (water != null) {
			water.recycle();
		}
		bp2.recycle();
		bp2 = null;
		cutBp = null;
		water = null;
	}

	public static String encodeBase64File(String path1, String path2)
			throws IOException {
		// A missing source returns null and writes nothing. Otherwise the whole file is read into
		// one array sized from file.length().
		File file = new File(path1);
		if (!file.exists()) {
			return null;

		}

		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		// Base64.DEFAULT inserts line breaks, so the written text is multi-line. Base64 output is
		// plain ASCII, which makes getBytes() independent of the platform charset.
		String base64String = Base64.encodeToString(buffer, Base64.DEFAULT);

		File f = new File(path2);
		f.createNewFile();
		FileOutputStream fOut = null;

		try {
			fOut = new FileOutputStream(f);
			fOut.write(base64String.getBytes());
			fOut.flush();
			fOut.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return base64String;
	}

	/**
	 * Reads the whole file through a 1 KB buffer. Returns null if the file is missing or a read
	 * fails.
	 */
	public static byte[] imageToByte(String path) {
		FileInputStream input = null;
		byte[] data = null;
		try {
			input = new FileInputStream(new File(path));
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numBytesRead = 0;
			while ((numBytesRead = input.read(buf)) != -1) {
				output.write(buf, 0, numBytesRead);
			}
			data = output.toByteArray();
			output.close();
			input.close();
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
		} catch (IOException ex1) {
			ex1.printStackTrace();
		}
		return data;
	}

	/**
	 * Parallel per-slot arrays for the five kept frames. Slot i corresponds to cache file i.jpg,
	 * and mSaveBitmapIndex counts the slots filled.
	 */
	private static int[] mouthAngleArray = new int[5];
	private static float[] priorityArray = new float[5];
	private static float[] blurArray = new float[5];
	private static float[] faceNumArray = new float[5];

	/**
	 * 根据优先级保留五张图片
	 * 
	 * @param priority
	 */
	public static void savePicByPriority(byte[] dataArray, float priority) {
		final int mRGBWidth = 480;
		final int mRGBHeight = 640;
		if (UvcInputAPI.isSoLoaded) {
			// The conversion target is sized for 480x640 RGBA (1,228,800 bytes), which matches
			// what savePicByRawAndIndex copies into its bitmap.
			byte[] rgbDataArray = FileUtils.getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(mRGBWidth, mRGBHeight, dataArray,
					rgbDataArray);
			// Once all five slots are filled, the slot with the lowest stored priority is found,
			// with ties keeping the earlier index. The new frame replaces it only if the new
			// priority is strictly higher. Because getSavePicPriority returns 180 and every filled
			// slot holds 180, 180 > 180 is false and later frames are dropped.
			if (mSaveBitmapIndex >= 5) {
				float sourcePriority = priorityArray[0];
				int saveIndex = 0;
				int identifyTimes = 0;
				float savePicPri = getSavePicPriority();
				for (int i = 1; i < 5; i++) {
					if (sourcePriority > priorityArray[i]) {
						sourcePriority = priorityArray[i];
						saveIndex = i;
						identifyTimes = mouthAngleArray[i];
					}
				}
				if (savePicPri > sourcePriority) {
					savePicByRawAndIndex(rgbDataArray, mRGBWidth, mRGBHeight,
							saveIndex);
					priorityArray[saveIndex]= savePicPri;
					// The caller's priority argument, cast to int, is stored here and later ranked
					// as the angle by selectPicByMouthAngle.
					mouthAngleArray[saveIndex] = (int)priority;
				}			
			} else {
				savePicByRawAndIndex(rgbDataArray, mRGBWidth, mRGBHeight,
						mSaveBitmapIndex);
				priorityArray[mSaveBitmapIndex]= getSavePicPriority();
				mouthAngleArray[mSaveBitmapIndex] = (int)priority;
				mSaveBitmapIndex ++;
			}
		}
	}
	
	/**
	 * 转换当前帧为图片并通过回调返回
	 */
	public static void savePicByBlur(byte[] dataArray,FileCallback mFileCallback) {
		final int mRGBWidth = 480;
		final int mRGBHeight = 640;
		// Without the native library, nothing is converted and the callback is never invoked. When
		// it is invoked, the callback must be non-null and receives the shared mBitmap, which the
		// next conversion replaces.
		if (UvcInputAPI.isSoLoaded) {
			byte[] rgbDataArray = FileUtils.getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(mRGBWidth, mRGBHeight, dataArray,
					rgbDataArray);
			FileUtils.savePicByRawAndIndex(rgbDataArray, mRGBWidth,
					mRGBHeight, mSaveBitmapIndex);
			mSaveBitmapIndex ++;
			mFileCallback.onResult(mBitmap);
		}
	}
	
	/**
	 * 仅将当前帧转换为RGB数据
	 */
	public static void savePicByBlur2(byte[] dataArray,FileCallback mFileCallback) {
		final int mRGBWidth = 480;
		final int mRGBHeight = 640;
		if (UvcInputAPI.isSoLoaded) {
			byte[] rgbDataArray = FileUtils.getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(mRGBWidth, mRGBHeight, dataArray,
					rgbDataArray);
		}
	}
	
	
	public interface FileCallback {
		void onResult(Bitmap mbitmap);
	}
	
	
	public static byte[] getByteForUVCYuvtoRgb() {
		// 1920 % 4 is 0, so the padding term adds nothing. The buffer is 1920*640 = 1,228,800
		// bytes, which equals 480 pixels * 4 bytes * 640 rows.
		final int mRGBWidth = 1920
				+ ((1920 % 4 != 0) ? 4 - (1920 % 4) : 0);
		final int mRGBHeight = 640;
		return new byte[mRGBWidth * mRGBHeight];
		
	}

	/**
	 * 获取最优模糊度的路径地址
	 * 
	 * @return
	 */
	public static String getBestBlurPicPath() {
		float sourceBlur = blurArray[0];
		int BestBlurId = 0;
		// Only the first mSaveBitmapIndex entries, at most the five slots, are compared, and ties
		// keep the lower index. With a count of 0 the result is 0.jpg.
		for (int i = 0; i < Math.min(mSaveBitmapIndex, blurArray.length); i++) {
			if (sourceBlur < blurArray[i]) {
				BestBlurId = i;
				sourceBlur = blurArray[i];
			}
		}
		return cachePath + File.separator + BestBlurId + ".jpg";
	}

	/*** copy最佳模糊图片 **/
	public static void copyBestPic() {
		// The old copy is removed before copying, so no earlier Best_pic.jpg is left behind if the
		// copy fails.
		File mfile = new File(sdPath + File.separator + "Best_pic.jpg");
		if (mfile.exists()) {
			mfile.delete();
		}
		if (blurArray.length == 0) {
			return;
		}
		FileUtils.copyFile(getBestBlurPicPath(), sdPath + File.separator
				+ "Best_pic.jpg");
	}

	/**
	 * 根据嘴角角度保留角度最小的10张图片
	 */
	public static void selectPicByMouthAngle() {
		// Files keep their slot names during this pass; only the mouthAngleArray values guide
		// which i.jpg is kept.
		int mouthAngles = 10;
		int savePicIndex = 0;
		int[] priArr = new int[mouthAngles];
		// Only the five stored angles are read. The first 10 indexes fill priArr as they are. After
		// that, the largest stored angle is found, and if frame i has a smaller one, i.jpg is
		// renamed over that slot's file.
		for (int i = 0; i < Math.min(mSaveBitmapIndex, mouthAngleArray.length); i++) {
			if (i >= mouthAngles) {
				int sourceAngle = priArr[0];
				int BestIndex = 0;
				for (int j = 0; j < mouthAngles; j++) {
					if (sourceAngle < priArr[j]) {
						BestIndex = j;
						sourceAngle = priArr[j];
					}
				}
				if (mouthAngleArray[i] < sourceAngle) {
					priArr[BestIndex] = mouthAngleArray[i];
					String tmpPicName = BestIndex + ".jpg";
					FileUtils.deleteFile(cachePath, tmpPicName);
					FileUtils.renameTo(cachePath, i + ".jpg", cachePath,
							tmpPicName);
				}
			} else {
				priArr[i] = mouthAngleArray[i];
				savePicIndex++;
			}
		}
		// After the pass the count is at most 5, so only files 0..count-1 are looked at
		// afterwards.
		mSaveBitmapIndex = savePicIndex;
	}

	/**
	 * byte 转换 bitmap
	 */
	public static Bitmap bytesToBitmap(byte[] b) {

		// An empty array gives null. Undecodable bytes also give null, from BitmapFactory.
		int count = b.length;
		if (count != 0) {
			return BitmapFactory.decodeByteArray(b, 0, count);
		} else {
			return null;
		}
	}

	/**
	 * 将assets里的模型文件复制到data文件夹
	 */
	public static void copySdkFiles() {
		String[] fileArray = null;
		try {
			// Lists the bundled model files under the assets folder sdkdataV72m and copies each
			// one into sdkPath, which is created if it is missing.
			fileArray = mContext.getAssets().list("sdkdataV72m");
		} catch (IOException e1) {
		}
		if (fileArray.length == 0) {
			return;
		}
		if (FileUtils.dirIsExists(sdkPath, true)) {
			for (String strFile : fileArray) {
				String file_dst_name = sdkPath + File.separator + strFile;
				File tmpFile = new File(file_dst_name);

				// Files already present are never overwritten, so a changed asset with the same
				// name keeps the old copy.
				if (!tmpFile.exists()) {
					String file_src_name = "sdkdataV72m" + File.separator
							+ strFile;
					// try-with-resources closes the asset stream, because inputStream2File only
					// closes its output.
					try (InputStream in = mContext.getAssets().open(file_src_name)) {
						FileUtils.inputStream2File(sdkPath, strFile, in);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * 根据rect矩形扣取图像
	 * 
	 * @param filePath
	 * @param faceRect
	 * @return
	 */
	public static Bitmap getFaceCutImage(String filePath,
			FaceDetect.THIDFaceRect faceRect) {
		Bitmap bpTmp = BitmapFactory.decodeFile(filePath);
		int widthTmp = bpTmp.getWidth();
		int heightTmp = bpTmp.getHeight();

		int left = faceRect.left;
		int top = faceRect.top;
		int right = faceRect.right;
		int bottom = faceRect.bottom;

		Log.e(TAG, "632 widthTmp = " + widthTmp + " heightTmp = " + heightTmp
				+ " left = " + left + " top = " + top + " right = " + right
				+ " bottom = " + bottom);

		// 向左扩3成
		int cutLeft = left - (int) ((right - left) * 0.3);

		// 向上扩1倍
		int cutTop = top - (bottom - top) * 1;

		// 宽变为1.6倍
		int cutWidth = (int) ((right - left) * 1.6);

		// 高变为2.2倍
		int cutHeight = (int) ((bottom - top) * 2.2);

		// 需注意不能越界
		cutLeft = cutLeft < 0 ? 0 : cutLeft;
		cutTop = cutTop < 0 ? 0 : cutTop;
		// Only the right and bottom edges are clamped here. If cutLeft or cutTop lies past the
		// image, the size becomes zero or negative and the method returns null.
		cutWidth = cutWidth + cutLeft > widthTmp ? widthTmp - cutLeft
				: cutWidth;
		cutHeight = cutHeight + cutTop > heightTmp ? heightTmp - cutTop
				: cutHeight;

		Log.e(TAG, "645  cutLeft = " + cutLeft + " cutTop = " + cutTop
				+ " cutWidth = " + cutWidth + " cutHeight = " + cutHeight);

		// 限定截图大小,最大宽高不能超过150,等比例缩放
		if (cutWidth > 0 && cutHeight > 0) {
			// 将截图从大图中截出来
			Bitmap bpCut = Bitmap.createBitmap(bpTmp, cutLeft, cutTop,
					cutWidth, cutHeight);

			// 将截图按比例缩放
			int cuttedWidth = 0;
			int cuttedHeight = 0;
			int cuttedMax = 150;
			// The longer side is capped at 150 and the other side is scaled to match with integer
			// division. Equal sides take the width branch. For 320x440, height becomes 150 and
			// width 150*320/440 = 109.
			int tmp = cutWidth > cutHeight ? cutWidth : cutHeight;
			if (tmp == cutWidth) {
				if (tmp > cuttedMax) {
					cuttedWidth = cuttedMax;
					cuttedHeight = cuttedMax * cutHeight / cutWidth;
				} else {
					cuttedWidth = cutWidth;
					cuttedHeight = cutHeight;
				}
			} else {
				if (tmp > cuttedMax) {
					cuttedHeight = cuttedMax;
					cuttedWidth = cuttedMax * cutWidth / cutHeight;
				} else {
					cuttedWidth = cutWidth;
					cuttedHeight = cutHeight;
				}
			}
			Log.i(TAG,
					("670 cuttedWidth = " + cuttedWidth + " cuttedHeight = "
							+ cuttedHeight + " bpCut = " + (bpCut == null)));
			if (cuttedWidth > 0 && cuttedHeight > 0) {
				return Bitmap.createScaledBitmap(bpCut, cuttedWidth,
						cuttedHeight, true);
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	public static byte[] fileToGrayArray(String filePath, FaceDetect faceDetect) {
		// copyPixelsToBuffer assumes 4 bytes per pixel, as with ARGB_8888. The gray output has one
		// byte per pixel, so 480x640 gives 1,228,800 bytes in and 307,200 out.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		ByteBuffer tmpBuffer = ByteBuffer.allocate(width * height * 4);
		bitmap.copyPixelsToBuffer(tmpBuffer);
		byte[] rgbData = tmpBuffer.array();
		byte[] grayData = new byte[width * height];
		faceDetect.ARGBtoGray(rgbData, grayData, width, height);
		return grayData;
	}

	// creat一个文件,如果已存在则不覆盖
	// param:filePath,文件所在父路径名
	// param:fileName 文件名
	public static File createFile(String filePath, String fileName) {
		// createNewFile leaves an existing file untouched. A failure is printed and the File
		// object is still returned.
		File file = new File(filePath + File.separator + fileName);
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return file;
	}

	/**
	 * 创建一个目录
	 * 
	 * @param dirPath
	 *            文件路径
	 */
	public static File createDir(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	// 判断文件目录是否存在
	public static boolean dirIsExists(String strDir, boolean isCreateWhenNo) {
		// Returns true only for an existing directory, or for one just created when isCreateWhenNo
		// is true. A regular file at that path gives false.
		boolean bRet = false;
		try {
			File file = new File(strDir);
			if (file.exists())
				bRet = file.isDirectory();
			else if (isCreateWhenNo)
				bRet = file.mkdirs();
		} catch (Exception ess) {

		}
		return bRet;
	}

	/**
	 * 删除文件
	 * 
	 * @param path
	 *            文件路径
	 * @param fileName
	 *            文件名称
	 */
	public static void deleteFile(String path, String fileName) {
		// An empty path does nothing. An empty fileName treats path itself as the target.
		if (!StringUtils.isNotNull(path))
			return;
		File file = null;
		if (StringUtils.isNotNull(fileName)) {
			file = new File(path + File.separator + fileName);
		} else {
			file = new File(path);
		}
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// Only direct children are deleted. A non-empty subdirectory stays, and then the
				// parent's own delete fails silently.
				File files[] = file.listFiles();
				int fileSum = files.length;
				if (fileSum > 0) {
					int i;
					for (i = 0; i < fileSum; i++) {
						files[i].delete();
					}
				}
				file.delete();
			}
		}
	}

	/**
	 * 文件重命名
	 * 
	 * @param path
	 *            文件路径
	 * @param fileName
	 *            源文件名
	 * @param desName
	 *            目标文件名
	 */
	public static void renameTo(String path, String fileName, String desPath,
			String desName) {
		// A missing source is ignored and the rename result is not checked. selectPicByMouthAngle
		// deletes the target before calling this.
		File file = new File(path + File.separator + fileName);
		File desFile = new File(desPath + File.separator + desName);
		if (file.exists()) {
			file.renameTo(desFile);
		}
	}

	public static void copyFile(String srcFile, String desFile) {
		try {
			ToolsUtilty.copyFile(srcFile, desFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 *            文件路径
	 * @return
	 */
	public static boolean isFileExist(String filePath) {
		boolean isExist = false;
		// Null gives false. Directories count as existing too.
		if (filePath == null) {
			return isExist;
		}
		File file = new File(filePath);
		if (file.exists()) {
			isExist = true;
		} else {
			isExist = false;
		}
		return isExist;
	}

	/* 将输入流写到指定目录下的文件 */
	public static File inputStream2File(String path, String fileName,
			InputStream is) {
		// Any existing file is truncated and overwritten. The caller owns the input stream and
		// closes it.
		OutputStream os = null;
		File myCaptureFile = null;
		try {
			int temp = -1;
			byte[] buffer = new byte[4096];
			createDir(path);
			myCaptureFile = FileUtils.createFile(path, fileName);
			os = new FileOutputStream(myCaptureFile);
			while ((temp = is.read(buffer)) != -1) {
				os.write(buffer, 0, temp);
			}
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myCaptureFile;
	}

	public static String getSdPath() {
		return sdPath;
	}

	public static void setSdPath(String sdPath) {
		FileUtils.sdPath = sdPath;
	}

	public static String getCachePath() {
		return cachePath;
	}

	public static void setCachePath(String activePath) {
		FileUtils.cachePath = activePath;
	}

	public static String getSpPath() {
		return cachesPath;
	}

	public static void setSpPath(String cachPath) {
		FileUtils.cachesPath = cachPath;
	}

	/**
	 * A constant 180, used both to fill and to compare slots in savePicByPriority.
	 */
	private static float getSavePicPriority() {
		return 180;
	}

	public static String getCopressPicPath() {
		return copressPicPath;
	}

	public static String getEncryptPicPath() {
		return encryptPicPath;
	}

	public static byte[] getBestPicData() {
		return bestPicData;
	}

	public static byte[] getEncryptBestPicData() {
		return encryptBestPicData;
	}

	public static String getPicPath() {
		return picPath;
	}

	public static String getPicPath2() {
		return picPath2;
	}

	public static void setPicPath(String picsPath) {
		// Starts a new capture session. Slot counting restarts at 0, so the slot arrays are
		// refilled from index 0.
		picPath = picsPath;
		indexx = 0;
		mSaveBitmapIndex = 0;
		mBitmap = null;
	}

	public static void setPicPath2(String picsPath) {
		picPath2 = picsPath;
	}

	public static int getmSaveBitmapIndex() {
		return mSaveBitmapIndex;
	}

	public static void setmSaveBitmapIndex(int mSaveBitmapIndex) {
		FileUtils.mSaveBitmapIndex = mSaveBitmapIndex;
	}

	public static String getSdkPath() {
		return sdkPath;
	}

	public static void setIndex(int index) {
		indexx = index;
	}

	@SuppressLint("NewApi")
	public static Camera OpenCameraFrontOrBacknew(int id_c) {
		Camera m_Camera = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == id_c) {

				try {
					m_Camera = Camera.open(i);
				} catch (Exception e) {
				}
				break;
			}
		}
		return m_Camera;
	}

	/**
	 * strSizesVals is a comma list of WxH entries. Each entry's width is compared with needWidth,
	 * and a closer width wins only on a strictly smaller difference. The difference must also be
	 * under 1000.
	 */
	public static void getSuitableWidthnew(String strSizesVals, int needWidth) {
		int modeWidth = 0;
		int modeHeight = 0;
		int modeDiff = 1000;

		Log.d(TAG112, "strSizesVals=" + strSizesVals);

		String[] tokens = strSizesVals.split(",");
		int i, tmpdiff;
		for (i = 0; i < tokens.length; i++) {
			String[] tokens2 = tokens[i].split("x");

			tmpdiff = Math.abs(Integer.parseInt(tokens2[0]) - needWidth);
			if (modeDiff > tmpdiff) {
				modeDiff = tmpdiff;
				modeWidth = Integer.parseInt(tokens2[0]);
				modeHeight = Integer.parseInt(tokens2[1]);
			}
		}
	}
	
	
	
	/**
	 * 为图片添加水印
	 * @param dstPath dst picture的路径,屏蔽null
	 * @param waterPicPath 水印的路径,可以为null,如果为null根据文字添加水印
	 * @param markStr 标题,可以为null
	 */
	public static void addWatermark(String dstPath,String waterPicPath,String markStr,int position[]){
		Bitmap src1 = null ;
		Bitmap water = null ;
		if(StringUtils.isNotNull(dstPath))
			src1 = FileUtils.getBitmapByPath(dstPath);
		if(StringUtils.isNotNull(waterPicPath))
			water = FileUtils.getBitmapByPath(waterPicPath);
		LogUtil.i(TAG, " +++++ 922 +++++ ");
		// Without a readable destination image nothing is drawn, and the file is not rewritten.
		if (src1 == null) {
			return;
		}

		int w = src1.getWidth();
		int h = src1.getHeight();
		int length = markStr != null ? markStr.length() : 0;
		Bitmap bitmap = Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src1, 0, 0, null);
		Paint paint = new Paint();
		//水印 
		if(water!=null){
			paint.setAlpha(50);
			// The +5 offsets place the alpha-50 watermark 5 px past the bottom-right corner, so
			// that strip is clipped.
			canvas.drawBitmap(water, w-water.getWidth()+5, h-water.getHeight()+5, paint);
		}
		
		//标题
		if(markStr!=null) {
			LogUtil.i(TAG, " +++++ 943 +++++ ");
			paint.setColor(Color.RED);
			paint.setTextSize(26);
			canvas.drawText(markStr, 10, 32, paint);
			canvas.drawText(markStr, 10, h-10, paint);
			// Right-side text width is estimated at 14 px per character. For a two-character mark
			// on a 480-wide image, x = 480 - 28 - 10 = 442.
			canvas.drawText(markStr, w-14*length-10, 32, paint);
			canvas.drawText(markStr, w-14*length-10, h-10, paint);
		}
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		src1.recycle();
		src1 = null ;
		LogUtil.i(TAG, " +++++ 965 +++++ ");
		// The composed image overwrites dstPath, the same file it was read from.
		bitmapToJpeg(bitmap,dstPath);
	}
	
	
	public static void bitmapToJpeg(Bitmap bm,String dstPath){
		if(bm==null||dstPath==null){
			return ;
		}
		FileOutputStream out = null ;
		File tmpFile = new File(dstPath);
		// The target is deleted first, then written as JPEG at quality 80. A recycled bitmap
		// leaves an empty file.
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		try {
			out = new FileOutputStream(tmpFile);
			if (!bm.isRecycled()
					&& bm.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				out.flush();
				out.close();
			} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		if(out!=null){
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out = null ; 
		}
	}
}

/*
 * Records debug data for a face liveness run, one frame at a time. saveTextInfo runs on the
 * caller's thread and appends a CSV-like row to an in-memory string. savePicInfoTH queues a frame
 * on a single worker thread, where savePicInfo writes it as a BMP or JPG file. finish appends the
 * collected text to the text file, queues one last save of the latest frame, and shuts the worker
 * down, so it must be the final call. preImage is shared between the saves and is written by the
 * worker thread.
 */
package com.dravelin.CTID.facelivedetection.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.matching.UvcInputAPI;
import com.dravelin.CTID.utilty.ComUtilityTMP;
import com.dravelin.CTID.utilty.ToolsUtilty;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveDebugInfo {
	private final String TAG = "SaveDebugInfo";
	private String saveFilePath = null; 
	/**
	 * Any flag other than "BMP" or "JPG" leaves this at 0, so BMP is the default.
	 */
	private int picSaveMode = 0; // 0-BMP, 1-jpg
	/**
	 * A single worker writes images one at a time in submission order, so preImage always follows
	 * frame order.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	private String txtFileContents = "";
	private String txtFileName = null;
	private byte[] preImage = null;
	/**
	 * Index of the last frame saved with full data; finish's trailing file uses it as its name
	 * prefix.
	 */
	private int savePicCount = 0;

	public SaveDebugInfo(String _FileSavePath,String _SaveTxtPath,String _picSaveFlag)
	{
		saveFilePath = _FileSavePath;
		Log.e(TAG, "zed saveFilePath "+saveFilePath);
		txtFileName = _SaveTxtPath; 
		if(_picSaveFlag.equals("BMP"))
		{
			picSaveMode = 0;
		}else if(_picSaveFlag.equals("JPG"))
		{
			picSaveMode = 1;
		}
	}

	public void finish()
	{
		// The text is only written here, so rows from saveTextInfo stay in memory until finish.
		strToFlashFile(txtFileName,txtFileContents);
		
		if (preImage != null) {
			Log.e(TAG, "enter preImage != null");
			// saves the last frame once more under the "_-99_-99" name
			SaveDataThread saveOnePicThread = new SaveDataThread(null, null, -1);
			executorService.submit(saveOnePicThread);
		}
		// Tasks already queued still run, but any later savePicInfoTH call throws
		// RejectedExecutionException.
		executorService.shutdown();
	}
	
	public void savePicInfoTH(byte[] image, int[] arrtXB, int index)
	{
		 // The task keeps references to the caller's arrays, not copies, and reads them later on
		 // the worker.
		 SaveDataThread saveOnePicThread = new SaveDataThread(image, arrtXB,
			        index);
			    executorService.submit(saveOnePicThread);

	}

	
	
	class SaveDataThread implements Runnable {
	    private byte[] imageData;
	    private int[] param;
	    private int index;

	    public SaveDataThread(byte[] imageData, int[] param, int index) {
	      super();
	      this.imageData = imageData;
	      this.param = param;
	      this.index = index;
	    }

	    @Override
	    public void run() {
	      savePicInfo(imageData, param, index);

	    }
	  }

	/**
	 * arrtXB layout as read here: [0] point count, [2] status, [3] yaw, [4] mouth angle, [5]
	 * eye-move hint, [6] face count. nDetecTHIDFaceRect needs at least one entry, and
	 * fpcpPointFDist needs two once index > 0.
	 */
	public void saveTextInfo(int[] arrtXB, int index, PointF[] fpcpPointFDist, FaceDetect.THIDFaceRect[] nDetecTHIDFaceRect)
	{
		  String strFileContents = null;
		  
			int nFaceTop = 0, nFaceBottom = 0, nFaceLeft = 0, nFaceRight = 0;
			int nPointNum = 0;
			int faceNum = 0;
			int nStatusSign = 0;
			int nYawAngle = 0;
			int nMouthAngle = 0;
			int neyeMoveHint = 0;
			
			nPointNum = arrtXB[0];
	        nStatusSign = arrtXB[2];
	        nYawAngle = arrtXB[3];
	        nMouthAngle = arrtXB[4];
	        neyeMoveHint = arrtXB[5];
	        faceNum = arrtXB[6];
	        
			nFaceTop = nDetecTHIDFaceRect[0].top;
			nFaceBottom = nDetecTHIDFaceRect[0].bottom;
			// Horizontal values are taken as 640 minus the value, e.g. left 100 becomes 540 and
			// right 300 becomes 340, so the stored left can exceed right.
			nFaceLeft = 640
					- nDetecTHIDFaceRect[0].left;
			nFaceRight = 640
					- nDetecTHIDFaceRect[0].right;

			// Index 0 writes a header and opens row 0 with its face box. Each later call first
			// closes the open row with this call's eye points and values, then opens a row for its
			// own index. The last row ends after its face box.
			if (index == 0) 
			{	//编号,人脸框(上下左右),眼球位置(左眼-右眼),左右看提示,人脸偏转角,嘴巴闭合角度,状态值,点数,人脸数目
				strFileContents = "\r\n" + "编号,人脸框(上下左右),眼球位置(左眼-右眼),左右看提示(0左看-1000右看),人脸偏转角,嘴巴闭合角度,状态值,点数,人脸数目" + "\r\n"
						+ Integer.toString(index) + "," + "(" + nFaceTop
						+ " " + nFaceBottom + " " + nFaceLeft + " "
						+ nFaceRight + ")," ;
			} else 
			{
				strFileContents = "   ("
						+ Float.toString(640
								- fpcpPointFDist[0].x)
						+ " "
						+ Float.toString(fpcpPointFDist[0].y + 0)
						+ "  "
						+ Float.toString(640
								- fpcpPointFDist[1].x)
						+ " "
						+ Float.toString(fpcpPointFDist[1].y + 0) + ")," + " "
						+ Integer.toString(neyeMoveHint) + "," + " " + Integer.toString(nYawAngle)
						+ "," + " " + Integer.toString(nMouthAngle) + "," + " "
						+ Integer.toString(nStatusSign) + "," + " "
						+ Integer.toString(nPointNum) + "," + " "
						+ Integer.toString(faceNum) + "\r\n"
						+ Integer.toString(index) + "," + "(" + nFaceTop
						+ " " + nFaceBottom + " " + nFaceLeft + " "
						+ nFaceRight + ")," ;
			}
			txtFileContents = txtFileContents + strFileContents;
        
	}

	
	private void savePicInfo(byte[] image, int[] arrtXB, int index) {
		String mSaveFilePath = null;
		int shakeHeadFlag = 0;
		int nPointNum = 0;
		int faceNum = 0;
		int nStatusSign = 0;
		int nYawAngle = 0;
		int nMouthAngle = 0;
		int neyeMoveHint = 0;
		// Frame 0 is only remembered and never written, which is why file numbers use index-1.
		if (index == 0) {
			preImage = image; 
			return;
		}
        
		if(image != null && arrtXB != null)
		{
			nPointNum = arrtXB[0];
	        nStatusSign = arrtXB[2];
	        
	        nYawAngle = arrtXB[3];
	        nMouthAngle = arrtXB[4];
	        neyeMoveHint = arrtXB[5];
	        faceNum =  arrtXB[6];
	        
	        if (neyeMoveHint == 0) 
	        {
				shakeHeadFlag = 0;
			} else if (neyeMoveHint == 1000)
			{
				shakeHeadFlag = 1;
			} else 
			{
				shakeHeadFlag = 2;
			}
	        // With prefix "p/", index 12 and status 3 this gives "p/0011_3". The prefix is
	        // concatenated as is, so it needs a trailing separator to name a directory.
	        mSaveFilePath = String.format("%s%04d_%d", saveFilePath,(index - 1),nStatusSign);
	        savePicCount = index;
		}else
		{
			if (image == null) {
				image = preImage;
			}
			// Reached when either array is null, as with finish's task. A null image falls back to
			// the previous frame, e.g. last saved index 57 gives "p/57_-99_-99".
			mSaveFilePath = saveFilePath + savePicCount + "_-99_-99";
			Log.e(TAG, "enter _0_0 "+savePicCount);
		}
		if(picSaveMode == 0)
		{
			// The first 480*640 bytes of the frame are passed on as gray data. A shorter array
			// throws BufferUnderflowException.
			ByteBuffer bbuffer = ByteBuffer.wrap(image);

			byte[] grayData = new byte[480 * 640];
			bbuffer.get(grayData, 0, grayData.length);

			long preTime = System.currentTimeMillis();
			ComUtilityTMP.saveRawToBmp(grayData, mSaveFilePath+".bmp", 480, 640);
			Log.e(TAG, "zedsaveRawToBmp " + mSaveFilePath+".bmp");
			Log.e(TAG, "saveRawToBmp--s spendTime: " + (System.currentTimeMillis() - preTime));
		}else
		{
			// 480*640 pixels at four bytes each for ARGB_8888, filled by UVCYuvtoRgb and then
			// copied into a bitmap 480 wide and 640 tall.
			byte[] _raw = new byte[640 * 480 * 4];
			UvcInputAPI.UVCYuvtoRgb(480, 640, image, _raw);
			Bitmap saveBitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
			ByteBuffer buffer = ByteBuffer.wrap(_raw);
			saveBitmap.copyPixelsFromBuffer(buffer);
			ToolsUtilty.saveBitMapToJPGEFile(saveBitmap,mSaveFilePath  + ".jpg");
		}
		// Updated after every write, so finish's trailing save repeats the latest frame.
		preImage = image;
	}
	
	public void strToFlashFile(String saveFile,String contents)
	{
		FileWriter fw = null;
		try 
		{
	      // Append mode creates the file if it is missing and otherwise adds to its end. An
	      // IOException is only printed, so a failed write loses the text silently.
	      fw = new FileWriter(saveFile,true);//如果追加方式用true
	      fw.write(contents);
	    } catch (IOException e) 
	    {
	      e.printStackTrace();
	    }finally
		{
	      try {
	        if(fw != null)
	          fw.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	}
	
}

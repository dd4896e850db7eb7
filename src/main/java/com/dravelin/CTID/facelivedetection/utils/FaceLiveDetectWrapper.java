/*
 * Wraps the native FaceLiveDetect liveness library behind one lazily created shared instance:
 * liveDetectInit sizes two frame buffers and sets up the native detector and channel 0, then
 * liveDetecting is called once per camera frame. Each frame call first joins the workers started
 * by the previous call and copies the status fields they wrote into the caller's RetValueFromAlgo.
 * It then copies the new frame into one of the two buffers and starts up to two FaceDetectThread
 * workers. One worker (procType 1) reads face rectangles from the current frame, the other
 * (procType 2) reads liveness status from the frame before it, so the reported status lags one
 * frame behind. The chosen movement type and the static sensor flag shape each request sent to the
 * native code.
 */
package com.dravelin.CTID.facelivedetection.utils;

import android.content.Context;
import android.graphics.PointF;
import android.os.Debug;
import android.util.Log;

import com.dravelin.CTID.FaceSDK.FaceLiveDetect;
import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facedetectv1small.LiveDetect;
import com.dravelin.CTID.utilty.SharedPreferencesCTID;

import java.nio.ByteBuffer;

public class FaceLiveDetectWrapper 
{
	private final String TAG ="FaceLiveDetectSDK";
	private final String TAG3 ="FaceLiveDetectSDK3";
	private final String TAG4 ="FaceLiveDetectSDK4";
	private final String TAG30 ="FaceLiveDetectSDK30";
	private final String TAG31 ="FaceLiveDetectSDK31";
	private final String TAG32 ="FaceLiveDetectSDK32";
	private final String TAG99 ="FaceLiveDetectSDK99";
	private final String TAG999 ="FaceLiveDetectSDK999";
	private final static String TAG100 ="FaceLiveDetectSDK100";
	private final static String TAG500 ="FaceLiveDetectSDK500";
	private final String TAG400 ="FaceLiveDetectSDK400";
	/**
	 * Static and set through setStartSensor; for movement types 1 and 2 it picks request mode 1
	 * when true and mode 3 when false.
	 */
	private static boolean mStartSensor=false;

	/**
	 * Frame size from the last liveDetectInit; the width is also used to mirror the returned face
	 * rectangles.
	 */
	private int prevLastWidth_ = 0;
	private int prevLastHeight_ = 0;
	/**
	 * Two frame buffers used in turn, so one worker can still read the previous frame while the
	 * next frame is copied into the other buffer.
	 */
	private byte[] grayBuff_1 = null;
	private byte[] grayBuff_2 = null;
	/**
	 * Bytes in one frame, width*height*3/2; for example 640x480 gives 460800.
	 */
	private int bufflen_ = 0;
	boolean isThreadWorking_ = false;
	/**
	 * Worker slots for the current frame; slot 1 stays empty after the first frame.
	 */
	private FaceDetectThread[] detectThread_ = new  FaceDetectThread[2];
	
	/**
	 * Counts frames passed to liveDetecting; its parity picks the buffer, and it is 0 only for the
	 * first frame.
	 */
	private int ndetectCount = 0;
	/**
	 * Number of slots waitThreadDone checks: 0 until the first frame, then 2.
	 */
	int nThreadNum = 0;

	Context per_context;
	static FaceLiveDetectWrapper mFaceLiveDetectWrapper = null;
	LiveDetect liveDetectSmall = new LiveDetect();
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static FaceLiveDetectWrapper getInstance()
	{
		if(mFaceLiveDetectWrapper == null)
		{
			mFaceLiveDetectWrapper = new FaceLiveDetectWrapper();
		}
		return mFaceLiveDetectWrapper;
	}
//检测算法参数
	public static class LiveDetectParamStruct
	{
		/**
		 * Width and height size the frame buffers and must match the frames later passed to
		 * liveDetecting.
		 */
		public int imageWidth = 640;
		public int imageHeight = 480;
		public int MaxEyeDis = 80;
		public int ProcessMaxFrames = 100;
	}
//算法返回值
	public static class RetValueFromAlgo
	{
		/**
		 * Filled by liveDetecting from the results of the workers started on the previous call.
		 */
		public boolean isLiveCheckPassed = false;
		public int statusSign = 0;
		public int statusSign3D = 0;
		public int statusSkinColor = 0;
		public int mmovementLiveState = 0;
		public int faceNum = 0;
		public LiveDetect.THIDMovementLiveState movementLiveState;
		
	}
    int nFaceNum = 0;
    LiveDetect.THIDFaceTrackData[] faceTrackData = new LiveDetect.THIDFaceTrackData[20];
    float[] fConfidence = new float[2];
    /**
     * Set as values()[methodIdx[0]]; its ordinal goes into every native request and selects the
     * shake/nod path and the 3D path.
     */
    LiveDetect.THIDMovementType movementType = LiveDetect.THIDMovementType.KeepStill;
    LiveDetect.THIDMovementLiveState[] HIDMovementliveState = new LiveDetect.THIDMovementLiveState[2];
	//初始化检测算法
	public int liveDetectInit(Context context, LiveDetectParamStruct paramData, int[] methodIdx)
    {
		per_context = context;
		// A new session starts unpassed, once the last session's workers are done.
		waitThreadDone();
		mIsLiveCheckPassed = false;
		nStatusSign = 0;
		prevLastWidth_ = paramData.imageWidth;
		prevLastHeight_ = paramData.imageHeight;
		// Each buffer gets 4 bytes beyond the frame so the tag byte written at index bufflen_
		// fits.
		bufflen_ = prevLastWidth_ * prevLastHeight_ *3/2;
		grayBuff_1 = new byte[bufflen_+4];
		grayBuff_2 = new byte[bufflen_+4];
		int nRet = 0;
		int channel = 0;
		int regAuth=1;


		// Every default is overwritten from paramData before the native init.
		int[] pReserve = {640, 480, 80, 100};
		pReserve[0] = paramData.imageWidth;
		pReserve[1] = paramData.imageHeight;
		pReserve[2] = paramData.MaxEyeDis;			// max eye
		pReserve[3] = paramData.ProcessMaxFrames;	// max frame

		// Each slot gets a new object, replacing any left from an earlier init.
		for(int i=0;i< faceTrackData.length;i++){
            faceTrackData[i] = new LiveDetect.THIDFaceTrackData();
        }

		// A nonzero native code is returned at once and channel setup is skipped.
		nRet = FaceLiveDetect.THIDInitLiveDetect(regAuth,80,pReserve);

		if(nRet != 0)
        {
            return nRet;
        }

        for(int i=0;i<0;i++)
        {
			liveDetectUninit();
			nRet = FaceLiveDetect.THIDInitLiveDetect(regAuth,80,pReserve);
            Log.e(TAG,"liveDetectInit Change"+i+" Width="+paramData.imageWidth +" Height="+paramData.imageHeight);
			Log.i(TAG,"NativeHeapSizeTotal:" + Debug.getNativeHeapSize()+"bytes");
			Log.i(TAG,"NativeAllocatedHeapSize:" + Debug.getNativeHeapAllocatedSize() +"bytes");
			Log.i(TAG,"NativeAllocatedFree:" + Debug.getNativeHeapFreeSize() +"bytes");
        }


		// Channel 0 is set up with the same width, height, eye distance and frame limit.
		nRet = FaceLiveDetect.THIDInitLiveDetectChannel(channel,pReserve);
		if(nRet != 0)
        {
            return nRet;
        }

		// Only the first entry picks the Java-side movement type, while the whole array goes to
		// native; an index outside the enum throws before THIDSetMethod runs.
		movementType = LiveDetect.THIDMovementType.values()[methodIdx[0]];

		nRet = FaceLiveDetect.THIDSetMethod(channel,methodIdx,methodIdx.length);

		return nRet;
	}
	/*动作选定功能*/
	public static final String[] methodInfos_CN = new String[]{
			"请凝视屏幕",
			"请摇头",
			"请点头",
			"请向左转",
			"请向右转",
			"3D检测",
			"空闲"
	};
	//设置动作检测
	public int liveDetectSetMethod(final int[] methodIdx) 
	{
		int nRet = 0;
		int channel = 0;
		Log.i(TAG32,"设置动作"+methodIdx[0]);
        // Changes only the Java-side movement type; unlike liveDetectResetMethod, the native
        // method list is not sent again.
        movementType = LiveDetect.THIDMovementType.values()[methodIdx[0]];
		return nRet;
	}
	public int liveDetectResetMethod(final int[] methodIdx) 
	{
		int nRet = 0;
		int channel = 0;
		// Sends the whole list to native channel 0 and then takes the first entry as the movement
		// type.
		nRet = FaceLiveDetect.THIDSetMethod(channel,methodIdx,methodIdx.length);
		
		movementType = LiveDetect.THIDMovementType.values()[methodIdx[0]];
		return nRet;
	}
	public int liveDetectUninit() 
	{
		int nRet = FaceLiveDetect.THIDUninitLiveDetect();
		return nRet;
	}

	public static final String[] noteInfos_CN = new String[]{
			"请靠近",
			"请远离",
			"检测通过",
			"检测未通过",
			"检测异常",
			"无人脸",
			"无眼睛",
			"请点头",
			"多人脸",
			"请摇头",
			"请凝视屏幕",
			"3D检测通过",
			"3D检测异常"
	};

	public String showStatusTextInfo(int statusID)
	{
			// statusID indexes the 13 entries, so it must be 0 to 12; any other value throws.
			return noteInfos_CN[statusID];
	}

	//开始数据检测
	public void liveDetecting(final byte[] data, RetValueFromAlgo lastRet, FaceDetect.THIDFaceRect[] faceDetcRect, PointF[] facePointDist)
	{
		// Stored in fields so the workers write rectangles into the caller's arrays; the rectangle
		// entries must be non-null objects.
		this.faceDetcRect = faceDetcRect;
		this.facePointDist = facePointDist;
		byte[][] grayBuff_tmp= {grayBuff_1,grayBuff_2};
		isThreadWorking_ = true;
        ByteBuffer bbuffer = ByteBuffer.wrap(data);
		// Joining first ensures the previous workers have finished writing the shared status
		// fields before they are read.
		waitThreadDone();

		// These come from the previous call's workers, so the first call reports the initial zero,
		// false and NoError values.
		lastRet.isLiveCheckPassed = mIsLiveCheckPassed;
		lastRet.statusSign = nStatusSign;
		lastRet.movementLiveState = LiveDetect.THIDMovementLiveState.values()[nStatusMoveMent];
		lastRet.faceNum = nRealfaceNum[0];
		lastRet.statusSign3D = szStatusSign3D.ordinal();
		lastRet.statusSkinColor = nStatusColor;
		lastRet.mmovementLiveState = nStatusMoveMent;
				
		// data must hold at least bufflen_ bytes, or ByteBuffer.get throws
		// BufferUnderflowException; the byte after the frame is tagged with the frame count modulo
		// 100.
		bbuffer.get(grayBuff_tmp[ndetectCount%2],0,bufflen_);
        grayBuff_tmp[ndetectCount%2][bufflen_] = (byte)(ndetectCount%100);
        nThreadNum = 2;
        // Thread i gets buffer (ndetectCount+i)%2 and procType i+1. With ndetectCount 3, thread 0
        // gets grayBuff_2, the frame just copied, with procType 1, and thread 1 gets grayBuff_1,
        // frame 2, with procType 2.
        for(int i=0;i<nThreadNum;i++)
        {
        	detectThread_[i] = new FaceDetectThread();
        	detectThread_[i].setBuffer(grayBuff_tmp[(ndetectCount+i)%2],(i+nThreadNum-1));
        	detectThread_[i].start();
        	// On the first frame there is no previous frame, so only the rectangle worker starts
        	// and no status is computed.
        	if(ndetectCount==0)
        	{
        		break;
        	}
        }
        ndetectCount++;
	}

	private void waitThreadDone()
    {
        // Only live threads are joined and cleared; if a join is interrupted, that slot stays set
        // and the loop moves on.
        for(int i=0;i<nThreadNum;i++)
        {
            if(detectThread_[i]!=null && detectThread_[i].isAlive())
            {
                try {
                    detectThread_[i].join();
                    detectThread_[i] = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
	class FaceDetectThread extends Thread
	{
		private int procType = 0;
		private byte[] mYuv420spBuff_ = null;
		/**
		 * In/out array for the native call. Before the call, [0] holds procType, [1] a request
		 * mode and [2] the movement ordinal; after it, each slot's meaning depends on procType.
		 */
		int[] LD_result = new int[34];
		private final String TAG38 ="FaceLiveDetectSDK38";

		public void setBuffer(byte[] graybuff_,int num)
		{
            mYuv420spBuff_ = graybuff_;
			procType = num;
		}
		
		int FaceCheckfromSDK(byte[] Data,int imageWidth,int imageHeight,int MaxFaceNum,int[] RealFaceNum,FaceDetect.THIDFaceRect[] faceRect,PointF[] facePointDists)
		{
			int nRet = 0;
			int[] mFaceRet=new int[4];
			LD_result[0] = procType;
			/*后端启动检测*/
			if(( movementType.ordinal() == 2 )||(movementType.ordinal() == 1 ))
			{
			    // Mode 3 is sent for movement ordinals 1 and 2, the shake and nod entries of
			    // methodInfos_CN, until setStartSensor(true) is called; every other case sends
			    // mode 1.
			    if( !mStartSensor) {
					LD_result[1] = 3;
					LogUtil.d(TAG100, "开始保存save=" + nStatusstart);
					LogUtil.d(TAG400, "开始保存save=" + nStatusstart);
				}else
				{
					LD_result[1] = 1;
					LogUtil.e(TAG100, "停止保存stop=" + nStatusstart);
				}
			}else {
				LD_result[1] = 1;
				LogUtil.e(TAG100, "停止保存stop=" + nStatusstart);
			}
			LD_result[2] = movementType.ordinal();
	           
			// The native call overwrites LD_result in place.
			nRet = FaceLiveDetect.THIDLiveDetectProcess(Data,LD_result);

			if( nRet != 0 )
			{
				Log.d(TAG,"JniLiveDetectProcess Error! nRet="+nRet);
			}
			else
			{
				FaceDetect.THIDFaceQualityScore cCurFaceQuality = new FaceDetect.THIDFaceQualityScore();
				
				if(procType == 0||1 == procType)
				{
					// copy the returned face rectangles into faceRect
					Log.d(TAG,"JniLiveDetectProcesssuccess===1  nRet="+nRet);
					// [2] holds the face count, and face i takes six slots starting at index
					// i*6+3.
					RealFaceNum[0] = LD_result[2];
					for( int i = 0; i < RealFaceNum[0]; i++)
					{
						if( faceRect!= null )
						{
							// x values are mirrored across the frame width with left and right
							// swapped: with width 640, [3]=100 and [5]=300 give left 340 and right
							// 540.
							faceRect[i].left = prevLastWidth_ - LD_result[i*6+5];
							faceRect[i].top =  LD_result[i*6+4];
							faceRect[i].right = prevLastWidth_- LD_result[i*6+3];
							faceRect[i].bottom = LD_result[i*6+6];
							Log.d(TAG30,"left ="+ faceRect[i].left + "top=" + faceRect[i].top
									+ "right=" + faceRect[i].right+"bottom =" + faceRect[i].bottom);
							mFaceRet[0] = faceRect[i].left;
							mFaceRet[1] = faceRect[i].top;
							mFaceRet[2] = faceRect[i].right;
							mFaceRet[3] = faceRect[i].bottom;
						}
					}
				}
				if(  (0 == procType) || (2 == procType) ) //cal result
				{   
					Log.d(TAG,"JniLiveDetectProcesssuccess===2  nRet="+nRet);
				    // [0] is the status sign, an index into noteInfos_CN; [1] is the skin colour
				    // state, [2] the movement state, and [3] an index into THIDMovementLiveState.
				    nStatusSign = LD_result[0];

					nStatusColor = LD_result[1];
					nStatusMoveMent = LD_result[2];
					Log.d(TAG38, "nStatusSign="+nStatusSign);
					szStatusSign3D = LiveDetect.THIDMovementLiveState.values()[LD_result[3]];
                    Log.i(TAG32,"LD_result[0]="+LD_result[0]);
					// Starts at -1, so the first movement type seen is logged and later only
					// changes are logged.
					if(eyeMoveHintNoe != movementType.ordinal())
					{
						eyeMoveHintNoe = movementType.ordinal();
						Log.i(TAG100,"movementType.ordinal()="+movementType.ordinal());
					}
					// For the 3D method, ordinal 5, a 3D state that is neither bad nor live
					// triggers one extra native pass in mode 6.
					if( (movementType.ordinal() == 5 )&&(szStatusSign3D != LiveDetect.THIDMovementLiveState.Bad3DStructure)&&(szStatusSign3D
							!= LiveDetect.THIDMovementLiveState.IsLive))
					{
						Log.d(TAG32,"3DDetect2 3D校验开始");
						nNeed3DPreperCntTime++;//总校验时间
						for(int nT = 0; nT < 1; nT++)//1 次后退出
						{
							LD_result[0] = procType;
							LD_result[1] = 6;
							LD_result[2] = movementType.ordinal();
	           
							nRet = FaceLiveDetect.THIDLiveDetectProcess(Data,LD_result);
							szStatusSign3D = LiveDetect.THIDMovementLiveState.values()[LD_result[3]];
							if( szStatusSign3D == LiveDetect.THIDMovementLiveState.Bad3DStructure )//异常
							{
                                Log.d(TAG32,"3DDetect2 3D校验异常222");
								// The 3D outcome is saved in preferences under szStatusSign3D: "1"
								// for a bad structure, "2" for live.
								SharedPreferencesCTID.setHeaderPath(per_context,"szStatusSign3D","1");
								break;
							}
							else if(szStatusSign3D == LiveDetect.THIDMovementLiveState.IsLive ){
								SharedPreferencesCTID.setHeaderPath(per_context,"szStatusSign3D","2");
								Log.d(TAG32,"3DDetect2 3D校验通过2222");
								break;
							}
							// With neither outcome the state is reset to NoError and the worker
							// sleeps 500 ms, which also delays the next liveDetecting call that
							// joins it.
							szStatusSign3D  = LiveDetect.THIDMovementLiveState.NoError;
							Log.d(TAG32,"3DDetect2 3DDetect 3D进行中");
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			return nRet;
		}
		@Override
		public void run() {
			int cols = prevLastWidth_;
			int rows = prevLastHeight_;
			int nRet = -1;
			
	        if(mYuv420spBuff_ != null)
	        {
	        	 nRet = FaceCheckfromSDK(mYuv420spBuff_, cols,  rows,  MAX_FACE, nRealfaceNum, faceDetcRect,facePointDist);
				// Scales the skin colour status by 1000, so 3 becomes 3000.
				eyeMoveHint = nStatusColor*1000;
				// Status 2 and 11 are the pass entries of noteInfos_CN. The flag stays true until
				// liveDetectInit starts the next session.
				if( (2 == nStatusSign) || (11 == nStatusSign) ) {
					mIsLiveCheckPassed = true;
				}


	        }
	        // liveDetecting sets this true before it starts the workers, and each worker clears it
	        // when it finishes.
	        isThreadWorking_ = false;
		}
	}
 	
 	
 	/**
 	 * A one-element array, so the worker can hand the face count back through a parameter.
 	 */
 	private int[] nRealfaceNum = new int[1];

	float lastGazeSign = -1.0f;
	int lastStatus = 0;
	int nFlashToGazeObject = 0;
	int nStatusColor = 0;
	int nStatusMoveMent = 0;
	int nStatusSign = 0;
	int nStatusSign3D = 0;
	 int nStatusSignTimes  =0 ;
	 int nStatusSignTimesNod=0;
	 boolean nStatusstart = false;
	 boolean nStatusstartOnly = false;
	 boolean nStatusstartOnlyNod = false;
	 boolean nDonzuostart = false;
	/**
	 * Latest 3D state from native; liveDetecting reports its ordinal as statusSign3D.
	 */
	private LiveDetect.THIDMovementLiveState  szStatusSign3D = LiveDetect.THIDMovementLiveState.NoError;

    /**
     * Sizes the default rectangle and point arrays, whose entries stay null until liveDetecting
     * replaces the arrays with the caller's.
     */
    private int MAX_FACE = 10;
    private PointF[] facePointDist = new PointF[MAX_FACE];
	private FaceDetect.THIDFaceRect[] faceDetcRect = new FaceDetect.THIDFaceRect[MAX_FACE];



	/**
	 * Static, so it changes the mode of every worker request made after the call.
	 */
	static public void setStartSensor(boolean d){
		Log.d(TAG100,"停止缓存"+ d);
		mStartSensor = d;
	}
	/**
	 * Set by a worker on a passing status and reset only by liveDetectInit.
	 */
	private boolean mIsLiveCheckPassed = false;
	private int eyeMoveHint      = 0;
	private int eyeMoveHintNoe = -1;
	private int nNeed3DPreperCnt    = 0;
	/**
	 * Counts the extra 3D passes made since this instance was created; nothing resets it.
	 */
	private int nNeed3DPreperCntTime  = 0;
}

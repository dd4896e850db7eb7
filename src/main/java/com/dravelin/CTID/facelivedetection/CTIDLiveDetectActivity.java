/*
 * Runs a camera-based face liveness check: each preview frame is mirrored and passed to a native
 * detector wrapper. A guide phase first waits for one face inside a fixed box, keeps the three
 * best-scored frames and plays a countdown and voice prompt. A detection phase then requires three
 * successive action passes. Boolean fields shared by the frame callback, the sensor listener, two
 * Timer countdowns and a guide Handler move the run between phases. On a pass, the best frame is
 * re-detected, cropped and scaled, and returned as byte arrays in the result; a failed check
 * returns check_pass false with a short reason code.
 */
package com.dravelin.CTID.facelivedetection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.CTID.facedetectv1small.EyeLocate;
import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facedetectv1small.LiveDetect;
import com.dravelin.CTID.facelivedetection.utils.FaceLiveDetectWrapper;
import com.dravelin.CTID.facelivedetection.utils.FileUtils;
import com.dravelin.CTID.facelivedetection.utils.LogUtil;
import com.dravelin.CTID.facelivedetection.utils.LogcatFileManager;
import com.dravelin.CTID.facelivedetection.utils.StringUtils;
import com.dravelin.CTID.facelivedetection.utils.TimeUtils;
import com.dravelin.CTID.matching.UvcInputAPI;
import com.dravelin.CTID.utilty.SensorManagerHelper;
import com.dravelin.CTID.utilty.SurfaceDraw;
import com.dravelin.CTID.utilty.ToolsUtilty;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the surface, preview and autofocus camera callbacks itself and is the
 * Handler.Callback for mHandler, so one instance owns the camera, the detector wrapper and all run
 * state.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint({ "HandlerLeak", "InlinedApi" })
public class CTIDLiveDetectActivity extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback,
		Handler.Callback {

	// Overlay drawn above the preview; it shows face boxes only when more than one face is seen in
	// the guide phase, and is hidden again when exactly one is found.
	private SurfaceDraw mSurfaceRect = null;
	/**
	 * 获取活体状态已经加密成功后最好的图片
	 */
	private int mSavePicBestIndex = 0;
	// Index of the second-highest guide score in mByteLastPass, picked when the guide voice ends;
	// setExtraForIntent hands that frame to FileUtils.savePicByBlur as the spare image.
	private int mSavePicBestIndexS = 0;

	/**
	 * 相机
	 */
	private Camera mCamera;
	/**
	 * 图片是否保存到sd卡
	 */
	private boolean mIsNeedSaveSD = false;
	/**
	 * 保存较好图片是否需要给其加水印
	 */
	private boolean mIsNeedAddWarteLog = true;
	/**
	 * 相机调正
	 */
	private boolean mIsNeedUpsideDown = false;
	/**
	 * 是否需要连续性检测
	 */
	private boolean mIsNeedContinuousCheck = false;
	/**
	 * 是否需要显示文本引导
	 */
	private boolean mIsNeedShowText = true;
	/**
	 * FileUtils 回调返回的图片
	 */
	private ArrayList<Bitmap> mBitmapList = null;
	/**
	 * 保存三张活体最好的照片
	 */
	private ArrayList<byte[]> mByteLastPass = null;

	/**
	 * 保存活体检测时候返回的综合分数
	 */
	private float[] mfloatScore = null;

	/**
	 * 人脸检测跟踪接口
	 */
	private FaceDetect faceDetectSDK = null;

	/**
	 * 是否需要镜像
	 */
	private boolean isNeedMirror;
	/**
	 * 缓存路径
	 */
	private String cachePath = null;

	/**
	 * 判断是前置摄像头还是后置摄像头
	 */
	private boolean mIsFornt = true;
	/**
	 * 判断竖屏幕摄像头还是横屏幕摄像头
	 */
	private boolean mIsUpDown = true;
	// 活体检测引导是否开始
	private boolean mIsGuaderStart = true;
	private LogcatFileManager log;

	/**
	 * 人脸特征点
	 */
	private PointF[] facePointDist = new PointF[10];
	// Passed with facePointDist to liveDetecting on every frame; onCreate fills both arrays with
	// empty objects so no slot is null.
	private FaceDetect.THIDFaceRect[] faceDetcRect = new FaceDetect.THIDFaceRect[10];
	// 活体检测
	private static FaceLiveDetectWrapper liveDetProc = null;

	/**
	 * 手机运动信号
	 */
	private float mSignAcceleration = 0;

	/**
	 * 几个人脸
	 */
	private int faceNum = 0;

	/**
	 * 3D动作检测
	 */
	private int nStatusSign3D = 7;

	/**
	 * 肤色状态
	 */
	private int mStatusSkinColor;

	/**
	 * 无人脸地次数
	 */
	private int nofaceNum = 0;
	/**
	 * 屏幕一次改变的时间
	 */
	private long lastUpdateTime;
	/**
	 * 是否开始记住时间
	 */
	private boolean isStartCheckContinuous = true;
	/**
	 * 广告页面
	 */
	private ImageView advertisement_iv;
	/**
	 * 多人脸次数
	 */
	private int mLotsFaceNum = 0;
	/**
	 * 3d 合并测试，记录次数
	 */
	private int mStartCheck3D = 0;

	/**
	 * 活检状态
	 */
	private int nStatusSign = 0;

	// Set to 2 by the 3D branch when the wrapper reports IsLive, so the success test treats that
	// frame like statusSign 2; cleared to 0 as soon as a success is counted.
	private int nStatusSignlook = 0;
	// True only until the first success; while true, a movement-2 pass in up-down mode must also
	// show a sensor swing of at least 2 from getLiminalValue.
	private boolean nStatusSignlookN = true;

	/**
	 * 活检成功次数
	 */
	private int nSuccessCnt = 0;

	// Index into positionstwo of the action being requested: 0 during the first action, then 1 and
	// 2 after each counted success.
	private int ntimes = 0;
	/**
	 * 是否需要设置下一个动作
	 */
	private boolean delecteNext = true;

	// While true, onPause ends the run through finishActivity; paths that already end the run set
	// it false first so onPause does not report the run a second time.
	private boolean mOnPause = true;

	/**
	 * 连续性检测开始于停止
	 */
	private boolean mIsContinuityCheck = true;

	/**
	 * 点头摇头比较动作的值
	 */
	private int mMovemen = -100;

	/**
	 * 是否开始判定活体检测通过与否
	 */
	private boolean isLiveDetectstart = true;
	/**
	 * 是否检测竖直状态
	 */
	private boolean isPhoneVerticalCheck = true;
	// Starts true, turned false at the first success and set true again by MyTimeCounttm once
	// fewer than 18 seconds remain; while false and that timer still reads more than 19, detection
	// frames are skipped.
	private boolean isLiveDetectslown = true;

	private Vibrator vibrator = null;
	private Random random = null;
	// The three actions of the detection phase, in order; onCreate randomises the first two while
	// the third stays the Movement3D ordinal. Example: up-down mode with Math.random() at 0.3
	// gives {2, 2, Movement3D}.
	private int positionstwo[] = { 2, 1,
			LiveDetect.THIDMovementType.Movement3D.ordinal() };

	// 保存图片的索引
	private int mSaveBitmapIndex = 0;

	/**
	 * 人脸抠图路径
	 */
	private String BESTPICFILEPATH = "";
	/**
	 * 人脸缩小图的路径。
	 */
	private String BESTPICFILEPATHSUO = "";
	/**
	 * 人脸缩小图带水印的缩放图路径。
	 */
	private String BESTPICFILEPATHSUOTAMP = "";

	/**
	 * 当前图片存储时间标记。
	 */
	private String mTimeNow = "";

	// Guide voice for a shake-first plan; its completion listener ends the guide phase and
	// requests movement 1.
	private MediaPlayer mediaPlayershakeFist;
	/**
	 * 点头
	 */
	private MediaPlayer mediaPlayernodFist;
	/**
	 * 摇头的语音
	 */
	private MediaPlayer mediaPlayershake;
	/**
	 * 点头的语音
	 */
	private MediaPlayer mediaPlayernod;

	// Second-action voice, played after the first success when positionstwo[1] is 2.
	private MediaPlayer mediaPlayernodJust;

	/**
	 * 抓拍成功语音
	 */
	private MediaPlayer mediaPlayerpass;
	/**
	 * 人脸进入屏幕。
	 *
	 */
	private MediaPlayer mediaPlayerFaceInSides;

	/**
	 * finishActivity 中是否直接结束页面
	 */
	private boolean mFinsh = true;

	/**
	 * 判断是否使用RSA加密
	 */
	private boolean mIsRSA = false;
	/**
	 * 人脸的裁剪图
	 */
	private Bitmap mTailorBitmap;
	/**
	 * 人脸的缩放图
	 */
	private Bitmap mZoomBitmap;

	/**
	 * 晃动手机用的
	 */
	private ArrayList<Double> sensorValues = new ArrayList<Double>();

	/**
	 * 处理器
	 */
	private Handler mHandler = null;

	// Setup order matters: the countdown views come first because the guide handler and voice
	// listeners use them, the camera check runs before the detector is created, and the surface
	// callback is registered last inside initView, so the surface callbacks find the wrapper and
	// views already set.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ToolsUtilty.getResIdByTypeAndName(this, "layout",
				"ctid_activity_livedetect"));

		initViewcountdown();

		// mHandler only runs Runnables posted from the two Timer threads, moving their UI work
		// onto the main thread; handleMessage leaves messages unhandled.
		mHandler = new Handler(this);

		mBitmapList = new ArrayList<Bitmap>();

		mByteLastPass = new ArrayList<byte[]>();

		// Three slots, one per kept guide frame in mByteLastPass at the same index.
		mfloatScore = new float[3];
		mSurfaceRect = (SurfaceDraw) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "surfaceView01"));
		if (mSurfaceRect != null) {
			// Keeps the face-box overlay drawn above the camera preview surface.
			mSurfaceRect.setZOrderOnTop(true);
		}
		// liveDetProc is static so the static initSdk can reach it; it has to be created here
		// before initLiveSdk runs.
		liveDetProc = new FaceLiveDetectWrapper();
		cachePath = getCacheDir().getPath();
		BESTPICFILEPATH = cachePath + "/bestPic.jpg";
		BESTPICFILEPATHSUO = cachePath + "/bestPicsuo.jpg";
		BESTPICFILEPATHSUOTAMP = cachePath + "/bestPicsuowater.jpg";
		random = new Random();
		for (int i = 0; i < 10; i++) {
			facePointDist[i] = new PointF();
		}

		for (int i = 0; i < 10; i++) {
			faceDetcRect[i] = new FaceDetect.THIDFaceRect();
		}

		sensorHelper = new SensorManagerHelper(this);
		// Both callbacks come from the sensor helper; onGraze repeats the vertical test done in
		// onPreviewFrame, so the hint also appears between frames.
		sensorHelper
				.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
					@Override
					public void onGraze(float mspee) {
						mSignAcceleration = mspee;
						Log.d("TAG6", "mspee=" + mspee);

						if (mSignAcceleration <= 9 && isPhoneVerticalCheck
								&& !mVerticalTv.isShown()) {
							mVerticalTv.setVisibility(View.VISIBLE);
							mVerticalTv.setText("请保持您的手机竖直");
						}
					}

					@Override
					public void onShake(double mspeed) {
						// Readings are kept only while movement 2 is requested and the continuity
						// check is still on, as a window of the last 30; getLiminalValue reads
						// this window.
						if (mMovemen == 2 && mIsContinuityCheck) {
							Log.d(TAG71, "mspee=" + mspeed);
							if (sensorValues.size() < 30) {
								sensorValues.add(mspeed);
							} else {
								sensorValues.remove(0);
								sensorValues.add(mspeed);
							}
						}
					}
				});

		// The caller's mSet bundle picks the mode: mIsUpDown "0" keeps up-down mode and "1" turns
		// it off; mIsFornt "0" uses the front camera, while "1" uses the rear one and turns on the
		// extra flip. A missing bundle or any other value keeps up-down mode and the front camera.
		Bundle bundle = getIntent().getBundleExtra("mSet");

		if (bundle != null && bundle.getString("mIsUpDown") != null
				&& bundle.getString("mIsUpDown").equalsIgnoreCase("0")) {
			mIsUpDown = true;
		} else if (bundle != null && bundle.getString("mIsUpDown") != null
				&& bundle.getString("mIsUpDown").equalsIgnoreCase("1")) {
			mIsUpDown = false;
		}


		if (bundle != null && bundle.getString("mIsFornt") != null
				&& bundle.getString("mIsFornt").equalsIgnoreCase("0")) {
			mIsFornt = true;
		} else if (bundle != null && bundle.getString("mIsFornt") != null
				&& bundle.getString("mIsFornt").equalsIgnoreCase("1")) {
			mIsFornt = false;
			mIsNeedUpsideDown = true;
		}

		if (log != null) {

			mTimeNow = TimeUtils.getDateFormat(3);
			File file = Environment.getExternalStorageDirectory();
			String path = file.getAbsolutePath();
			File mfile = new File(path + "/livedetect/log/" + mTimeNow + "/");
			if (!mfile.exists()) {
				mfile.mkdirs();
			}
			log.start(mfile.getAbsolutePath() + "/" + "log" + ".txt");

		}

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Clears files left in the cache directory, including the bestPic files that
		// getFaceCutImage writes.
		ToolsUtilty.deleteFilesByDirectory(getCacheDir());

		// 获取屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();
		// Screen width sizes the preview in initView and is passed to the overlay drawing.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		widthPixels = metric.widthPixels; // 屏幕宽度（像素）
		heightPixels = metric.heightPixels; // 屏幕高度（像素）

		// 先判断摄像机是否正常。
		if (!ToolsUtilty.checkCameraHardwarenew(this)) {

			// Without a usable camera the run ends through finishActivity before the detector or
			// views exist; with isLivePassed false the result carries the default reason 003.
			Toast.makeText(CTIDLiveDetectActivity.this, "相机无法打开",
					Toast.LENGTH_SHORT).show();
			finishActivity();
			return;
		}
		// inite creates the face detector and loads the voice players; when the detector fails it
		// calls finish and the players are not created.
		inite();
		FileUtils.init(this);

		initView();

		// 初始化引导动作
		if (mIsUpDown) {
			// Up-down mode always starts with action 2 and randomises only the second; otherwise
			// the first two actions are 1 then 2 when Math.random() exceeds 0.6, and 2 then 1
			// otherwise.
			if (Math.random() > 0.5) {
				positionstwo[1] = 1;
			} else {
				positionstwo[1] = 2;
			}
		} else {
			if (Math.random() > 0.6) {
				positionstwo[0] = 1;
				positionstwo[1] = 2;
			} else {
				positionstwo[0] = 2;
				positionstwo[1] = 1;
			}
		}

		Log.i(TAG32, "设置动作" + positionstwo[0] + positionstwo[1]
				+ positionstwo[2]);

		// The first action is configured at SDK init; later actions are sent through
		// liveDetectSetMethod as successes are counted.
		initLiveSdk(positionstwo[0]);

		// Sensor input to the wrapper stays off until the first success turns it on.
		FaceLiveDetectWrapper.setStartSensor(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// If no other path has ended the run, leaving the foreground stops both countdowns, stops
		// the guide steps through isPause and reports the run through finishActivity.
		if (mOnPause) {
			if (mMyTimeCounttm != null) {
				mMyTimeCounttm.cancel();
			}
			if (mMyTimeCount != null) {
				mMyTimeCount.cancel();
			}
			isPause = true;
			finishActivity();
		}
	}

	// Per-frame state machine. Before the guide passes, frames feed the continuity check and
	// qualityCheckForGuide; after it passes, each wrapper result counts toward three successive
	// action passes, and once they are done the final image handling and finishActivity run in the
	// same call.
	@Override
	public void onPreviewFrame(byte[] dataArrayIn, Camera camera) {

		// mSignAcceleration comes from onGraze; while the vertical check is on (until the fifth
		// in-box guide frame), a value of 9 or less drops the frame and keeps the hint visible.
		if (mSignAcceleration <= 9 && isPhoneVerticalCheck) {
			if (!mVerticalTv.isShown()) {
				mVerticalTv.setVisibility(View.VISIBLE);
				mVerticalTv.setText("请保持您的手机竖直");
			}
			return;
		}
		// isLiveDetectstart is false after three successes, after a failure exit and after the
		// timeout; surfaceChanged and the guide voice's end set it true again.
		if (isLiveDetectstart == false) {
			return;
		}
		// The frame is changed in place before anything reads it, so the detector, the kept guide
		// frames and the final crop all see the mirrored and, when mIsNeedUpsideDown is set,
		// flipped image.
		mirroAndFlip(dataArrayIn, 640, 480);

		if (mIsNeedUpsideDown) {
			UvcInputAPI.UVCYuvFlip(480, 640, dataArrayIn);
		}

		if (isGuidePassed) { // 引导完成 进入检测

			if (isLivePassed == false) {
				// Clears the light hint left over from the guide phase.
				mLightv.setText("");
				FaceLiveDetectWrapper.RetValueFromAlgo result = new FaceLiveDetectWrapper.RetValueFromAlgo();
				liveDetProc.liveDetecting(dataArrayIn, result, faceDetcRect,
						facePointDist);

				nStatusSign = result.statusSign;
				faceNum = result.faceNum;
				nStatusSign3D = result.statusSign3D;
				mStatusSkinColor = result.statusSkinColor;

				// Checks run in this order and each ends the frame: a 3D structure failure, or a
				// continuity break while that check is on, exits with 003; a bad skin colour only
				// skips the frame; more than 8 faceless frames since the last single-face frame
				// exit with 001, more than 8 multi-face frames with 002. Example: the ninth
				// faceless frame makes nofaceNum 9 and exits.
				if (LiveDetect.THIDMovementLiveState.Bad3DStructure.ordinal() == nStatusSign3D) {
					Log.d(TAG32, "3D攻击失败");
					FinshMySelf("003");
					return;
				} else if (LiveDetect.THIDMovementLiveState.BadContinuity == result.movementLiveState
						&& mIsContinuityCheck) {
					Log.d(TAG72, "连续性检测222失败");
					FinshMySelf("003");
					return;
				}else if (LiveDetect.THIDMovementLiveState.BadColor.ordinal() == mStatusSkinColor) {
					Log.d(TAG32, "肤色判断异常");
					return;
				} else if (faceNum == 0) {
					nofaceNum = nofaceNum + 1;

					if (nofaceNum > 8) { // 连续多次没有人脸
						FinshMySelf("001");
					}
					return;
				} else if (faceNum > 1) {
					mLotsFaceNum++;
					if (mLotsFaceNum > 8) {
						FinshMySelf("002");
					}
					return;
				} else {
					mLotsFaceNum = 0;
					nofaceNum = 0;
					// Throttle after the first success: isLiveDetectslown is false and the
					// restarted MyTimeCounttm reads 20 until its first one-second tick, so frames
					// are ignored for about a second and the first frame after that cancels the
					// timer. Before the first success this only cancels a timer that was never
					// started.
					if (!isLiveDetectslown && mMyTimeCounttm.unFinished > 19) {
						Log.d(TAG300, "11111");
						return;
					} else if (mMyTimeCounttm != null) {
						mMyTimeCounttm.cancel();
						Log.d(TAG300, "11111");
					}

					// 设置下一个动作
					if (ntimes >= 1) {
						if (delecteNext) {
							delecteNext = false;
							int[] methodIdx = { positionstwo[ntimes], 60, 80,
									100, 120, 3, 1 };
							mMovemen = positionstwo[ntimes];
							liveDetProc.liveDetectSetMethod(methodIdx);
							Log.d(TAG32, "设置动作" + positionstwo[ntimes]);
						}
					}
					// 3D结构检测
					if (mMovemen == 5) {
						if (mStartCheck3D < 5) {
							mStartCheck3D++;
							Log.d(TAG88, "liveDetectSetMethod2");
							if (nStatusSign3D == LiveDetect.THIDMovementLiveState.IsLive
									.ordinal()) {
								Log.d(TAG88, "通过");
								nStatusSignlook = 2;
							} else if (nStatusSign3D == LiveDetect.THIDMovementLiveState.NoError
									.ordinal() && mStartCheck3D == 4) {
								FinshMySelf("003");
								return;
							} else if (nStatusSign3D != LiveDetect.THIDMovementLiveState.Bad3DStructure
									.ordinal()) {
								Log.d(TAG88, "再来一次" + mStartCheck3D);
								return;
							}
						}
					}

					// 活体检测
					if ((2 == nStatusSign || nStatusSignlook == 2) && mMovemen != 0) {

						nStatusSignlook = 0;

						// In up-down mode the first action is movement 2 and must also be
						// confirmed by phone motion: a swing below 2 from getLiminalValue rejects
						// the pass and drops the frame. nStatusSignlookN turns false at the first
						// success, so later actions skip this test.
						if (mMovemen == 2 && nStatusSignlookN) {
							if (mIsUpDown) {
								Double abs = getLiminalValue();
								Double b = Math.abs(abs);
								Log.i(TAG2, "b=" + b);
								Log.i("info1", b + "---------------------------"
										+ sensorValues.size());
								if (b < 2) {
									nStatusSign = 7;
									Log.i(TAG67, "=20");
									Log.i("info1", "活检不通过");
									mMovemen = 2;
									Log.d(TAG71, "=20");
									return;
								} else {
									Log.d(TAG71, "=2");
									Log.i("info1", "通过");
									Log.i(TAG67, "活检通过");
								}

							}

						}
						// Three successes finish the check: the first two advance to
						// positionstwo[1] and positionstwo[2]; the third stops the main countdown
						// and detection and sets isLivePassed, which the block below handles in
						// this same call.
						nSuccessCnt++;

						if (nSuccessCnt >= 3) {
							// 活体检测成功
							mMyTimeCount.stopTimer();

							isLiveDetectstart = false;
							isLivePassed = true;

						} else { // 动作开始
							ntimes++;
							delecteNext = true;
							// First success only: the wrapper's sensor input turns on, the
							// continuity exit and shake sampling turn off, the phone vibrates, the
							// one-second throttle timer starts, the first action's panel slides
							// out and the second action's panel and voice start.
							if (nSuccessCnt == 1) {

								FaceLiveDetectWrapper.setStartSensor(true);
								mIsContinuityCheck = false;

								// Two 400 ms pulses, each after a 100 ms pause.
								long[] pattern = { 100, 400, 100, 400 }; // 停止
																			// 开启
																			// 停止
																			// 开启
								vibrator.vibrate(pattern, -1); // 不重复

								isLiveDetectslown = false;
								if (mMyTimeCounttm != null) {
									mMyTimeCounttm.cancel();
									mMyTimeCounttm = new MyTimeCounttm(1000 * 20, 1000);
									mMyTimeCounttm.start();
								}

								isLivePassed = false;
								// The panel taken out matches the one the guide handler showed for
								// the same mode and first action.
								if (positionstwo[0] == 1 && !mIsUpDown) {
									mShakeLinearLayout
											.startAnimation(mShankJustOutAnim);
								} else if (positionstwo[0] == 2 && !mIsUpDown) {
									mNodJustLinearLayout
											.startAnimation(mNodJustOutAnim);
								} else {
									llNod.startAnimation(mNodOutAnim);
								}
								if (positionstwo[1] == 1) {
									mShakeLinearLayout.setVisibility(View.VISIBLE);
									mShakeLinearLayout
											.startAnimation(mShowAnim);

									adShake.start();
									mediaPlayershake.start();

									txtMessage.setText("请缓慢摇头");
								} else if (positionstwo[1] == 2) {
									mNodJustLinearLayout
											.setVisibility(View.VISIBLE);
									mNodJustLinearLayout
											.startAnimation(mShowAnim);
									adNodjust.start();

									txtMessage.setText("请缓慢点头");
									mediaPlayernodJust.start();

								}
								nStatusSignlookN=false;

								// Idle stays requested while the throttle skips frames; the next
								// frame that passes it sends positionstwo[1] through the
								// delecteNext block.
								int[] methodIdx = { LiveDetect.THIDMovementType.Idle
										.ordinal() };
								mMovemen = LiveDetect.THIDMovementType.Idle.ordinal();
								Log.i("methodIdx=",
										LiveDetect.THIDMovementType.Idle.ordinal() + "");
								liveDetProc.liveDetectSetMethod(methodIdx);

							}
						}

					}
				}
			} // END(isLivePassed==false)

			// The best guide frame must exist at mSavePicBestIndex, or the run exits with 004. It
			// goes to FileUtils.savePicByBlur, whose callback adds to mBitmapList while
			// isLivePassed is true, and finishActivity decides the outcome from that list.
			if (isLivePassed) {
				if (mByteLastPass.size() < mSavePicBestIndex + 1
						|| mByteLastPass.get(mSavePicBestIndex) == null) {

					Log.d(TAG28, "图片获取失败");

					FinshMySelf("004");

					return;
				}

				FileUtils.savePicByBlur(mByteLastPass.get(mSavePicBestIndex),
						mFileCallback);

				mShakeLinearLayout.setVisibility(View.GONE);
				mNodJustLinearLayout.setVisibility(View.GONE);

				txtMessage.setText("照片采集成功");

				mSuccessPicLinearLayout.setVisibility(View.VISIBLE);
				mSuccessPicLinearLayout.startAnimation(mAlphaSuccessAnim);
				// 活体检测成功
				isLivePassed = true;
				mMyTimeCounttm.cancel();
				mMyTimeCount.stopTimer();
				// mOnPause false keeps onPause from reporting the run again once finish takes
				// effect.
				mOnPause = false;
				finishActivity();
			}
		} else {

			Log.d(TAG35, "else");
			// Guide branch: the wrapper still runs so its movementLiveState can drive the
			// continuity check, and frames are sampled for the best-three buffer while
			// mIsGuaderStart holds.
			if (mVerticalTv.isShown()) {
				mVerticalTv.setVisibility(View.GONE);
				Log.d(TAG38, "开始引导6666");
			}

			FaceLiveDetectWrapper.RetValueFromAlgo result = new FaceLiveDetectWrapper.RetValueFromAlgo();
			liveDetProc.liveDetecting(dataArrayIn, result, faceDetcRect,
					facePointDist);

			nStatusSign = result.statusSign;
			faceNum = result.faceNum;
			nStatusSign3D = result.statusSign3D;
			mStatusSkinColor = result.statusSkinColor;

			// The continuity check turns on at the fifth in-box guide frame. Until a frame without
			// a break arrives, breaks only clear the kept frames and reset the save index; that
			// frame starts a 600 ms window with the same treatment, and after it a break exits
			// with 003. Example: a break at 400 ms clears the buffer, one at 900 ms ends the run.
			if (mIsNeedContinuousCheck) {
				long currentUpdateTime = System.currentTimeMillis();
				long timeInterval = currentUpdateTime - lastUpdateTime;
				if ((timeInterval < 600 || isStartCheckContinuous)
						&& LiveDetect.THIDMovementLiveState.BadContinuity == result.movementLiveState) {
					Log.d(TAG35, "连续性失败0");
					if (mByteLastPass != null) {
						mByteLastPass.clear();
					}
					mSaveBitmapIndex = 0;
					return;
				}
				if (isStartCheckContinuous) {
					isStartCheckContinuous = false;
					Log.d(TAG35, "连续性失败0开始计时");
					lastUpdateTime = currentUpdateTime;
				}
				Log.d(TAG72, "连续性检测" + faceNum);
				if (LiveDetect.THIDMovementLiveState.BadContinuity == result.movementLiveState) {
					Log.d(TAG72, "连续性失败1");
					FinshMySelf("003");
					return;
				}
			}

			// mIsGuaderStart goes false at the guide handler's last step, a second after the
			// action voice starts; guide frames are then no longer sampled, and the voice's
			// completion switches to the detection branch.
			if (mIsGuaderStart) {
				if (mVerticalTv.isShown()) {
					mVerticalTv.setVisibility(View.GONE);
				}

				// Fixed box in the 480x640 frame; qualityCheckForGuide decides how a face must sit
				// against it.
				FaceDetect.THIDFaceRect guideTHIDFaceRect = new FaceDetect.THIDFaceRect();
				guideTHIDFaceRect.left = 210;
				guideTHIDFaceRect.top = 150;
				guideTHIDFaceRect.right = 300;
				guideTHIDFaceRect.bottom = 500;

				qualityCheckForGuide(guideTHIDFaceRect, dataArrayIn);
			}

		}

	}

	// Each surface change restarts the preview and re-enables frame processing; the camera was
	// opened in surfaceCreated, and startPreViewnew ends the run if it is missing.
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		setDefaultValue();

		isLiveDetectstart = true;

		try {
			startPreViewnew(this, this);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "相机无法打开",
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	// The wrapper is reset to Idle before the camera opens, so no action is requested until the
	// guide voice ends. A false return from openCameranew reports the run through finishActivity,
	// while an exception only finishes.
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		mSurfaceHolder.setKeepScreenOn(true);

		int[] methodIdx = { LiveDetect.THIDMovementType.Idle.ordinal() };
		mMovemen = LiveDetect.THIDMovementType.Idle.ordinal();
		liveDetProc.liveDetectSetMethod(methodIdx);

		try {
			if (!openCameranew(this, mSurfaceHolder)) {
				Toast.makeText(getApplicationContext(), "相机无法打开",
						Toast.LENGTH_SHORT).show();
				finishActivity();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "相机无法打开",
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	// Releases the camera when the surface goes away; stopCameranew returns at once if it is
	// already released.
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

		mSurfaceHolder.setKeepScreenOn(false);
		try {
			stopCameranew();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "相机无法打开",
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	// Autofocus results are ignored; the callback exists because startPreViewnew passes this
	// activity to autoFocus.
	@Override
	public void onAutoFocus(boolean focused, Camera camera) {
	}

	// ************************变量 *************************************

	boolean isShake = false;
	boolean isNod = false;

	/**
	 * sdk 是否加载
	 */
	private boolean loadall;

	/**
	 * 处理器
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves messages unhandled; mHandler is only used for post().
		return false;
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// The preview takes the full screen width with a 640:480 height, e.g. 1080 pixels wide
		// gives 1440 high, matching the portrait 480x640 frames.
		mSurfaceView = (SurfaceView) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "sfv_preview"));
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();

		lp.width = widthPixels;
		lp.height = lp.width * 640 / 480;

		if (lp.width > widthPixels) {
			lp.width = widthPixels;
		}
		mSurfaceView.setLayoutParams(lp);

		txtMessage = (TextView) findViewById(ToolsUtilty.getResIdByTypeAndName(
				this, "id", "txt_message"));

		mVerticalTv = (TextView) findViewById(ToolsUtilty.getResIdByTypeAndName(
				this, "id", "iiiumine_tv_s")); // 竖直提示的view

		mLightv = (TextView) findViewById(ToolsUtilty.getResIdByTypeAndName(
				this, "id", "iiiumine_tv")); // 光照提示的view

		mTenTv = (ImageView) findViewById(ToolsUtilty.getResIdByTypeAndName(
				this, "id", "dravelin_tv_fist")); // 倒计时的十位数
		mBitsTv = (ImageView) findViewById(ToolsUtilty.getResIdByTypeAndName(
				this, "id", "dravelin_tv_second")); // 倒计时的个位数

		imgShake = (ImageView) findViewById(ToolsUtilty.getResIdByTypeAndName(
				this, "id", "img_shake")); // 摇头动画view
		imgNod = (ImageView) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "img_nod")); // 点头动画view
		imgNodjust = (ImageView) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "img_right"));
		advertisement_iv = (ImageView) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "advertisement_iv"));

		mFaceMakePartyIv = (ImageView) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "facemake_fist")); // 中间人脸动画
		mFaceMakeoutlineIv = (ImageView) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "facemake_second"));

		mShakeLinearLayout = (LinearLayout) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "ll_shake"));

		llNod = (LinearLayout) findViewById(ToolsUtilty.getResIdByTypeAndName(
				this, "id", "ll_nod"));
		mSuccessPicLinearLayout = (LinearLayout) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "ll_left"));
		mNodJustLinearLayout = (LinearLayout) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "ll_right"));

		mShowAnim = AnimationUtils.loadAnimation(this, ToolsUtilty
				.getResIdByTypeAndName(this, "anim", "ctid_right_to_left_in"));

		mNodOutAnim = AnimationUtils.loadAnimation(this, ToolsUtilty
				.getResIdByTypeAndName(this, "anim", "ctid_right_to_left_out"));

		mNodJustOutAnim = AnimationUtils.loadAnimation(this, ToolsUtilty
				.getResIdByTypeAndName(this, "anim", "ctid_right_to_left_out"));

		mShankJustOutAnim = AnimationUtils.loadAnimation(this, ToolsUtilty
				.getResIdByTypeAndName(this, "anim", "ctid_right_to_left_out"));

		mAlphaSuccessAnim = AnimationUtils.loadAnimation(this, ToolsUtilty
				.getResIdByTypeAndName(this, "anim", "ctid_alpha"));

		// The frame animations come from the image views' backgrounds, so those backgrounds must
		// be AnimationDrawable resources or these casts throw.
		adShake = (AnimationDrawable) imgShake.getBackground();
		adNod = (AnimationDrawable) imgNod.getBackground();
		adNodjust = (AnimationDrawable) imgNodjust.getBackground();

		// Each out animation hides its panel and stops its frame animation when it ends;
		// onPreviewFrame starts them at the first success.
		mNodOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llNod.setVisibility(View.GONE);

				adNod.stop();
			}
		});

		mNodJustOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mNodJustLinearLayout.setVisibility(View.GONE);

				adNodjust.stop();
			}
		});

		mShankJustOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mShakeLinearLayout.setVisibility(View.GONE);

				adShake.stop();
			}
		});

		// Registering the callback last means surfaceCreated, which opens the camera, follows a
		// completed initView.
		if (mSurfaceView != null) {
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(this);
		}

	}

	// Central exit: isStop false halts the guide handler, the sensor helper stops, and
	// setExtraForIntent sets or starts the result. When setExtraForIntent has cleared mFinsh for a
	// pass, the activity stays open until the pass voice ends; any exception is reported as 004.
	private void finishActivity() {

		try {

			isStop = false;
			sensorHelper.stop();
			setExtraForIntent();

			if (log != null) {
				log.stop();
			}

			if (mFinsh) {
				if (mMyTimeCount != null) {
					mMyTimeCount.stopTimer();
				}

				if (mMyTimeCounttm != null) {
					mMyTimeCounttm.stopTimer();
				}

				finish();
			}
		} catch (Exception e) {

			FinshMySelfUnusua("004");
		}
	}

	/**
	 * 设置回调结果给页面。
	 */

	private void setExtraForIntent() throws IOException {

		// A passed run needs a face in the first or second callback bitmap and non-null bytes from
		// the crop and scaled images; then the pass voice plays and its listener sets the success
		// result. A null first bitmap, an exception (an empty list makes get(0) throw) or no face
		// in either bitmap reports 004; a failed run reports mBadReason.
		if (isLivePassed) {
			if (mBitmapList.size() > 0 && mBitmapList.get(0) == null) {

				isLivePassed = false;
			} else {

				try {

					// The second-best frame goes through the same blur-save path, so a second
					// callback bitmap can exist for the retry below.
					if (mByteLastPass.size() >= mSavePicBestIndexS + 1
							&& mByteLastPass.get(mSavePicBestIndexS) != null) {
						FileUtils.savePicByBlur(
								mByteLastPass.get(mSavePicBestIndexS),
								mFileCallback);
					}

					// detectAndDisplayResult also crops and scales into mTailorBitmap and
					// mZoomBitmap, which the bytes below come from; 2016001 means no face, so the
					// next bitmap is tried.
					int cod = detectAndDisplayResult(mBitmapList.get(0));

					if (cod == 2016001) {

						int cods = detectAndDisplayResult(mBitmapList.get(1));
						if (cods == 2016001) {

							FinshMySelfUnusua("004");

							return;

						}
					}
				} catch (Exception e) {
					FinshMySelfUnusua("004");
					return;
				}
			}
		}
		if (isLivePassed) {
			byte[] picbyte = ToolsUtilty.Bitmap2Bytes(mTailorBitmap);
			byte[] picbytesuo = ToolsUtilty.Bitmap3Bytes(mZoomBitmap);

			if (picbytesuo != null && picbyte != null) {

				if (mMyTimeCount != null) {
					mMyTimeCount.stopTimer();
				}

				if (mMyTimeCounttm != null) {
					mMyTimeCounttm.stopTimer();
				}
				mediaPlayerpass.start();
				// mFinsh false tells finishActivity not to call finish; the pass voice's
				// completion listener does it after setting the result.
				mFinsh = false;

				return;
			} else {
				FinshMySelfUnusua("004");

			}

		} else {

			FinshMySelfUnusua(mBadReason);
		}

	}

	/**
	 * 初始化声音引导
	 */
	private void initSoundRes() {
		// Creates every voice player from raw resources by name; the first-action guide players
		// reuse the second-action sounds but are separate instances with their own completion
		// listeners.
		mediaPlayernodJust = MediaPlayer.create(
				this.getApplicationContext(),

				ToolsUtilty.getResIdByTypeAndName(getApplicationContext(),
						"raw", "ctidslownod"));

		mediaPlayershake = MediaPlayer.create(this.getApplicationContext(),

		ToolsUtilty.getResIdByTypeAndName(getApplicationContext(), "raw",
				"ctidshake"));

		mediaPlayernod = MediaPlayer.create(

				this.getApplicationContext(),

				ToolsUtilty.getResIdByTypeAndName(getApplicationContext(),
						"raw", "ctidnod"));

		mediaPlayerpass = MediaPlayer.create(this.getApplicationContext(),

		ToolsUtilty.getResIdByTypeAndName(getApplicationContext(), "raw",
				"ctidgetpicsuccess"));

		mediaPlayershakeFist = MediaPlayer.create(
				this.getApplicationContext(),
				ToolsUtilty.getResIdByTypeAndName(getApplicationContext(),
						"raw", "ctidshake"));

		mediaPlayernodFist = MediaPlayer.create(
				this.getApplicationContext(),
				ToolsUtilty.getResIdByTypeAndName(getApplicationContext(),
						"raw", "ctidslownod"));

		// Success result: the crop bytes go under encryption and the scaled bytes under
		// pic_thumbnail, with check_pass true and reason 000; the players are released before
		// finish.
		mediaPlayerpass.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				byte[] picbyte = ToolsUtilty.Bitmap2Bytes(mTailorBitmap);
				byte[] picbytesuo = ToolsUtilty.Bitmap3Bytes(mZoomBitmap);

				bundle.putByteArray("encryption", picbyte);
				bundle.putByteArray("pic_thumbnail", picbytesuo);

				bundle.putBoolean("check_pass", true);
				bundle.putString("mBadReason", "000");

				intent.putExtra("result", bundle);
				setResult(RESULT_OK, intent);
				relseMediaPlayer();
				finish();
			}
		});

		// Ends the guide phase in up-down mode: scores pick the best and second-best frames,
		// movement 2 is requested, counters reset, the countdown views are released and
		// isGuidePassed switches onPreviewFrame to detection.
		mediaPlayernod.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				mLightv.setVisibility(View.GONE);
				// This loop picks the highest score, which becomes the final photo index.
				float maxPriority = mfloatScore[0];
				int maxIdx = 0;
				for (int i = 1; i < 3; i++) {
					if (maxPriority < mfloatScore[i]) {
						maxPriority = mfloatScore[i];
						maxIdx = i;
					}
				}
				mSavePicBestIndex = maxIdx;

				Log.d(TAG34, "综合分数最高=" + mfloatScore[mSavePicBestIndex]
						+ "mByteLastPass.size()=" + mByteLastPass.size());
				// Zeroing the best score lets the same search find the runner-up. Example: {0.4,
				// 0.9, 0.7} gives best 1, then {0.4, 0, 0.7} gives second 2; ties keep the lower
				// index, and all-zero scores pick 0 both times.
				mfloatScore[mSavePicBestIndex] = 0;

				float maxPrioritys = mfloatScore[0];
				int maxIdxs = 0;
				for (int i = 1; i < 3; i++) {
					if (maxPrioritys < mfloatScore[i]) {
						maxPrioritys = mfloatScore[i];
						maxIdxs = i;
					}
				}

				mSavePicBestIndexS = maxIdxs;

				int[] methodIdx = { 2 };
				mMovemen = 2;
				liveDetProc.liveDetectSetMethod(methodIdx);

				isLiveDetectstart = true;
				nSuccessCnt = 0;
				ntimes = 0;

				// Guide-phase continuity handling stops here; the detection branch uses
				// mIsContinuityCheck instead.
				mIsNeedContinuousCheck = false;

				// These views are used only by guide handler steps that run before the voice
				// starts, so they are dropped here.
				advertisement_iv.setBackgroundDrawable(null);
				advertisement_iv = null;

				img_count.setImageDrawable(null);
				img_count = null;

				img_count2.setImageDrawable(null);
				img_count2 = null;

				img_count1.setImageDrawable(null);
				img_count1 = null;

				mAnimHeadRelativeLayout = null;

				mCountdownRelativeLayout.setBackgroundDrawable(null);

				mCountdownRelativeLayout.setVisibility(View.GONE);

				mCountdownRelativeLayout = null;

				mRelativityCount = null;

				isGuidePassed = true;
				adNod.start();

			}
		});

		// Same hand-over as the up-down listener, used when the first action is 2 outside up-down
		// mode.
		mediaPlayernodFist.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				mLightv.setVisibility(View.GONE);
				float maxPriority = mfloatScore[0];
				int maxIdx = 0;
				for (int i = 1; i < 3; i++) {
					if (maxPriority < mfloatScore[i]) {
						maxPriority = mfloatScore[i];
						maxIdx = i;
					}
				}
				mSavePicBestIndex = maxIdx;

				Log.d(TAG34, "综合分数最高=" + mfloatScore[mSavePicBestIndex]
						+ "mByteLastPass.size()=" + mByteLastPass.size());
				mfloatScore[mSavePicBestIndex] = 0;

				float maxPrioritys = mfloatScore[0];
				int maxIdxs = 0;
				for (int i = 1; i < 3; i++) {
					if (maxPrioritys < mfloatScore[i]) {
						maxPrioritys = mfloatScore[i];
						maxIdxs = i;
					}
				}

				mSavePicBestIndexS = maxIdxs;

				int[] methodIdx = { 2 };
				mMovemen = 2;
				liveDetProc.liveDetectSetMethod(methodIdx);

				isLiveDetectstart = true;
				nSuccessCnt = 0;
				ntimes = 0;

				mIsNeedContinuousCheck = false;

				advertisement_iv.setBackgroundDrawable(null);
				advertisement_iv = null;

				img_count.setImageDrawable(null);
				img_count = null;

				img_count2.setImageDrawable(null);
				img_count2 = null;

				img_count1.setImageDrawable(null);
				img_count1 = null;

				mAnimHeadRelativeLayout = null;

				mCountdownRelativeLayout.setBackgroundDrawable(null);

				mCountdownRelativeLayout.setVisibility(View.GONE);

				mCountdownRelativeLayout = null;

				mRelativityCount = null;

				isGuidePassed = true;
				adNodjust.start();

			}
		});

		// Same hand-over for a shake-first plan, except movement 1 is requested and the shake
		// animation starts.
		mediaPlayershakeFist.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				mLightv.setVisibility(View.GONE);
				float maxPriority = mfloatScore[0];
				int maxIdx = 0;
				for (int i = 1; i < 3; i++) {
					if (maxPriority < mfloatScore[i]) {
						maxPriority = mfloatScore[i];
						maxIdx = i;
					}
				}
				mSavePicBestIndex = maxIdx;

				Log.d(TAG34, "综合分数最高=" + mfloatScore[mSavePicBestIndex]
						+ "mByteLastPass.size()=" + mByteLastPass.size());
				mfloatScore[mSavePicBestIndex] = 0;

				float maxPrioritys = mfloatScore[0];
				int maxIdxs = 0;
				for (int i = 1; i < 3; i++) {
					if (maxPrioritys < mfloatScore[i]) {
						maxPrioritys = mfloatScore[i];
						maxIdxs = i;
					}
				}

				mSavePicBestIndexS = maxIdxs;

				int[] methodIdx = { 1 };
				mMovemen = 1;
				liveDetProc.liveDetectSetMethod(methodIdx);

				isLiveDetectstart = true;
				nSuccessCnt = 0;
				ntimes = 0;

				mIsNeedContinuousCheck = false;

				advertisement_iv.setBackgroundDrawable(null);
				advertisement_iv = null;

				img_count.setImageDrawable(null);
				img_count = null;

				img_count2.setImageDrawable(null);
				img_count2 = null;

				img_count1.setImageDrawable(null);
				img_count1 = null;

				mAnimHeadRelativeLayout = null;

				mCountdownRelativeLayout.setBackgroundDrawable(null);

				mCountdownRelativeLayout.setVisibility(View.GONE);

				mCountdownRelativeLayout = null;

				mRelativityCount = null;

				isGuidePassed = true;
				adShake.start();

			}
		});
	}

	private void setDefaultValue() {
		// Mirroring is turned on and the FileUtils save index reset before each preview restart.
		isNeedMirror = true;
		FileUtils.setmSaveBitmapIndex(0);

		Log.e("test", "5");
		// A new face-in player is created each time the surface changes, after the previous one is
		// released. The guide step releases it before the first action voice.
		if (mediaPlayerFaceInSides != null) {
			mediaPlayerFaceInSides.release();
		}
		mediaPlayerFaceInSides = MediaPlayer.create(
				this.getApplicationContext(), ToolsUtilty
						.getResIdByTypeAndName(getApplicationContext(), "raw",
								"ctidfacein"));
		mediaPlayerFaceInSides.start();

	}

	/**
	 * 初始化SDK
	 */
	private void initLiveSdk(int type) {

		// A non-zero return is only logged; frames still go to the wrapper afterwards.
		int ret = initSdk(this, type);
		if (ret != 0) {
			Log.e(TAG, "活体检测SDK初始化失败");
		}

	}

	/**
	 * 手机传感器
	 */
	private SensorManagerHelper sensorHelper;

	/**
	 * 初始化参数
	 *
	 * @return 0-成功
	 */
	public static int initSdk(Context context, int type) {

		// Configures the wrapper for 480x640 frames, 60 frames and eye distance 80, plus the first
		// action; the tail {60, 80, 100, 120, 3, 1} is the same one onPreviewFrame sends for later
		// actions. liveDetProc must already exist, which onCreate ensures.
		FaceLiveDetectWrapper.LiveDetectParamStruct paramData = new FaceLiveDetectWrapper.LiveDetectParamStruct();
		paramData.imageWidth = 480;
		paramData.imageHeight = 640;
		paramData.ProcessMaxFrames = 60;
		paramData.MaxEyeDis = 80;

		int methodIdx[] = { type, 60, 80, 100, 120, 3, 1 };

		int nRet = liveDetProc.liveDetectInit(context, paramData, methodIdx);

		return nRet;
	}

	// Rebuilt by each detectAndDisplayResult call; index 0 holds the box that gets cropped.
	FaceDetect.THIDFaceRect[] FaceRect;

	EyeLocate.THIDEyePointF[] eyePointf;

	/**
	 * 检测人脸并裁剪
	 *
	 * @return 人脸个数，未检测到人脸时返回 2016001
	 */
	public int detectAndDisplayResult(Bitmap bitmap) {
		// Reads the bitmap at 4 bytes per pixel, so it expects a 32-bit ARGB bitmap; the gray copy
		// is what the detector scans.
		ByteBuffer tmpBuffer = ByteBuffer.allocate(bitmap.getWidth()
				* bitmap.getHeight() * 4);
		bitmap.copyPixelsToBuffer(tmpBuffer);
		byte[] rgbData = tmpBuffer.array();

		byte[] truncGrayFrame = new byte[bitmap.getWidth() * bitmap.getHeight()];

		faceDetectSDK.ARGBtoGray(rgbData, truncGrayFrame, bitmap.getWidth(),
				bitmap.getHeight());
		tmpBuffer = null;
		rgbData = null;

		// 检测区域为整幅图像
		Rect detectROI = new Rect();
		detectROI.left = 0;
		detectROI.top = 0;
		detectROI.right = bitmap.getWidth();
		detectROI.bottom = bitmap.getHeight();

		// 人脸尺寸范围
		int nMinFaceSize = 40;
		int nMaxFaceSize = bitmap.getWidth();
		int[] faceNum = new int[1];
		int MaxFaceNum = 20;// 最大人脸个数

		eyePointf = new EyeLocate.THIDEyePointF[1];

		// faceNum[0] is set to the array capacity before the call, and its value afterwards is
		// returned.
		faceNum[0] = MaxFaceNum;

		FaceRect = new FaceDetect.THIDFaceRect[MaxFaceNum];

		for (int i1 = 0; i1 < MaxFaceNum; i1++)
			FaceRect[i1] = new FaceDetect.THIDFaceRect();
		faceDetectSDK.THIDFaceDetectVer(1, truncGrayFrame, bitmap.getWidth(),
				bitmap.getHeight(), detectROI, nMinFaceSize, nMaxFaceSize,
				FaceRect, faceNum);

		int left = FaceRect[0].left;
		int top = FaceRect[0].top;
		int right = FaceRect[0].right;
		int bottom = FaceRect[0].bottom;
		Log.i(TAG30, "left=" + left + "right=" + right);
		// An all-zero first rectangle counts as no face; 2016001 is returned before cropping, and
		// the bitmap is not recycled on that path.
		if (left == 0 && top == 0 && right == 0 && bottom == 0) {
			return 2016001;
		}

		getFaceCutImage(bitmap, FaceRect[0]);

		// The input bitmap is recycled after the crop, so each callback bitmap can be detected
		// only once.
		bitmap.recycle();
		truncGrayFrame = null;
		System.gc();

		return faceNum[0];
	}

	void inite() {

		if (faceDetectSDK == null) { // 检测人脸初始化

			faceDetectSDK = new FaceDetect();

			int nRet = faceDetectSDK.THIDInitFaceDetect();

			if (nRet != 0) {
				Toast.makeText(getApplicationContext(), "初始化SDK失败" + nRet,
						Toast.LENGTH_SHORT).show();
				finish();

				return;
			}

			initSoundRes();

		}
	}

	int dr = 0;

	private ImageView img_count;
	private ImageView img_count1;
	private ImageView img_count2;
	private ImageView img_wait;
	private final String TAG30 = "FaceLiveDetectSDK30";
	private final String TAG31 = "FaceLiveDetectSDK31";
	private final String TAG39 = "FaceLiveDetectSDK39";

	/**
	 * 动画
	 */
	Animation mShowAnim;
	Animation mNodOutAnim;
	Animation mAlphaSuccessAnim;
	Animation mNodJustOutAnim;
	Animation mShankJustOutAnim;
	AnimationDrawable adShake;
	AnimationDrawable adNodjust;
	AnimationDrawable adNod;
	private Animation animation;
	private Animation animationScale;

	private RelativeLayout mAnimHeadRelativeLayout;

	private LinearLayout mCountdownRelativeLayout;
	private RelativeLayout mRelativityCount;

	/**
	 * 根据人脸框裁剪出人脸图片
	 *
	 * @param inputFile
	 * @param faceRect
	 */
	private Bitmap getFaceCutImage(Bitmap inputFile, FaceDetect.THIDFaceRect faceRect) {

		// The face box is widened to 1.7 times and heightened to 2.26 times, centred, shifted up
		// 10 pixels and kept inside 480x640. Example: box l=180 t=200 r=300 b=340 (120x140) gives
		// 204x316, cropped from left 138, top 102 to right 342, bottom 418.
		if (inputFile != null && faceRect != null) {

			dr++;
			int t = faceRect.top;
			int b = faceRect.bottom;

			int l = faceRect.left;
			int r = faceRect.right;

			LogUtil.i("info", "人脸特征框" + "t=" + t + "b=" + b + "l=" + l + "r="
					+ r);
			int nFaceWidth = r - l;
			int nFaceHeight = b - t;
			int enlargeWidth = (int) (nFaceWidth * 1.7);
			int enlargeHeight = (int) (nFaceHeight * 2.26);
			int enlargeTop = t - (enlargeHeight - nFaceHeight) / 2 - 10;
			int enlargeBottom = b + (enlargeHeight - nFaceHeight) / 2 - 10;
			int enlargeLeft = l - (enlargeWidth - nFaceWidth) / 2;
			int enlargeRight = r + (enlargeWidth - nFaceWidth) / 2;

			// Clamping moves the window instead of shrinking it; only a window larger than the
			// frame gets its near edge pinned at 0.
			if (enlargeTop < 0) {
				enlargeTop = 0;
				enlargeBottom = enlargeHeight;
			}

			if (enlargeBottom > 640) {
				enlargeBottom = 640;
				enlargeTop = enlargeBottom - enlargeHeight;
				if (enlargeTop < 0)
					enlargeTop = 0;
			}

			if (enlargeLeft < 0) {
				enlargeLeft = 0;
				enlargeRight = enlargeWidth;
			}

			if (enlargeRight > 480) {
				enlargeRight = 480;
				enlargeLeft = enlargeRight - enlargeWidth;
				if (enlargeLeft < 0)
					enlargeLeft = 0;
			}

			mTailorBitmap = Bitmap.createBitmap(inputFile, enlargeLeft,
					enlargeTop, enlargeRight - enlargeLeft, enlargeBottom
							- enlargeTop);

			// The crop goes through a JPEG file and back, so mTailorBitmap holds the decoded JPEG.
			// Its 240 resize is saved separately as BESTPICFILEPATHSUO.
			ToolsUtilty.saveBitMapToJPGEFile80(mTailorBitmap, BESTPICFILEPATH);

			mTailorBitmap = BitmapFactory
					.decodeFile(BESTPICFILEPATH);

			mZoomBitmap = ToolsUtilty.resizeImage(mTailorBitmap, 240);

			ToolsUtilty.saveBitMapToJPGEFile60(mZoomBitmap, BESTPICFILEPATHSUO);

			// With the watermark flag on, its default, a dated folder is made on external storage
			// and a watermarked copy of the scaled JPEG goes to BESTPICFILEPATHSUOTAMP;
			// mZoomBitmap below is decoded from BESTPICFILEPATHSUO.
			if (mIsNeedAddWarteLog) {

				String mTimeNow = TimeUtils.getDateFormat(3);
				File file = Environment.getExternalStorageDirectory();
				String path = file.getAbsolutePath();
				File mfile = new File(path + "/livedetect/savepic/" + mTimeNow
						+ "/");
				if (!mfile.exists()) {
					mfile.mkdirs();
				}

				int[] positions = new int[5];

				FileUtils.addWatermark(BESTPICFILEPATHSUO,
						BESTPICFILEPATHSUOTAMP, "CTID", positions);
			}

			mZoomBitmap = BitmapFactory
					.decodeFile(BESTPICFILEPATHSUO);

			if (mIsNeedSaveSD) {
				ToolsUtilty.saveBitmapToSD(mZoomBitmap);
			}

			return mZoomBitmap;
		} else {

			return null;
		}
	}

	/**
	 * 镜像翻转
	 *
	 * @param dataArray
	 * @param width
	 * @param height
	 */
	public void mirroAndFlip(byte[] dataArray, int width, int height) {
		// 1.是否需要鏡像
		if (this.isNeedMirror) {
			// isNeedMirror is set by setDefaultValue on each surface change.
			UvcInputAPI.UVCYuvSPMirror(width, height, dataArray, 90, 1);
		}

	}

	/**
	 * 获取版本信息
	 *
	 * @return 版本号
	 */
	public static String getVersion(Context ctx) {

		return ToolsUtilty.getApplicationVersion(ctx);

	}

	// *******************************************
	// 返回键

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getRepeatCount() == 0) {

			// A first back press cancels both countdowns, stops the guide steps and reports the
			// run through finishActivity from its current state; key repeats fall through to
			// default handling.
			if (mMyTimeCounttm != null) {
				mMyTimeCounttm.cancel();
			}
			if (mMyTimeCount != null) {
				mMyTimeCount.cancel();
			}

			mOnPause = false;
			isPause = true;
			finishActivity();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@SuppressLint("InlinedApi")
	public boolean openCameranew(Context context, SurfaceHolder holder) {
		boolean ret = false;
		// The front camera is used only when mIsFornt is set and the device model differs from the
		// one model name matched here; that model always gets the rear camera.
		if ((!Build.MODEL.equalsIgnoreCase("ATH-UL00")) && mIsFornt) {
			mCamera = FileUtils.OpenCameraFrontOrBacknew(Camera.CameraInfo.CAMERA_FACING_FRONT);
		} else {
			mCamera = FileUtils.OpenCameraFrontOrBacknew(Camera.CameraInfo.CAMERA_FACING_BACK);
		}

		if (mCamera != null) {
			try {
				// ret is set before setPreviewDisplay; an IOException releases the camera and
				// turns it back to false.
				ret = true;
				mCamera.setPreviewDisplay(holder);

				if ((!Build.MODEL.equalsIgnoreCase("ATH-UL00")) && mIsFornt) {

					setCameraDisplayOrientationnew(context,
							Camera.CameraInfo.CAMERA_FACING_FRONT, mCamera);
				} else {
					setCameraDisplayOrientationnew(context,
							Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);
				}

			} catch (IOException e) {
				e.printStackTrace();
				stopCameranew();
				ret = false;
			}
		}

		return ret;
	}

	@SuppressLint("NewApi")
	public boolean setCameraDisplayOrientationnew(Context mContext,
			int cameraId, android.hardware.Camera camera) {
		// Returns true only for 180-degree display rotation.
		boolean isNeedFlip = false;
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		int rotation = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getRotation();

		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			Log.d(TAG39, "degrees0==" + degrees);
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			Log.d(TAG39, "degrees1==" + degrees);
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			Log.d(TAG39, "degrees2==" + degrees);
			isNeedFlip = true;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			Log.d(TAG39, "degrees3==" + degrees);
			break;
		}

		int result = 0;
		int cameraForB = Camera.CameraInfo.CAMERA_FACING_BACK;
		if (!Build.MODEL.equalsIgnoreCase("ATH-UL00")) {
			cameraForB = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			cameraForB = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		// The mirror compensation applies to the front camera, except on that model, where it
		// applies to the rear camera. Example: front orientation 270 at rotation 0 gives
		// (360 - 270) % 360 = 90. Rear orientation 90 at rotation 0 gives 90.
		if (info.facing == cameraForB) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
		// On the matched model the orientation is forced to 90 whatever the computed result, while
		// the 270 test below still uses the computed value.
		if (Build.MODEL.equalsIgnoreCase("ATH-UL00")) {
			camera.setDisplayOrientation(90);
		}
		// A 270-degree result turns on the extra YUV flip in onPreviewFrame; this can only set the
		// flag, never clear it.
		if (result == 270) {
			mIsNeedUpsideDown = true;
		}
		return isNeedFlip;
	}

	public void startPreViewnew(Camera.PreviewCallback previewCallback,
			final Camera.AutoFocusCallback autoFocusCallback) {
		// The camera has to be open already from surfaceCreated, or the run ends. Parameters are
		// set before the callback and preview start, so the first frame already has the fixed
		// size.
		int width = 480;
		int height = 640;
		if (mCamera == null) {

			finishActivity();
			return;
		}

		setCameraParametersnew(width);
		Log.e("info", "setCameraParametersnew");
		mCamera.setPreviewCallback(previewCallback);
		mCamera.startPreview();
		Log.e("info", "mCamera.startPreview()");
		mCamera.autoFocus(autoFocusCallback);
	}

	public void stopCameranew() {
		if (mCamera == null)
			return;
		// Clearing the callback before stopping keeps onPreviewFrame from running against a
		// released camera; nulling mCamera makes later calls return at once.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	public void setCameraParametersnew(int needWidth) {

		if (mCamera == null)
			return;

		Camera.Parameters parametersOrignal = mCamera.getParameters();
		String preSizesVals = parametersOrignal.get("preview-size-values");
		if (StringUtils.isNotNull(preSizesVals)) {
			FileUtils.getSuitableWidthnew(preSizesVals, needWidth);
		}

		// Preview and picture size are fixed at 640x480 whatever the supported-size lists contain;
		// the frame routines here assume 640x480 data.
		parametersOrignal.setPreviewSize(640, 480);
		String picSizesVals = parametersOrignal.get("picture-size-values");
		if (StringUtils.isNotNull(picSizesVals)) {
			FileUtils.getSuitableWidthnew(picSizesVals, needWidth);
		}
		parametersOrignal.setPictureSize(640, 480);
		mCamera.setParameters(parametersOrignal);

	}

	@Override
	protected void onDestroy() {
		// Releases bitmaps, kept frames, vibration and cache files; the voice players are released
		// on the result paths instead.
		super.onDestroy();
		isStop = false;
		if (mZoomBitmap != null) {
			mZoomBitmap.recycle();
		}
		if (mTailorBitmap != null) {
			mTailorBitmap.recycle();
		}
		for (int i = 0; i < mBitmapList.size(); i++) {
			Bitmap mBitmap = mBitmapList.get(i);
			if (mBitmap != null) {
				mBitmap.recycle();
			}
		}
		if (mByteLastPass != null) {
			mByteLastPass.clear();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		ToolsUtilty.deleteFilesByDirectory(getCacheDir());
	}

	/**
	 * 释放所有语音
	 */
	private void relseMediaPlayer() {
		if (mediaPlayershake != null) {
			mediaPlayershake.release();
		}
		if (mediaPlayerpass != null) {
			mediaPlayerpass.release();
		}
		if (mediaPlayerFaceInSides != null) {
			mediaPlayerFaceInSides.release();
		}
		if (mediaPlayernodJust != null) {
			mediaPlayernodJust.release();
		}
		if (mediaPlayernod != null) {
			mediaPlayernod.release();
		}
		if (mediaPlayernodFist != null) {
			mediaPlayernodFist.release();
		}
		if (mediaPlayershakeFist != null) {
			mediaPlayershakeFist.release();
		}
	}

	// Collects blurred-save results only after the check has passed, keeping the five most recent;
	// setExtraForIntent reads indices 0 and 1.
	FileUtils.FileCallback mFileCallback = new FileUtils.FileCallback() {

		@Override
		public void onResult(Bitmap bitmap) {
			if (isLivePassed) {
				if (mBitmapList.size() < 5) {
					mBitmapList.add(bitmap);
				} else {
					mBitmapList.remove(0);
					mBitmapList.add(bitmap);
				}
			}
		}
	};
	// Twenty-second overall countdown started at the fifth in-box guide frame; it drives the
	// on-screen digits and at zero ends the run with reason 008.
	private MyTimeCount mMyTimeCount = new MyTimeCount(20000, 1000);
	// Twenty-second timer used only as the short throttle after the first success, where it is
	// replaced by a new instance.
	MyTimeCounttm mMyTimeCounttm = new MyTimeCounttm(20000, 1000);

	// Wraps a java.util.Timer; a cancelled Timer cannot be scheduled again, so startTimer stops
	// first and builds a fresh Timer and TimerTask. unFinished is set only in the constructor, so
	// a restart continues from the remaining seconds.
	class MyTimeCount {

		/**
		 * 倒计时总时间
		 */
		private int timeSize = 10 * 1000;

		/**
		 * 执行时间
		 */
		private int time = 1000;
		/**
		 * 剩余秒数
		 */
		public int unFinished = 0;

		private Timer mTimer = null;
		/**
		 * 执行计时任务
		 */
		private TimerTask mTimerTask = null;

		public MyTimeCount(int timeSize, int time) {
			this.timeSize = timeSize;
			this.time = time;
			this.unFinished = timeSize / 1000;
		}

		/**
		 * 开始计时器
		 */
		public void startTimer() {

			stopTimer();

			if (mTimer == null) {
				mTimer = new Timer();
			}

			if (mTimerTask == null) {

				mTimerTask = new TimerTask() {
					@Override
					public void run() {

						// Runs on the Timer thread; the count drops by time/1000 seconds per tick
						// and the UI work is posted to mHandler on the main thread. Once
						// unFinished reaches 0 later ticks do nothing.
						if (unFinished > 0) {

							unFinished -= time / 1000;

							LogUtil.i("info", "倒计时---" + unFinished);
							mHandler.post(new Runnable() {

								@Override
								public void run() {

									mCountDownShow(unFinished);
									if (unFinished == 0) {
										isLiveDetectstart = false;
										mOnPause = false;

										mBadReason = "008";
										finishActivity();

									}
								}
							});

						}
					}
				};
			}

			if (mTimer != null && mTimerTask != null) {
				Log.i(TAG69, "time=" + time);
				// First tick after one period, then every period; with 1000 ms the digits go 19,
				// 18 and so on, reaching 0 after 20 seconds.
				mTimer.schedule(mTimerTask, time, time);
			}

		}

		/**
		 * 停止计时器
		 */
		public void stopTimer() {

			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}

			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		}

		public void cancel() {
			stopTimer();
		}

		public void start() {
			startTimer();
		}
	}

	// Same Timer pattern as MyTimeCount, but a tick only re-enables detection frames once fewer
	// than 18 seconds remain, and at zero the timer stops itself.
	class MyTimeCounttm {

		/**
		 * 倒计时总时间
		 */
		private int timeSize = 10 * 1000;

		/**
		 * 执行时间
		 */
		private int time = 1000;
		/**
		 * 剩余秒数
		 */
		public int unFinished = 0;

		private Timer mTimertm = null;
		/**
		 * 执行计时任务
		 */
		private TimerTask mTimerTasktm = null;

		public MyTimeCounttm(int timeSize, int time) {
			this.timeSize = timeSize;
			this.time = time;
			this.unFinished = timeSize / 1000;
		}

		/**
		 * 开始计时器
		 */
		public void startTimer() {

			stopTimer();

			if (mTimertm == null) {
				mTimertm = new Timer();
			}

			if (mTimerTasktm == null) {

				mTimerTasktm = new TimerTask() {
					@Override
					public void run() {

						if (unFinished > 0) {

							unFinished -= time / 1000;

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// Example: ticks take unFinished to 19, 18, then 17, at which
									// point isLiveDetectslown turns true.
									if (unFinished < 18) {
										isLiveDetectslown = true;
									}
								}
							});

						} else {

							unFinished = 0;
							stopTimer();
						}

					}
				};
			}

			if (mTimertm != null && mTimerTasktm != null) {
				mTimertm.schedule(mTimerTasktm, time, time);
			}

		}

		/**
		 * 停止计时器
		 */
		public void stopTimer() {

			if (mTimertm != null) {
				mTimertm.cancel();
				mTimertm = null;
			}

			if (mTimerTasktm != null) {
				mTimerTasktm.cancel();
				mTimerTasktm = null;
			}
		}

		public void cancel() {
			stopTimer();
		}

		public void start() {
			startTimer();
		}
	}

	private boolean isLightPass = true;
	// Set after the third success; it also gates mFileCallback and decides pass or fail in
	// setExtraForIntent.
	private boolean isLivePassed;
	// Switches onPreviewFrame from the guide branch to detection; set by the guide voice's
	// completion listener.
	private boolean isGuidePassed;
	// Set false by finishActivity and onDestroy; the guide handler drops messages from then on.
	private boolean isStop = true;
	// Reason sent for a failed run; 003 unless FinshMySelf or the timeout stored another code.
	private String mBadReason = "003";
	private int type;
	// Set by onPause and the back key; no guide step runs after it.
	private boolean isPause;
	// Count of guide frames with the face inside the box; the fifth starts the countdown and the
	// guide sequence.
	private int mtype;
	private int mCountNumber;

	/**
	 * 屏幕宽度
	 */
	private int widthPixels;
	/**
	 * 屏幕高度
	 */
	private int heightPixels;

	/**
	 * 倒计时 十位数的值
	 */
	private ImageView mTenTv;
	/**
	 * 倒计时 个位数的值
	 */
	private ImageView mBitsTv;

	/**
	 * 摇头
	 */
	private ImageView imgShake;

	/**
	 * 点头
	 */
	private ImageView imgNod;
	/**
	 * 点头
	 */
	private ImageView imgNodjust;
	/**
	 * 中间人脸图标背景
	 */
	private ImageView mFaceMakePartyIv;
	/**
	 * 中间人脸遮罩
	 */
	private ImageView mFaceMakeoutlineIv;
	private static final String TAG32 = "FaceLiveDetectSDK32";
	/**
	 * 预览视图
	 */
	private SurfaceView mSurfaceView;
	/**
	 * 回显的srfaceholder
	 */
	private SurfaceHolder mSurfaceHolder;
	/**
	 * 光亮提示
	 */
	private TextView mLightv;
	/**
	 * 提示竖直放置view
	 */
	private TextView mVerticalTv;
	/**
	 * 底部引导
	 */
	private TextView txtMessage;
	/**
	 * 光照太暗的次数
	 */
	private int mLightDarkTime = 0;
	/**
	 * 摇头动作时显示的上级linearlayout
	 */
	private LinearLayout mShakeLinearLayout;
	/**
	 * 图片处理成功的linearlayout
	 */
	private LinearLayout mSuccessPicLinearLayout;
	/**
	 * 点头
	 */
	private LinearLayout mNodJustLinearLayout;
	/**
	 * 点头
	 */
	private LinearLayout llNod;

	private final String TAG38 = "FaceLiveDetectSDK38";
	private final String TAG = "FaceLiveDetectSDK";
	private final String TAG33 = "FaceLiveDetectSDK33";
	private final String TAG35 = "FaceLiveDetectSDK35";
	private final String TAG34 = "FaceLiveDetectSDK34";
	private final String TAG23 = "FaceLiveDetectSDK23";
	private final String TAG2 = "FaceLiveDetectSDK2";
	private final String TAG69 = "FaceLiveDetectSDK69";

	private final String TAG70 = "FaceLiveDetectSDK70";
	private final String TAG71 = "FaceLiveDetectSDK71";
	private final String TAG72 = "FaceLiveDetectSDK72";

	private final String TAG200 = "FaceLiveDetectSDK200";

	private final String TAG300 = "FaceLiveDetectSDK300";
	private final String TAG28 = "FaceLiveDetectSDK28";
	private final String TAG88 = "FaceLiveDetectSDK88";
	private static final String TAG67 = "FaceLiveDetectSDK67";

	private static final String TAG998 = "FaceLiveDetectSDK998";

	// Guide sequence on the main thread, started by one message: steps 0 to 2 show the three
	// countdown images 420 ms apart, step 3 shows the first action's panel, starts its voice and
	// schedules step 4 a second later, and step 4 ends guide-frame sampling.
	@SuppressLint("HandlerLeak")
	private Handler mHandlerGuide = new Handler() {

		public void handleMessage(Message msg) {

			// After finishActivity or onDestroy, pending steps are dropped.
			if (isStop == false) {
				return;
			}

			switch (msg.what) {
			case 1:
				if (mCountNumber == 0) {
					if (isPause == true) {
						return;
					}
					Log.d(TAG70, "通过1");
					mCountdownRelativeLayout.setVisibility(View.VISIBLE);
					mRelativityCount.setVisibility(View.VISIBLE);

					mHandlerGuide.sendEmptyMessageDelayed(1, 420);

					img_count.setVisibility(View.VISIBLE);

					img_count1.setVisibility(View.GONE);
					img_count2.setVisibility(View.GONE);

					Log.d(TAG23, "mCount2 ==" + 0);

					mCountNumber++;
				} else if (mCountNumber == 1) {
					if (isPause == true) {
						return;
					}
					Log.d(TAG70, "通过2");
					mHandlerGuide.sendEmptyMessageDelayed(1, 420);

					img_count.setVisibility(View.GONE);

					img_count2.setVisibility(View.VISIBLE);
					img_count1.setVisibility(View.GONE);

					Log.d(TAG23, "mCount2 ==" + 1);

					mCountNumber++;
				} else if (mCountNumber == 2) {
					if (isPause == true) {
						return;
					}
					Log.d(TAG70, "通过3");
					mHandlerGuide.sendEmptyMessageDelayed(1, 420);

					img_count.setVisibility(View.GONE);

					img_count2.setVisibility(View.GONE);
					img_count1.setVisibility(View.VISIBLE);

					mCountNumber++;

				} else if (mCountNumber == 3) {
					if (isPause == true) {
						return;
					}
					// Step 3 follows the mode and first action, the same choice the out animations
					// in onPreviewFrame use; the face-in voice is released first so it cannot
					// overlap the action voice.
					if (mIsUpDown) {
						mAnimHeadRelativeLayout.setVisibility(View.VISIBLE);
						mCountdownRelativeLayout.setVisibility(View.GONE);
						mRelativityCount.setVisibility(View.GONE);

						llNod.setVisibility(View.VISIBLE);
						mFaceMakeoutlineIv.setVisibility(View.INVISIBLE);
						mFaceMakePartyIv.setVisibility(View.VISIBLE);
						mFaceMakePartyIv.startAnimation(animationScale);
						txtMessage.setText("请上下小幅晃动手机");
						if (mediaPlayerFaceInSides != null) {
							mediaPlayerFaceInSides.release();
							mediaPlayerFaceInSides = null;
						}
						mediaPlayernod.start();
						Log.d(TAG33, "33");
						Log.d(TAG23, "mCount2 == 3");
					} else if ((!mIsUpDown) && positionstwo[0] == 2) {

						mAnimHeadRelativeLayout.setVisibility(View.VISIBLE);
						mCountdownRelativeLayout.setVisibility(View.GONE);
						mRelativityCount.setVisibility(View.GONE);

						mNodJustLinearLayout.setVisibility(View.VISIBLE);
						mFaceMakeoutlineIv.setVisibility(View.INVISIBLE);
						mFaceMakePartyIv.setVisibility(View.VISIBLE);
						mFaceMakePartyIv.startAnimation(animationScale);
						txtMessage.setText("请缓慢点头");
						if (mediaPlayerFaceInSides != null) {
							mediaPlayerFaceInSides.release();
							mediaPlayerFaceInSides = null;
						}
						mediaPlayernodFist.start();
						Log.d(TAG33, "33");
						Log.d(TAG23, "mCount2 == 3");
					} else if ((!mIsUpDown) && positionstwo[0] == 1) {

						mAnimHeadRelativeLayout.setVisibility(View.VISIBLE);
						mCountdownRelativeLayout.setVisibility(View.GONE);
						mRelativityCount.setVisibility(View.GONE);

						mShakeLinearLayout.setVisibility(View.VISIBLE);
						mFaceMakeoutlineIv.setVisibility(View.INVISIBLE);
						mFaceMakePartyIv.setVisibility(View.VISIBLE);
						mFaceMakePartyIv.startAnimation(animationScale);
						txtMessage.setText("请缓慢摇头");

						if (mediaPlayerFaceInSides != null) {
							mediaPlayerFaceInSides.release();
							mediaPlayerFaceInSides = null;
						}
						mediaPlayershakeFist.start();
						Log.d(TAG33, "摇头 ===================");
						Log.d(TAG23, "mCount2 == 3");
					}
					mHandlerGuide.sendEmptyMessageDelayed(1, 1000);

					mCountNumber++;
				} else if (mCountNumber == 4) {
					if (isPause == true) {
						return;
					}
					mIsGuaderStart = false;

				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置倒计时的时间
	 * 
	 * @param mTime
	 */
	private void mCountDownShow(int mTime) {
		// Splits the seconds into tens and ones digits, e.g. 17 gives 1 and 7, and 5 gives 0 and
		// 5; countArray[d] holds the image for digit d.
		String mSecond = String.valueOf(mTime);
		String mBits = null;
		String mTen = null;
		if (mSecond.length() > 1) {
			mTen = mSecond.substring(0, 1);
			mBits = mSecond.substring(1);
		} else {
			mTen = "0";
			mBits = mSecond;
		}

		mTenTv.setImageDrawable(getResources().getDrawable(
				countArray[Integer.valueOf(mTen)]));
		mBitsTv.setImageDrawable(getResources().getDrawable(
				countArray[Integer.valueOf(mBits)]));

	}

	private final String TAG41 = "FaceLiveDetectSDK41";
	// Rebuilt on every guide frame; only rect[0] is scored and compared with the guide box.
	private FaceDetect.THIDFaceRect[] rect = null;
	// Colour resource id passed to the overlay for the multi-face boxes.
	private int GREEN_COLOR =  R.color.ctid_facedetect_safe;

	// Guide sampling for one frame: finds faces on a gray copy, scores the first box's quality,
	// and for a single face within the guide box advances the guide count and keeps the frame if
	// it ranks among the three best. Several faces draw boxes and may reset the count; no face
	// does nothing.
	public void qualityCheckForGuide(FaceDetect.THIDFaceRect guideTHIDFaceRect,
			byte[] mbyte) {
		int width = 480;
		int height = 640;

		byte[] rgbDataArray = null;
		// The RGB conversion runs only when the native library is loaded; its buffer comes from
		// FileUtils and is filled in place.
		if (UvcInputAPI.isSoLoaded) {
			rgbDataArray = FileUtils.getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(width, height, mbyte, rgbDataArray);
		}

		byte[] truncGrayFrame = new byte[width * height];

		faceDetectSDK.ARGBtoGray(rgbDataArray, truncGrayFrame, width, height);
		rgbDataArray = null;
		// 检测区域为整幅图像
		Rect detectROI = new Rect();
		detectROI.left = 0;
		detectROI.top = 0;
		detectROI.right = width;
		detectROI.bottom = height;

		// 人脸尺寸范围
		int minFaceSize = 40;
		int maxFaceSize = width;
		int[] faceNum = new int[1];
		int maxFaceNum = 20;// 最大人脸个数

		faceNum[0] = maxFaceNum;

		rect = new FaceDetect.THIDFaceRect[maxFaceNum];

		for (int i = 0; i < maxFaceNum; i++)
			rect[i] = new FaceDetect.THIDFaceRect();

		faceDetectSDK.THIDFaceDetectVer(1, truncGrayFrame, width, height,
				detectROI, minFaceSize, maxFaceSize, rect, faceNum);

		FaceDetect.THIDFaceQualityScore mTHIDFaceQualityScore = new FaceDetect.THIDFaceQualityScore();
		int[] FaceRet = new int[4];
		FaceRet[0] = rect[0].left;
		FaceRet[1] = rect[0].top;
		FaceRet[2] = rect[0].right;
		FaceRet[3] = rect[0].bottom;

		// Quality is scored on rect[0] whatever face count was found.
		faceDetectSDK.THIDGetFaceQualityFast(truncGrayFrame, FaceRet,
				mTHIDFaceQualityScore, width, height);

		if (faceNum[0] == 1) {
			if (mIsNeedShowText) {
				txtMessage.setText("请将脸部置于提示框中");
			}
			mSurfaceRect.setVisibility(View.GONE);
			// The face must span the box horizontally and fit inside it vertically: left at most
			// 210, right at least 300, top at least 150, bottom at most 500. Example: a face
			// 180,200,330,460 passes; one with left 220 does not.
			if ((guideTHIDFaceRect.left >= rect[0].left)
					&& (guideTHIDFaceRect.top <= rect[0].top)
					&& (guideTHIDFaceRect.right <= rect[0].right)
					&& (guideTHIDFaceRect.bottom >= rect[0].bottom)) {
				// A dark frame is tolerated four times, then the light hint is shown and frames
				// are skipped. isLightPass turns false once a bright frame is stored, so after
				// that darkness no longer blocks.
				if (mTHIDFaceQualityScore.brightMean > 50) {
					mLightv.setVisibility(View.GONE);
				} else {
					if (isLightPass) {
						if (mLightDarkTime > 3) {
							mLightv.setVisibility(View.VISIBLE);
							mLightv.setText("光照太暗");
							return;
						} else {
							mLightDarkTime++;
						}
					}

				}
				// mtype counts in-box frames and is reset when several faces are seen before the
				// fifth. On the fifth it starts the 20-second countdown, turns on the continuity
				// check and starts the guide sequence, exactly once per run.
				mtype++;
				if (mtype == 5) {
					isPhoneVerticalCheck = false;
					mMyTimeCount.start();

					// 开启连续性检测
					mIsNeedContinuousCheck = true;
					mIsNeedShowText = false;

					Log.d(TAG70, "通过");
					mHandlerGuide.sendEmptyMessage(1);

					mLightv.setVisibility(View.GONE);
					if (mVerticalTv.isShown()) {
						mVerticalTv.setVisibility(View.GONE);
					}

				}

				// Once three frames are stored, a new in-box frame replaces the lowest score only
				// if it scores higher. Example: scores {0.5, 0.8, 0.6} and a new 0.7 replace slot
				// 0; a new 0.4 changes nothing.
				if (mSaveBitmapIndex >= 3) {

					// 找出分数最低的一份。进行替换。
					float minPriority = mfloatScore[0];
					int minIdx = 0;
					for (int i = 1; i < 3; i++) {
						if (minPriority > mfloatScore[i]) {
							minPriority = mfloatScore[i];
							minIdx = i;
						}
					}
					if (mTHIDFaceQualityScore.finalQualityScore > minPriority) {
						mfloatScore[minIdx] = mTHIDFaceQualityScore.finalQualityScore;
						mByteLastPass.remove(minIdx);
						mByteLastPass.add(minIdx, mbyte);
					}
					return;
				}

				mLightv.setVisibility(View.GONE);
				isLightPass = isLightPass && mTHIDFaceQualityScore.brightMean <= 50;

				// The first three in-box frames are stored in arrival order, each with its score
				// at the same index.
				mByteLastPass.add(mbyte);
				mfloatScore[mSaveBitmapIndex] = mTHIDFaceQualityScore.finalQualityScore;
				mSaveBitmapIndex++;
			}

		} else if (faceNum[0] > 1) {

			txtMessage.setText("请保持屏幕中只有一张人脸");

			mSurfaceRect.setVisibility(View.VISIBLE);
			// Boxes are scaled from the 480-pixel frame width to the overlay's width.
			float xRatio = mSurfaceRect.getWidth() / (float) 480;
			mSurfaceRect.drawSurfaceView(rect, faceNum[0], facePointDist,
					width, height, xRatio, "ddddd", 0, 0, 0, GREEN_COLOR,
					(int) (xRatio * 40), (int) (xRatio * 40), widthPixels);
			// Before the fifth in-box frame a multi-face frame restarts the count; after it the
			// count is left alone.
			if (mtype < 5) {
				mtype = 0;
			}
		}
	}

	// 结束检测
	private void FinshMySelf(String reason) {
		// Failure exit during detection: stops frame processing, marks the run failed, cancels
		// both countdowns, keeps onPause from reporting again, records the reason and lets
		// finishActivity send it.
		isLiveDetectstart = false;
		isLivePassed = false;
		if (mMyTimeCounttm != null) {
			mMyTimeCounttm.cancel();
		}
		if (mMyTimeCount != null) {
			mMyTimeCount.stopTimer();
		}
		mOnPause = false;
		mBadReason = reason;
		finishActivity();
	}

	private void FinshMySelfUnusua(String reason) {
		// Writes the failure result directly with null image arrays, check_pass false and the
		// reason; RESULT_OK is used for pass and fail alike, so check_pass tells them apart. It
		// also releases the voice players and stops both timers before finish.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		mBadReason = reason;

		relseMediaPlayer();

		bundle.putByteArray("pic_result", null);
		bundle.putByteArray("pic_thumbnail", null);
		bundle.putBoolean("check_pass", false);
		bundle.putString("mBadReason", mBadReason);
		intent.putExtra("result", bundle);

		setResult(RESULT_OK, intent);

		if (mMyTimeCount != null) {
			mMyTimeCount.stopTimer();
		}

		if (mMyTimeCounttm != null) {
			mMyTimeCounttm.stopTimer();
		}

		finish();
	}

	// Maps a digit character to its ASCII code, '0' to 0x30 through '9' to 0x39, and anything else
	// to 0.
	private byte getByteM(char c) {
		byte b;
		switch (c) {
		case '0':
			b = 0x30;
			break;
		case '1':
			b = 0x31;
			break;
		case '2':
			b = 0x32;
			break;
		case '3':
			b = 0x33;
			break;
		case '4':
			b = 0x34;
			break;
		case '5':
			b = 0x35;
			break;
		case '6':
			b = 0x36;
			break;
		case '7':
			b = 0x37;
			break;
		case '8':
			b = 0x38;
			break;
		case '9':
			b = 0x39;
			break;
		default:
			b = 0x00;
		}
		return b;
	}

	private int[] countArray = null;

	public void initViewcountdown() {
		// Runs first in onCreate because the guide handler and the guide voices' completion
		// listeners use these fields.
		mRelativityCount = (RelativeLayout) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "count_pic_rl"));
		mAnimHeadRelativeLayout = (RelativeLayout) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "anim_head_RelativeLayout"));
		mCountdownRelativeLayout = (LinearLayout) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id",
						"countdown_anim_RelativeLayout"));
		img_wait = (ImageView) findViewById(ToolsUtilty.getResIdByTypeAndName(
				this, "id", "img_wait"));
		img_count = (ImageView) findViewById(ToolsUtilty.getResIdByTypeAndName(
				this, "id", "img_count"));
		img_count1 = (ImageView) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "img_count1"));
		img_count2 = (ImageView) findViewById(ToolsUtilty
				.getResIdByTypeAndName(this, "id", "img_count2"));

		animation = AnimationUtils.loadAnimation(CTIDLiveDetectActivity.this,
				ToolsUtilty.getResIdByTypeAndName(this, "drawable",
						"ctid_waiting_anim"));

		animationScale = AnimationUtils.loadAnimation(
				CTIDLiveDetectActivity.this,
				ToolsUtilty.getResIdByTypeAndName(this, "anim", "ctid_scale"));

		// Ordered so countArray[d] is the image for digit d, as mCountDownShow expects.
		countArray = new int[] {
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_0"),
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_1"),
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_2"),
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_3"),
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_4"),
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_5"),
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_6"),
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_7"),
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_8"),
				ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_9") };

		img_wait.startAnimation(animation);

	}

	// 根据晃动手机的传感器数据计算起伏幅度
	private Double getLiminalValue() {
		// Measures the latest swing in the buffered readings. If they end rising, the last drop
		// gives the minimum and the largest of up to ten readings before it, or the last reading
		// if larger, gives the maximum; a falling end works the other way round. The result is max
		// minus min, or 0 with fewer than two readings or at least two mean crossings between the
		// extremes.
		Double min = 0.0;
		Double max = 0.0;
		int maxIndex = 0;
		int minIndex = 0;
		int count = 0;
		ArrayList<Double> temp = new ArrayList<Double>();
		int size = sensorValues.size();
		if( size < 2){
			return 0.0;
		}else if (sensorValues.get(size - 1) > sensorValues.get(size - 2)) {
			int num = 0;
			// Scans back for the most recent drop; if none is found, num stays 0, min stays 0.0
			// and only the first reading is sampled.
			for (int i = size - 1; i > 1; i--) {
				if (sensorValues.get(i) < sensorValues.get(i - 1)) {
					min = sensorValues.get(i);
					minIndex = i;
					num = i - 1;
					break;
				}
			}
            // Takes at most ten readings, from num back to num-9, for the extreme.
            if(num >=9){
				for (int j = num; j >= num - 9; j--) {
					temp.add(sensorValues.get(j));
				}
			}else {
				for (int k = num; k >= 0; k--) {
					temp.add(sensorValues.get(k));
				}
			}
			Collections.sort(temp);
			if (temp.get(temp.size() - 1) > temp.get(0)) {
				max = temp.get(temp.size() - 1);
			} else {
				max = temp.get(0);

			}
			Log.i("info1", "10个里最大的值" + max);
			if (max < sensorValues.get(size - 1)) {
				max = sensorValues.get(size - 1);
			}
			// Scans from the start to set maxIndex, leaving it 0 if nothing matches.
			for (int y = 0; y <= sensorValues.size() - 1; y++) {
				if (max == sensorValues.get(y)) {
					maxIndex = y;
					break;
				}

			}

		} else {
			int num = 0;
			for (int i = size - 1; i > 1; i--) {
				if (sensorValues.get(i) > sensorValues.get(i - 1)) {
					max = sensorValues.get(i);
					maxIndex = i;
					num = i - 1;
					break;
				}
			}
			if (num > 0) {
				if(num >=9){
					for (int j = num; j >= num - 9; j--) {
						temp.add(sensorValues.get(j));
					}
				}else {
					for (int k = num; k >= 0; k--) {
						temp.add(sensorValues.get(k));
					}
				}
				Collections.sort(temp);
				if (temp.get(temp.size() - 1) > temp.get(0)) {
					min = temp.get(0);
				} else {
					min = temp.get(temp.size() - 1);

				}
			}
			Log.i("info1", "10个里最小的值" + min);
			if (min > sensorValues.get(size - 1)) {
				min = sensorValues.get(size - 1);
			}
			for (int h = 0; h <= sensorValues.size() - 1; h++) {
				if (min == sensorValues.get(h)) {
					minIndex = h;
					break;
				}

			}

		}
		float center = 0;
		for (int m = 0; m < size - 1; m++) {
			center = (float) (center + sensorValues.get(m));
		}
		center = center / size;
		// Counts mean crossings in the swing's direction. Example: readings 1, 3, 5, 4, 2, 3 end
		// rising; the drop 4 to 2 gives min 2 at index 4, the readings 4, 5, 3, 1 give max 5 at
		// index 2, center is 15/6 = 2.5, one downward crossing (4 to 2) is found, so 3 is
		// returned.
		if (maxIndex > minIndex) {
			for (int z = minIndex; z < maxIndex; z++) {
				if (sensorValues.get(z) <= center
						&& sensorValues.get(z + 1) >= center) {
					count = count + 1;
				}
			}
		} else {
			for (int z = maxIndex; z < minIndex; z++) {
				if (sensorValues.get(z) >= center
						&& sensorValues.get(z + 1) <= center) {
					count = count + 1;
				}

			}
		}
		// Two or more crossings return 0, which the caller treats as a swing below its limit of 2.
		if (count >= 2) {
			return 0.0;
		}
		return (max - min);
	}

	public static String getProduct() {
		return "1";

	}

}

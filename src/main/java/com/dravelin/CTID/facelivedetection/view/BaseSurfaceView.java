/*
 * Plays one of ten prompt clips, chosen by index, with a MediaPlayer owned by a dedicated
 * HandlerThread. play and stop only post messages, and PlayerHandler runs handlePlay and
 * handleStop in order on that thread, so creating and releasing players never overlap there.
 * playState follows the player's listener callbacks. The Integer arrays list which states allow
 * starting or stopping. When clip 9 finishes, the owner's callback receives 6008.
 */
package com.dravelin.CTID.facelivedetection.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravelin.CTID.facelivedetection.utils.StringUtils;
import com.dravelin.CTID.utilty.ToolsUtilty;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BaseSurfaceView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	private final String TAG = BaseSurfaceView.class.getSimpleName();
	public interface BaseSurfaceViewCallback{
		public void onResult(int errCode);
	}
	/**
	 * getStatus reports one of these values, and playState is only ever assigned these constants.
	 */
	public static final int STATE_INIT = -1;

	public static final int STATE_PREPARED = 0;

	public static final int STATE_PLAY = 1;

	public static final int STATE_PAUSE = 2;

	public static final int STATE_BUFFER = 3;

	public static final int STATE_ERROR = 4;

	public static final int STATE_STOP = 5;

	public static final int STATE_OVER = 6;
	private int playState;
	
	/**
	 * Only START and STOP do any work in handleMessage; the others are ignored.
	 */
	private static final int PLAYER_MSG_START = 100;
	private static final int PLAYER_MSG_STOP = 101;
	private static final int PLAYER_MSG_SEEKTO = 102;
	private static final int PLAYER_MSG_PAUSE = 103;
	private static final int PLAYER_MSG_RESUME = 104;
			
	private int mVideoWidth;
	private int mVideoHeight;

	private boolean mStartWhenPrepared;
	private int mSeekWhenPrepared;
	private int mDuration = 0;
	private MediaPlayer mMediaPlayer = null;
	
	private Context mContext = null;

	private int mCurrentBufferPercentage;

	private boolean isPause = false;
	private boolean ifNeedResumePlay = false;

	private final int CURRENT_TIME = 14;
	private TimerTask task = null;
	private Timer timer = null;

	int mSeekPlayPosition = 0;
	int currentPosition = 0;
	int mBufferCount = 0;

	private boolean isCallback;
	private boolean isRunSeek;

	private boolean mControlPanelShow = true;
	private boolean isOperateSeekBar = false;

	static final int ISERR = 100;

	static final int ISSTOP = 101;

	static final int ISCOMPLETE = 102;

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playState = STATE_ERROR;
		return true;
	}

	/**
	 * playState is set to PLAY even if start threw, because the exception is caught inside the
	 * check.
	 */
	private void handlePrepared() {
		if (StringUtils.isArrayContainInteger(playAbleArray, playState)) {
			try {
				mMediaPlayer.start();
				isCompleteding = false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			playState = STATE_PLAY;
		}
	}

	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "OnPreparedListener  mp==" + mp);
		playState = STATE_PREPARED;
		handlePrepared();
	}

	private HandlerThread mThread;
	
	/**
	 * Clip index to raw resource id, filled by initRes for keys 0 to 9.
	 */
	HashMap<Integer, Integer> map = new HashMap<>();

	/**
	 * Starts true, becomes false once start succeeds, and is set true again on completion.
	 */
	boolean isCompleteding = true;
	
	/**
	 * Returns at once; the index travels boxed in msg.obj and is used later on the player thread.
	 */
	public synchronized void play(int index){
		Log.i(TAG, "80 play() start index = " + index);
		mPlayerHandler.obtainMessage(PLAYER_MSG_START, index).sendToTarget();
	}
	/**
	 * Any current player is reset and released first, so only one clip plays at a time. For an
	 * index outside 0–9, map.get returns null, unboxing it throws, and the broad catch leaves
	 * mMediaPlayer null and playState unchanged.
	 */
	private void handlePlay(int index){
		curIndex = index;
		if(mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			try {
				mMediaPlayer = MediaPlayer.create(mContext, map.get(index));
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				playState = STATE_INIT;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "play()  end ");
	}
	public synchronized void stop() {
		mPlayerHandler.obtainMessage(PLAYER_MSG_STOP).sendToTarget();
	}
	private void handleStop(){
		Log.d(TAG, "stop() start ");
		releaseResource();
		Log.d(TAG, "stop() end ");
	}
	/**
	 * The map is filled and the handler bound to the new thread's looper before returning, so play
	 * can be called right after construction.
	 */
	public BaseSurfaceView(Context context,BaseSurfaceViewCallback mBaseSurfaceViewCallback) {
		mContext = context;
		this.mBaseSurfaceViewCallback = mBaseSurfaceViewCallback;
		initRes();
		if (mThread != null && mThread.isAlive()) {
			try {
				mThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mThread = null;
		}
		mThread = new HandlerThread("dravelin-mediaplayer");
		mThread.start();
		if (mPlayerHandler != null) {
			mPlayerHandler.removeCallbacksAndMessages(this);
			mPlayerHandler = null;
		}
		mPlayerHandler = new PlayerHandler(mThread.getLooper(), this);
	}
	/**
	 * Resource ids are looked up by name at run time, so these clip names must exist under raw.
	 */
	private void initRes() {
		map.put(0, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidgaze"));
		map.put(1, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidshake"));
		map.put(2, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidnod"));
		map.put(3, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidpass"));
		map.put(4, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidfail"));
		map.put(5, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidtimeout"));
		map.put(6, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidleft"));
		map.put(7, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidright"));
		map.put(8, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidtakeoffwear"));
		map.put(9, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidnextone"));
	}

	/**
	 * release resource
	 */
	private void releaseResource() {
		Log.d(TAG, "releaseResource start ");
		// In STATE_STOP the player is left as is. Each call has its own try, so a failing stop
		// still lets reset and release run.
		if (mMediaPlayer != null && StringUtils.isArrayContainInteger(stopAbleArray, playState)) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mMediaPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mMediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer = null;
		}
		// The state becomes STOP even when there was no player to release. Since STOP is absent
		// from stopAbleArray, a second stop skips the release block.
		playState = STATE_STOP;
		Log.d(TAG, "releaseResource end ");
	}

	private PlayerHandler mPlayerHandler;

	public int getStatus() {
		Log.d(TAG, "getStatus start ");
		// Returned only if playState matches none of the constants.
		int normal = 0x42;
		if (playState == STATE_INIT) {
			normal = STATE_INIT;
		} else if (playState == STATE_STOP) {
			normal = STATE_STOP;
		} else if (playState == STATE_PREPARED) {
			normal = STATE_PREPARED;
		} else if (playState == STATE_PLAY) {
			normal = STATE_PLAY;
		} else if (playState == STATE_PAUSE) {
			normal = STATE_PAUSE;
		} else if (playState == STATE_BUFFER) {
			normal = STATE_BUFFER;
		} else if (playState == STATE_OVER) {
			normal = STATE_OVER;
		} else if (playState == STATE_ERROR) {
			normal = STATE_ERROR;
		} else {
			Log.d(TAG, "getStatus error ");
		}
		Log.d(TAG, "getStatus end   normal=" + normal);
		return normal;
	}

	/**
	 * Release runs while the state is still PLAY, so it passes the stopAbleArray check, and OVER
	 * is set afterwards. Resetting curIndex to -1 after clip 9 keeps a repeated completion without
	 * a new play from sending 6008 twice.
	 */
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "OnCompletionListener mp= " + mp);
		hasCompleted = true;
		isCompleteding = true;
		releaseResource();
		playState = STATE_OVER;
		 if (9 == curIndex) {
			 curIndex = -1;
			 mBaseSurfaceViewCallback.onResult(6008);
		 }
	}
	/**
	 * Each array is checked with StringUtils.isArrayContainInteger against playState before the
	 * matching player call.
	 */
	private Integer[] prepareAbleArray = { STATE_INIT };
	private Integer[] playAbleArray = { STATE_PREPARED, STATE_PAUSE,
			STATE_BUFFER, STATE_PLAY };
	private Integer[] pauseAbleArray = { STATE_PLAY, STATE_BUFFER };
	
	private Integer[] stopAbleArray = { STATE_INIT, STATE_PREPARED,
			STATE_PLAY, STATE_BUFFER, STATE_PAUSE, STATE_OVER, STATE_ERROR };
	boolean hasCompleted;
	private BaseSurfaceViewCallback mBaseSurfaceViewCallback;
	private int curIndex;
	
	/**
	 * Receives the view as a parameter of handleMessage and runs its work on the HandlerThread's
	 * looper; msg.obj is unboxed to the clip index for START.
	 */
	private class PlayerHandler  extends WeakReferenceHandler<BaseSurfaceView>{

		public PlayerHandler(Looper looper, BaseSurfaceView reference) {
			super(looper, reference);
		}

		@Override
		protected void handleMessage(BaseSurfaceView reference,Message msg) {
			synchronized (this) {
				switch (msg.what) {
					case PLAYER_MSG_START:
						reference.handlePlay((int)msg.obj);
						break;
					case PLAYER_MSG_STOP:
						reference.handleStop();
						break;
					case PLAYER_MSG_SEEKTO:
						break;
					case PLAYER_MSG_PAUSE:
						break;
					case PLAYER_MSG_RESUME:
						break;		
					default:
						break;
				}
			}
		}
		
	};
}

package com.dravelin.CTID.facelivedetection;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;


import com.dravelin.CTID.matching.UvcInputAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host app's part: registers the phone's cameras, accelerometer and sounds with Robolectric,
 * starts CTIDLiveDetectActivity, fires its preview's surface callbacks and then plays the phone,
 * one camera frame at a time, doing what the screen's prompt asks.
 */
public class LiveDetectHost {
	public static final int WIDTH = 640, HEIGHT = 480;
	/** Where the face sits on the portrait frame the screen sees: inside its guide box. */
	public static final int FACE_X = 255, FACE_Y = 320, FACE_A = 90, FACE_B = 120;

	public final ActivityController<CTIDLiveDetectActivity> controller;
	public final CTIDLiveDetectActivity activity;
	private final boolean flipped;
	private int frames;

	// The scene in front of the camera; a test may change it between frames.
	public int faceCount = 1;
	public boolean shaded = true;
	public int faceLuma = 140;
	public boolean followPrompts = true;
	public float upright = 9.8f;
	public int shiftX = 0;

	private LiveDetectHost(boolean withCamera, String upDown, String front) {
		ShadowCamera.clearCameraInfo();
		if (withCamera) {
			addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
			addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		}
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		registerSounds();
		Bundle set = new Bundle();
		if (upDown != null) {
			set.putString("mIsUpDown", upDown);
		}
		if (front != null) {
			set.putString("mIsFornt", front);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CTIDLiveDetectActivity.class)
				.putExtra("mSet", set);
		controller = Robolectric.buildActivity(CTIDLiveDetectActivity.class, intent).setup();
		activity = controller.get();
		flipped = "1".equals(front);
		if (withCamera) {
			SurfaceView preview = activity.findViewById(R.id.sfv_preview);
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1440);
			}
		}
	}

	/** Tells Robolectric's MediaPlayer that each raw sound plays for 300 ms. */
	public static void registerSounds() {
		for (Field sound : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(sound(ReflectionHelpers.getStaticField(sound)),
					new ShadowMediaPlayer.MediaInfo(300, 0));
		}
	}

	/** The data source MediaPlayer.create gives a player of the raw sound id. */
	public static DataSource sound(int id) {
		return DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
	}

	/** Starts the screen as a host app does; upDown and front are the mSet values, or null. */
	public static LiveDetectHost start(String upDown, String front) {
		return new LiveDetectHost(true, upDown, front);
	}

	/** Starts the screen on a phone without a camera. */
	public static LiveDetectHost startWithoutCamera() {
		return new LiveDetectHost(false, null, null);
	}

	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	public String prompt() {
		return ((TextView) activity.findViewById(R.id.txt_message)).getText().toString();
	}

	/** One camera frame of the scene, after the accelerometer's reading; then 100 ms pass. */
	public void step() {
		double swing = Math.sin(2 * Math.PI * frames++ / 10);
		String prompt = prompt();
		boolean phoneSwing = followPrompts && prompt.equals("请上下小幅晃动手机");
		boolean nod = phoneSwing || followPrompts && prompt.equals("请缓慢点头");
		boolean shake = followPrompts && prompt.equals("请缓慢摇头");
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		float y = phoneSwing ? (float) (9.8 + 2.5 * swing) : upright;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, y, 0 }).setTimestamp(System.nanoTime()).build());
		int x = FACE_X + shiftX + (shake ? (int) (40 * swing) : 0);
		int top = FACE_Y + (nod ? (int) (40 * swing) : 0);
		byte[] frame = frame(faceCount, x, top, faceLuma, shaded, flipped);
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		if (camera != null) {
			shadowOf(camera).invokePreviewCallback(frame);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Plays frames until the screen finishes, at most maxFrames of them. */
	public LiveDetectHost runUntilFinished(int maxFrames) {
		for (int i = 0; i < maxFrames && !activity.isFinishing(); i++) {
			step();
		}
		return this;
	}

	/** Plays frames until the prompt is the given one, at most maxFrames of them. */
	public LiveDetectHost runUntilPrompt(String prompt, int maxFrames) {
		for (int i = 0; i < maxFrames && !prompt().equals(prompt); i++) {
			step();
		}
		return this;
	}

	public int resultCode() {
		return shadowOf(activity).getResultCode();
	}

	/** The result bundle the host receives, null if none was set. */
	public Bundle result() {
		Intent intent = shadowOf(activity).getResultIntent();
		return intent == null ? null : intent.getBundleExtra("result");
	}

	/** The 480x640 portrait frame the screen judges, turned from the camera's as it turns it. */
	public static byte[] portraitFrame(int count, int x, int y, int luma, boolean shaded) {
		byte[] frame = frame(count, x, y, luma, shaded, false);
		UvcInputAPI.UVCYuvSPMirror(WIDTH, HEIGHT, frame, 90, 1);
		return frame;
	}

	/**
	 * A 640x480 NV21 camera frame. The screen turns it into a 480x640 portrait frame (rotated and
	 * mirrored, and on the back camera flipped), where it shows count faces side by side, the
	 * first centred at (x, y): skin-coloured ellipses on a dark background, shaded from their
	 * middle out or flat, of mean luma about luma.
	 */
	public static byte[] frame(int count, int x, int y, int luma, boolean shaded, boolean flipped) {
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		for (int ly = 0; ly < HEIGHT; ly++) {
			for (int lx = 0; lx < WIDTH; lx++) {
				int px = ly, py = flipped ? WIDTH - 1 - lx : lx;
				double value = 16;
				boolean skin = false;
				for (int i = 0; i < count; i++) {
					int cx = count > 1 ? 120 + i * 240 : x;
					double dx = (px - cx) / (double) FACE_A, dy = (py - y) / (double) FACE_B;
					double r2 = dx * dx + dy * dy;
					if (r2 <= 1) {
						skin = true;
						value = shaded ? luma * (0.5 + (1 - r2)) : luma;
					}
				}
				nv21[ly * WIDTH + lx] = (byte) Math.min(255, value);
				if (lx % 2 == 0 && ly % 2 == 0) {
					int uv = WIDTH * HEIGHT + ly / 2 * WIDTH + lx;
					nv21[uv] = (byte) (skin ? 155 : 128);
					nv21[uv + 1] = (byte) (skin ? 105 : 128);
				}
			}
		}
		return nv21;
	}
}

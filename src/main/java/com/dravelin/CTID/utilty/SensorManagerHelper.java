package com.dravelin.CTID.utilty;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction until stop(), and hands each event's y-axis
 * reading on: about 9.8 while the phone is held upright, swinging while it is moved up and down.
 */
public class SensorManagerHelper implements SensorEventListener {
	public interface OnShakeListener {
		void onGraze(float mspee);

		void onShake(double mspeed);
	}

	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	public SensorManagerHelper(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (onShakeListener != null) {
			onShakeListener.onGraze(event.values[1]);
			onShakeListener.onShake(event.values[1]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

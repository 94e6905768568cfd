package com.wellelix.ultimateemfdetector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Finds whether the device has a magnetic field sensor, stores the answer as magnet_check and
 * sensor_check = false, so Intro runs the check once, and returns to the menu.
 */
public class Check_Sensors extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("magnet_check", sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
		editor.putBoolean("sensor_check", false);
		editor.commit();
		finish();
	}
}

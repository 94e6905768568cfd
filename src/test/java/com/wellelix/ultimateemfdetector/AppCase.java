package com.wellelix.ultimateemfdetector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the device's part (sensor, preferences, started screens, dialogs) as
 * Robolectric plays it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase
{
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	Sensor magnet;

	/** The device's magnetic sensor; add it before an activity registers in onResume. */
	Sensor addMagnet()
	{
		magnet = SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build();
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(magnet);
		return magnet;
	}

	void send(float x, float y, float z)
	{
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet).setValues(new float[]{x, y, z}).build());
	}

	static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void click(View view)
	{
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the dialog on screen and returns it. */
	static AlertDialog answer(int which)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog.getButton(which));
		return dialog;
	}

	static CharSequence title()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
	}

	Intent next()
	{
		return shadowOf(app).getNextStartedActivity();
	}

	String started()
	{
		Intent intent = next();
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	/** Whether a text of the screen reads as the string. */
	static boolean shows(Activity activity, int string)
	{
		return shows(activity.getWindow().getDecorView(), activity.getString(string));
	}

	private static boolean shows(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** Takes the recorded files, by part, and returns their lines. */
	List<List<String>> records() throws IOException
	{
		List<List<String>> records = new ArrayList<>();
		try (Stream<Path> files = Files.walk(app.getExternalFilesDir(null).toPath())) {
			for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				records.add(Files.readAllLines(file));
				Files.delete(file);
			}
		}
		return records;
	}

	/** Pauses and resumes at once, then records ten sampling ticks: one line a tick, as one loop writes. */
	void oneLineATickAfterAQuickPause(ActivityController<?> controller, View rec, int tick) throws IOException
	{
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller.pause().resume();
		click(rec);
		for (int i = 0; i < 10; i++)
			idle(tick);
		controller.pause();
		int samples = records().get(0).size() - 4;
		assertTrue("samples " + samples, samples == 10 || samples == 11);
	}

	/** Sends fields on both sides of each colour band's edge and checks the colour of the value. */
	void colourBands(TextView value)
	{
		float[] fields = {49, 50, 70, 71, 270, 271, 470, 471, 670, 671};
		String[] colours = {"#00FF00", "#77FF00", "#77FF00", "#C4FF00", "#C4FF00", "#FFC400", "#FFC400", "#FF8000", "#FF8000", "#FF0000"};
		for (int i = 0; i < fields.length; i++) {
			send(0, 0, fields[i]);
			assertEquals("field " + fields[i], Color.parseColor(colours[i]), value.getCurrentTextColor());
		}
	}

	/** Toggles keep_on twice: the window keeps the screen on, then lets it time out. */
	static void keepScreenOn(Activity activity, int on, int off)
	{
		View keep = activity.findViewById(R.id.keep_on);
		click(keep);
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(on, res(keep.getBackground()));
		click(keep);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(off, res(keep.getBackground()));
	}

	/** The pro dialog of the button, whose Play opens the store page. */
	void proDialog(View button, String store)
	{
		click(button);
		assertEquals(app.getString(R.string.prov), title());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(started().endsWith("id=" + store));
	}

	static int res(android.graphics.drawable.Drawable drawable)
	{
		return shadowOf(drawable).getCreatedFromResId();
	}
}

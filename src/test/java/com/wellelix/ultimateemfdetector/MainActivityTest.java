/*
 * Checks the classic detector, where a power switch gates the readings: while off, the LCD, LED
 * and bar stay dark. Before setup the media player shadow gets media info for any source and a
 * listener that collects each created player's shadow, so the switch sound is checked on the
 * newest one. The shown field is a mean of ten samples, so steady sends ten equal events to make
 * the mean equal a reading. Tests cover the mean and its extremes, the LED bar and needle,
 * recording, saved options and the buttons.
 */
package com.wellelix.ultimateemfdetector;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppCase
{
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<MainActivity> controller;
	private MainActivity detector;

	@Before
	public void open()
	{
		// Every data source gets a 50 ms length and no preparation delay, so the shadow player can
		// be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		addMagnet();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		detector = controller.get();
	}

	private String text(int id)
	{
		return ((TextView) detector.findViewById(id)).getText().toString();
	}

	private int image(int id)
	{
		return res(((ImageView) detector.findViewById(id)).getDrawable());
	}

	/** Sends the same reading ten times, so the mean is that reading. */
	private void steady(float x, float y, float z)
	{
		for (int i = 0; i < 10; i++)
			send(x, y, z);
	}

	@Test
	public void powerSwitchShowsTheReadingsWithAClick()
	{
		View power = detector.findViewById(R.id.MainSwitch);
		assertEquals(View.INVISIBLE, detector.findViewById(R.id.fieldS).getVisibility());
		click(power);
		assertEquals(View.VISIBLE, detector.findViewById(R.id.fieldS).getVisibility());
		assertEquals(View.VISIBLE, detector.findViewById(R.id.TextView06).getVisibility());
		assertEquals(R.drawable.lcd_on, res(detector.findViewById(R.id.LCD).getBackground()));
		assertEquals(R.drawable.on_red, res(power.getBackground()));
		assertEquals(R.drawable.redon, image(R.id.MainLED));
		// Turning the switch on is expected to start a sound on the newest player.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		click(power);
		assertEquals(View.INVISIBLE, detector.findViewById(R.id.Max).getVisibility());
		assertEquals(R.drawable.lcd_off, res(detector.findViewById(R.id.LCD).getBackground()));
		assertEquals(R.drawable.redoff, image(R.id.MainLED));
		// off: readings leave the bar dark
		send(300, 400, 0);
		assertEquals(R.drawable.led_bar_off, image(R.id.bar));
	}

	@Test
	public void readingsShowTheMeanOfTenSamplesAndItsExtremes()
	{
		click(detector.findViewById(R.id.MainSwitch));
		send(30, 40, 0);
		// the mean starts from ten seeded samples of 45
		assertEquals("45", text(R.id.fieldS));
		// X, Y and Z show the raw last event, not a mean.
		assertEquals("30", text(R.id.X));
		assertEquals("40", text(R.id.Y));
		assertEquals("0", text(R.id.Z));
		// Ten samples of 100 replace every seed: mean and max 100, while the min keeps 45 from the
		// first mean.
		steady(60, 80, 0);
		assertEquals("100", text(R.id.fieldS));
		assertEquals("100", text(R.id.Max));
		assertEquals("45", text(R.id.Min));
		// Four 100s, five zeros and 101 fill the window: (400 + 101) / 10 = 50.1, shown as 50.
		for (int i = 0; i < 5; i++)
			send(0, 0, 0);
		send(0, 0, 101);
		// the extremes are those of the shown mean: a spike over the mean keeps the max
		assertEquals("50", text(R.id.fieldS));
		assertEquals("100", text(R.id.Max));
	}

	@Test
	public void ledBarStepsBySixthsOfTheRangeAndTheNeedleStopsAt75()
	{
		click(detector.findViewById(R.id.MainSwitch));
		// range 150: steps of 25
		float[] fields = {0, 24, 25, 74, 75, 100, 125, 150};
		// Any field above 0 lights one segment and each full 25 one more, capped at six: 24 → 1,
		// 74 → 1 + 2 = 3, 125 → 6, 150 stays 6.
		int[] bars = {R.drawable.led_bar_off, R.drawable.led_bar_1, R.drawable.led_bar_2, R.drawable.led_bar_3,
				R.drawable.led_bar_4, R.drawable.led_bar_5, R.drawable.led_bar_6, R.drawable.led_bar_6};
		for (int i = 0; i < fields.length; i++) {
			steady(0, 0, fields[i]);
			assertEquals("field " + fields[i], bars[i], image(R.id.bar));
		}
		// The needle turns 75° × field / range: 50 of 150 gives 25°, 150 gives 75°, and 1000 is
		// held at 75°.
		assertEquals(75f, needle(), 0.01);
		steady(0, 0, 50);
		assertEquals(25f, needle(), 0.01);
		steady(0, 0, 1000);
		assertEquals(75f, needle(), 0.01);
	}

	/**
	 * Maps the up vector (0, −1) through the image matrix and returns its clockwise turn from up
	 * in degrees; mapVectors ignores translation, so only the rotation counts.
	 */
	private float needle()
	{
		Matrix matrix = ((ImageView) detector.findViewById(R.id.Needle)).getImageMatrix();
		float[] up = {0, -1};
		matrix.mapVectors(up);
		return (float) Math.toDegrees(Math.atan2(up[0], -up[1]));
	}

	@Test
	public void recordAsksForStorageThenWritesOneLineA33msSample() throws Exception
	{
		ImageView rec = (ImageView) detector.findViewById(R.id.classic_rec);
		click(rec);
		// With the power off, a rec click asks for nothing.
		assertEquals(null, shadowOf(detector).getLastRequestedPermission());
		click(detector.findViewById(R.id.MainSwitch));
		click(rec);
		ShadowActivity.PermissionsRequest request = shadowOf(detector).getLastRequestedPermission();
		assertEquals(MainActivity.PERMISSION_STORAGE, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		detector.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Please accept the permission in order to record to storage", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.rec_off_xml, res(rec.getBackground()));

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(rec);
		assertEquals("SD card not available", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.rec_off_xml, res(rec.getBackground()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(rec);
		assertEquals(R.drawable.rec_btn_anim, res(rec.getBackground()));
		send(30, 40, 0);
		// 330 ms is ten 33 ms ticks; the check below accepts 10 or 11 rows.
		idle(330);
		// Turning the power off also ends the recording and resets rec's background.
		click(detector.findViewById(R.id.MainSwitch));
		assertEquals(R.drawable.rec_off_xml, res(rec.getBackground()));
		List<String> lines = records().get(0);
		assertEquals("Unit is microTesla", lines.get(0));
		assertEquals("#\tValue \tX\tY\tZ\tTime", lines.get(2));
		int samples = lines.size() - 4;
		assertTrue(samples == 10 || samples == 11);
		assertTrue(lines.get(4).startsWith("1\t50.0\t30.0\t40.0\t0.0\t"));
		// The last row's number equals the row count, so rows are numbered from 1 without gaps.
		assertTrue(lines.get(lines.size() - 1).startsWith(samples + "\t"));
	}

	@Test
	public void aQuickPauseAndResumeLeavesOneSamplingLoop() throws Exception
	{
		click(detector.findViewById(R.id.MainSwitch));
		// Power must be on first, since rec does nothing while off.
		oneLineATickAfterAQuickPause(controller, detector.findViewById(R.id.classic_rec), 33);
	}

	@Test
	public void keepScreenOnRemoveAdsHelpAndBack()
	{
		keepScreenOn(detector, R.drawable.screen_on_tmp, R.drawable.screen_off_tmp);
		proDialog(detector.findViewById(R.id.remove_ads), "com.wellelix.ultimateemfdetectorpro");
		click(detector.findViewById(R.id.help));
		assertEquals(app.getString(R.string.helpbtn), title());
		click(detector.findViewById(R.id.menu));
		assertEquals(Options.class.getName(), started());

		detector.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detector.isFinishing());
	}

	@Test
	public void savedOptionsApplyOnReturn() throws Exception
	{
		// Options are written while paused, as on return from the Options screen, and apply on
		// resume.
		controller.pause();
		// Here unit2 = 2 shows gauss, unlike the magnetometers where 2 is mG; progress 600 sets
		// the range, and on = false makes the switch create no player.
		prefs.edit().putInt("unit2", 2).putInt("progress", 600).putBoolean("on", false).commit();
		controller.resume();
		assertEquals("G", text(R.id.unit));
		players.clear();
		click(detector.findViewById(R.id.MainSwitch));
		assertTrue(players.isEmpty());
		steady(30, 40, 0);
		assertEquals("0.5", text(R.id.fieldS));
		// range 600: steps of 100
		assertEquals(R.drawable.led_bar_1, image(R.id.bar));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(detector.findViewById(R.id.classic_rec));
		// Even 30 ms, under one 33 ms tick, leaves a first row.
		idle(30);
		controller.pause();
		List<String> lines = records().get(0);
		assertEquals("Unit is Gauss", lines.get(0));
		// The file uses the saved unit: 30, 40, 0 uT are 0.3, 0.4, 0 G.
		assertTrue(lines.get(4).startsWith("1\t0.5\t0.3\t0.4\t0.0\t"));
	}
}

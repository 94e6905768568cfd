/*
 * Drives the Intro menu under Robolectric and checks the launch logic it keeps in the default
 * preferences: sensor_check sends a launch to Check_Sensors, show2 gates the pro dialog, show1
 * counts launches and brings a new-app dialog at 10, rate_count counts detector openings and
 * brings the rate prompt, and magnet_check decides whether a detector opens at once or behind a
 * no-sensor warning. Each test seeds the preferences before launching, since the launch is where
 * they are read.
 */
package com.wellelix.ultimateemfdetector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IntroTest extends AppCase
{
	/**
	 * setup runs create, start and resume, so any dialog shown or activity started by the launch
	 * is recorded when this returns.
	 */
	private Intro launch()
	{
		return Robolectric.buildActivity(Intro.class).setup().get();
	}

	/** Preferences as after the sensor check and with the pro dialog turned off. */
	private void checked(boolean magnet)
	{
		// commit stores synchronously, so the next launch reads these values; show2 = false keeps
		// the pro dialog from covering the dialogs a test looks for.
		prefs.edit().putBoolean("sensor_check", false).putBoolean("magnet_check", magnet).putBoolean("show2", false).commit();
	}

	@Test
	public void firstLaunchRunsTheSensorCheckAndOffersThePro()
	{
		launch();
		assertEquals(Check_Sensors.class.getName(), started());
		assertEquals(app.getString(R.string.prov), title());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(started().endsWith("id=com.wellelix.ultimateemfdetectorpro"));
		// Neutral is expected to turn the pro dialog off for good by writing show2 = false.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(prefs.getBoolean("show2", true));

		addMagnet();
		// Check_Sensors finishes inside onCreate, so isFinishing is already true after setup.
		assertTrue(Robolectric.buildActivity(Check_Sensors.class).setup().get().isFinishing());
		assertTrue(prefs.getBoolean("magnet_check", false));
		assertFalse(prefs.getBoolean("sensor_check", true));
		// the next launch: no check, no pro dialog, the launch counted
		ShadowDialog.reset();
		launch();
		assertNull(started());
		assertNull(ShadowDialog.getLatestDialog());
		// Two launches leave show1 at 1, so the launch that started the sensor check did not
		// count.
		assertEquals(1, prefs.getInt("show1", 0));
	}

	@Test
	public void sensorCheckWithoutSensorLeadsToTheNoSensorDialog()
	{
		Robolectric.buildActivity(Check_Sensors.class).setup();
		assertFalse(prefs.getBoolean("magnet_check", true));
		prefs.edit().putBoolean("show2", false).commit();
		Intro intro = launch();
		int[] buttons = {R.id.emf_classic, R.id.magnetometer, R.id.simple};
		Class<?>[] screens = {MainActivity.class, Magnetometer.class, Magnetometer_Simple.class};
		// Each detector button first shows the warning: negative starts nothing, positive opens
		// the detector anyway.
		for (int i = 0; i < 3; i++) {
			click(intro.findViewById(buttons[i]));
			assertEquals("No sensor!!!", title());
			answer(DialogInterface.BUTTON_NEGATIVE);
			assertNull(started());
			click(intro.findViewById(buttons[i]));
			answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals(screens[i].getName(), started());
		}
		// Only the three positive answers opened a detector, and each opening adds one, so 3
		// rather than 6.
		assertEquals(3, prefs.getInt("rate_count", 0));
	}

	@Test
	public void menuOpensEachDetectorOnceTheSensorIsChecked()
	{
		prefs.edit().putBoolean("show2", false).commit();
		Intro intro = launch();
		// Drains the Check_Sensors start this launch makes, since sensor_check is still unset.
		started();
		click(intro.findViewById(R.id.magnetometer));
		assertEquals(Check_Sensors.class.getName(), started());
		checked(true);
		click(intro.findViewById(R.id.emf_classic));
		assertEquals(MainActivity.class.getName(), started());
		click(intro.findViewById(R.id.magnetometer));
		assertEquals(Magnetometer.class.getName(), started());
		click(intro.findViewById(R.id.simple));
		assertEquals(Magnetometer_Simple.class.getName(), started());
		assertEquals(3, prefs.getInt("rate_count", 0));
	}

	@Test
	public void menuLinks()
	{
		checked(true);
		Intro intro = launch();
		click(intro.findViewById(R.id.more_btn));
		assertTrue(started().endsWith("developer?id=Sample+Studio"));
		click(intro.findViewById(R.id.partners));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(started().endsWith("developer?id=Night+Owl+Apps"));
		proDialog(intro.findViewById(R.id.pro_version_btn), "com.wellelix.ultimateemfdetectorpro");
		proDialog(intro.findViewById(R.id.pro), "com.wellelix.ultimateemfdetectorpro");
		click(intro.findViewById(R.id.se));
		assertEquals("Special Edition", title());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(started().endsWith("id=wellelix.xyz.customemfmre"));
		click(intro.findViewById(R.id.ghost_btn));
		assertEquals(UDG_Promotion.class.getName(), started());
		click(intro.findViewById(R.id.about));
		assertEquals(About.class.getName(), started());
		assertTrue(shows(Robolectric.buildActivity(About.class).setup().get(), R.string.about_txt));
	}

	@Test
	public void ratePromptAtCounts3And12ThenEvery6()
	{
		checked(true);
		// show_promo = false keeps the plain rate dialog, whose terms button stays gone.
		prefs.edit().putBoolean("show_promo", false).commit();
		// 3 and 12 prompt, then every sixth count after 12, so 18 prompts and 2, 6, 7 and 13 do
		// not; a prompting launch stores count + 1, a silent one leaves the count as it was.
		for (int count : new int[]{2, 3, 6, 7, 12, 13, 18}) {
			prefs.edit().putInt("rate_count", count).commit();
			ShadowDialog.reset();
			launch();
			boolean prompt = count == 3 || count == 12 || count == 18;
			assertEquals("count " + count, prompt ? count + 1 : count, prefs.getInt("rate_count", 0));
			assertEquals("count " + count, prompt, ShadowDialog.getLatestDialog() != null);
		}
		Dialog rate = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, rate.findViewById(R.id.terms).getVisibility());
		click(rate.findViewById(R.id.later));
		assertFalse(rate.isShowing());
		assertNull(started());

		// 24 is 12 plus two steps of 6, so this launch prompts again.
		prefs.edit().putInt("rate_count", 24).commit();
		launch();
		rate = ShadowDialog.getLatestDialog();
		click(rate.findViewById(R.id.rate));
		assertFalse(rate.isShowing());
		assertEquals("https://play.google.com/store/apps/details?id=com.wellelix.ultimateemfdetector", started());
		assertFalse(prefs.getBoolean("show_rate", true));
		// no more prompts
		prefs.edit().putInt("rate_count", 30).commit();
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void firstRatePromptClearsShowPromoOrShowsThePromotion()
	{
		checked(true);
		prefs.edit().putInt("rate_count", 3).commit();
		launch();
		Dialog rate = ShadowDialog.getLatestDialog();
		// The first prompt may or may not carry the promotion; either way show_promo must end
		// equal to whether the terms button shows.
		boolean promo = rate.findViewById(R.id.terms).getVisibility() == View.VISIBLE;
		assertEquals(promo, prefs.getBoolean("show_promo", true));

		Intro intro = launch();
		// Shows the promotion dialog directly on a fresh Dialog, so its terms and rate buttons are
		// tested whatever the launch chose.
		rate = new Dialog(intro);
		new Dialog_Rate_Promo().showDialog(intro, rate);
		assertEquals(app.getString(R.string.promo_txt), ((TextView) rate.findViewById(R.id.rate_txt)).getText().toString());
		click(rate.findViewById(R.id.terms));
		assertEquals(Promo_Terms.class.getName(), started());
		assertTrue(shows(Robolectric.buildActivity(Promo_Terms.class).setup().get(), R.string.terms_txt));
		click(rate.findViewById(R.id.rate));
		assertFalse(prefs.getBoolean("show_rate", true));
	}

	@Test
	public void newAppDialogAtLaunchCount10Only()
	{
		checked(true);
		// 10 comes last so the latest dialog afterwards is the new-app one; 9 and 11 show none.
		for (int count : new int[]{9, 11, 10}) {
			prefs.edit().putInt("show1", count).commit();
			ShadowDialog.reset();
			launch();
			assertEquals("count " + count, count == 10, ShadowDialog.getLatestDialog() != null);
		}
		assertEquals(app.getString(R.string.new1), title());
		// Negative is expected to open Magnetometer; show1 reads 11 because the launch at 10
		// counted itself.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Magnetometer.class.getName(), started());
		assertEquals(11, prefs.getInt("show1", 0));
	}
}

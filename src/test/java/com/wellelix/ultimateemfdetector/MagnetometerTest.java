/*
 * Checks the Magnetometer screen under Robolectric with a fake magnetic sensor added before setup,
 * so the activity can register for it. Readings go in through send, and shows idles 33 ms, one
 * sampling tick, before reading the texts. The tests cover the unit cycle uT, G, mG stored as
 * unit2, the B/H field type, colour bands and the max/min reset, the graph modes, recording with
 * its storage permission, and the keep-screen-on, pro, calibrate and help buttons.
 */
package com.wellelix.ultimateemfdetector;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MagnetometerTest extends AppCase
{
	private ActivityController<Magnetometer> controller;
	private Magnetometer meter;

	@Before
	public void open()
	{
		// The sensor must exist before setup, because the activity registers for it in onResume.
		addMagnet();
		controller = Robolectric.buildActivity(Magnetometer.class).setup();
		meter = controller.get();
	}

	private String text(int id)
	{
		return ((TextView) meter.findViewById(id)).getText().toString();
	}

	/** Value, X, unit and max as shown after a sampling tick. */
	private void shows(String value, String x, String unit, String max)
	{
		idle(33);
		assertEquals(value, text(R.id.fieldTxT));
		assertEquals(x, text(R.id.magnet_x));
		assertEquals(unit, text(R.id.unit_txt));
		assertEquals(max, text(R.id.max));
	}

	@Test
	public void liveValueInEachUnitAndInH()
	{
		// 30, 40, 0 has magnitude sqrt(900 + 1600) = 50 uT; X shows 30 with two decimals.
		send(30, 40, 0);
		shows("50.0", "30.00", "uT", "50.00");
		View unit = meter.findViewById(R.id.but_unit);
		click(unit);
		assertEquals(1, prefs.getInt("unit2", 0));
		send(30, 40, 0);
		// One gauss is 100 uT, so 50 uT reads 0.5 G with X 0.30, and 500.0 mG with X 300.00 after
		// the next click.
		shows("0.5", "0.30", "G", "0.50");
		click(unit);
		assertEquals(2, prefs.getInt("unit2", 0));
		send(30, 40, 0);
		shows("500.0", "300.00", "mG", "500.00");
		click(unit);
		assertEquals(0, prefs.getInt("unit2", 1));

		click(meter.findViewById(R.id.field_type));
		assertEquals(app.getString(R.string.magH), text(R.id.type_text));
		// In H the unit button is darkened and a click leaves unit2 at 0, as H is expected to show
		// only A/m.
		assertEquals(R.drawable.blank_dark_btn, res(unit.getBackground()));
		click(unit);
		assertEquals(0, prefs.getInt("unit2", 1));
		send(30, 40, 0);
		// The expected H is the field times 4π/100: 50 gives 2π ≈ 6.283 (the value text shows the
		// full double) and X 30 gives 3.77.
		shows(String.valueOf(50 * 4 * Math.PI / 100), "3.77", "A/m", "6.283");
		click(meter.findViewById(R.id.field_type));
		assertEquals(app.getString(R.string.magB), text(R.id.type_text));
		assertEquals("uT", text(R.id.unit_txt));
		assertEquals(R.drawable.blank_btn, res(unit.getBackground()));
	}

	@Test
	public void colourBandsAndMaxMinReset()
	{
		colourBands((TextView) meter.findViewById(R.id.fieldTxT));
		// After the band sweep, 20 lowers the min and the max stays 671 from the last band field.
		send(0, 0, 20);
		send(0, 0, 80);
		View min = meter.findViewById(R.id.min), max = meter.findViewById(R.id.max);
		click(min);
		assertEquals(app.getString(R.string.resetDialog), title());
		// Negative cancels, so the next reading 50 leaves 20 and 671 in place; clicking max opens
		// the same dialog.
		answer(DialogInterface.BUTTON_NEGATIVE);
		send(0, 0, 50);
		assertEquals("20.00", text(R.id.min));
		assertEquals("671.00", text(R.id.max));
		click(max);
		answer(DialogInterface.BUTTON_POSITIVE);
		send(0, 0, 50);
		assertEquals("50.00", text(R.id.min));
		assertEquals("50.00", text(R.id.max));
		click(min);
		// Neutral stores resetDialog = false; from then on a click resets without asking, so after
		// 60 and a reset, 40 is both min and max.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(prefs.getBoolean("resetDialog", true));
		ShadowDialog.reset();
		send(0, 0, 60);
		click(max);
		assertNull(ShadowDialog.getLatestDialog());
		send(0, 0, 40);
		assertEquals("40.00", text(R.id.min));
		assertEquals("40.00", text(R.id.max));
	}

	/** The highest value of each of the graph's X, Y and Z lines. */
	private double[] lines()
	{
		List<Series> series = ((GraphView) meter.findViewById(R.id.graph)).getSeries();
		return new double[]{series.get(0).getHighestValueY(), series.get(1).getHighestValueY(), series.get(2).getHighestValueY()};
	}

	@Test
	public void graphModesEachToggleTheirLinesAndFallBackToTheDemo()
	{
		double h = 50 * 4 * Math.PI / 100;
		// With no mode on, the graph shows demo lines whose X line peaks at 4 and Y at 2.
		double[] demo = {4, 2, 0};
		assertEquals(demo[0], lines()[0], 0);
		send(30, 40, 0);
		int[] buttons = {R.id.magnet_g_b, R.id.magnet_g_h, R.id.magnet_g_bh, R.id.magnet_g_xyz};
		double[][] drawn = {{50, 0, 0}, {0, h, 0}, {50, h, 0}, {30, 40, 0}};
		for (int i = 0; i < buttons.length; i++) {
			View button = meter.findViewById(buttons[i]);
			click(button);
			idle(99);
			assertEquals(R.drawable.blank_btn, res(button.getBackground()));
			assertEquals(R.drawable.blank_dark_btn, res(meter.findViewById(R.id.magnet_g_off).getBackground()));
			for (int line = 0; line < 3; line++)
				assertEquals(drawn[i][line], lines()[line], 1e-4);
		}
		// A second XYZ click turns its mode off; with none on, the off button lights and the demo
		// lines return.
		click(meter.findViewById(R.id.magnet_g_xyz));
		idle(99);
		assertEquals(R.drawable.blank_btn, res(meter.findViewById(R.id.magnet_g_off).getBackground()));
		assertEquals(demo[1], lines()[1], 0);
		click(meter.findViewById(R.id.magnet_g_h));
		// Off clears every mode, including H turned on just before, and the demo returns.
		click(meter.findViewById(R.id.magnet_g_off));
		idle(99);
		assertEquals(R.drawable.blank_dark_btn, res(meter.findViewById(R.id.magnet_g_h).getBackground()));
		assertEquals(demo[0], lines()[0], 0);
	}

	@Test
	public void recordAsksForStorageThenLocksUnitAndModeWhileWriting() throws Exception
	{
		View rec = meter.findViewById(R.id.about), unit = meter.findViewById(R.id.but_unit), type = meter.findViewById(R.id.field_type);
		click(rec);
		ShadowActivity.PermissionsRequest request = shadowOf(meter).getLastRequestedPermission();
		assertEquals(Magnetometer.PERMISSION_STORAGE, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// While the request is pending the unit button is locked.
		assertFalse(unit.isClickable());
		// Feeds the grant straight to the activity, as Robolectric does not answer a permission
		// request by itself.
		meter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("Ready to record", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.blank_btn, res(rec.getBackground()));
		assertTrue(unit.isClickable());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two clicks move unit2 from uT to mG, the unit the first file names.
		click(unit);
		click(unit);
		send(30, 40, 0);
		click(rec);
		// While writing, unit and type are locked and type is darkened, so one file keeps one
		// unit.
		assertEquals(R.drawable.rec_anim, res(rec.getBackground()));
		assertFalse(unit.isClickable());
		assertFalse(type.isClickable());
		assertEquals(R.drawable.blank_dark_btn, res(type.getBackground()));
		idle(40);
		click(rec);
		assertTrue(unit.isClickable());
		assertTrue(type.isClickable());
		List<String> lines = records().get(0);
		assertEquals("Unit is milliGauss", lines.get(0));
		// The first four lines are header; row 1 holds the value and X, Y, Z in mG: 500, 300, 400,
		// 0.
		assertTrue(lines.get(4).startsWith("1\t500.0\t300.0\t400.0\t0.0\t"));
		click(type);
		click(rec);
		idle(40);
		controller.pause();
		lines = records().get(0);
		assertEquals("Unit is Amprere per meter (e-11)", lines.get(0));
		// In H the file is in A/m: 50 gives 2π, and 30, 40 give 3.7699 and 5.0265, each the
		// reading times 4π/100 as a float.
		assertTrue(lines.get(4).startsWith("1\t6.2831855\t3.7699113\t5.0265484\t0.0\t"));
	}

	@Test
	public void aQuickPauseAndResumeLeavesOneSamplingLoop() throws Exception
	{
		oneLineATickAfterAQuickPause(controller, meter.findViewById(R.id.about), 33);
	}

	@Test
	public void keepScreenOnRemoveAdsCalibrateAndHelp()
	{
		keepScreenOn(meter, R.drawable.screen_on, R.drawable.screen_off);
		proDialog(meter.findViewById(R.id.exit), "com.example.fieldmeterpro");
		click(meter.findViewById(R.id.calibrate));
		assertEquals(app.getString(R.string.cali1), title());
		click(meter.findViewById(R.id.help));
		assertEquals(Help.class.getName(), started());
		assertTrue(shows(Robolectric.buildActivity(Help.class).setup().get(), R.string.help2));
	}
}

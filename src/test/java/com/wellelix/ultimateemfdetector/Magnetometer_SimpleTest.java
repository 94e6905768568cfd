/*
 * Checks the simple magnetometer screen the same way: a fake sensor added before setup, readings
 * through send, and texts read after a 50 ms idle, this screen's sampling tick. It covers unit
 * cycling stored as unit2, the B/H toggle with its help text, colour bands, the permission,
 * storage and writing path of recording, and the keep-screen-on, pro, calibrate and help buttons.
 */
package com.wellelix.ultimateemfdetector;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Magnetometer_SimpleTest extends AppCase
{
	private ActivityController<Magnetometer_Simple> controller;
	private Magnetometer_Simple meter;

	@Before
	public void open()
	{
		addMagnet();
		controller = Robolectric.buildActivity(Magnetometer_Simple.class).setup();
		meter = controller.get();
	}

	private String text(int id)
	{
		return ((TextView) meter.findViewById(id)).getText().toString();
	}

	private void shows(String value, String unit)
	{
		// 50 ms is one tick here, against 33 on the full meter.
		idle(50);
		assertEquals(value, text(R.id.fieldTxT));
		assertEquals(unit, text(R.id.unit_txt));
	}

	@Test
	public void liveValueInEachUnitAndInHWithItsColour()
	{
		colourBands((TextView) meter.findViewById(R.id.fieldTxT));
		send(30, 40, 0);
		shows("50.0", "uT");
		View unit = meter.findViewById(R.id.but_unit);
		click(unit);
		// Unlike the full meter, a new unit shows on the next tick with no new event: the last 50
		// uT redraws as 0.5 G.
		shows("0.5", "G");
		assertEquals(1, prefs.getInt("unit2", 0));
		click(unit);
		shows("500.0", "mG");
		click(unit);
		shows("50.0", "uT");
		assertEquals(0, prefs.getInt("unit2", 1));

		// H swaps the help text to help2; going back to B restores help1.
		click(meter.findViewById(R.id.field_type));
		assertEquals(app.getString(R.string.help2), text(R.id.active_help));
		assertEquals(app.getString(R.string.magH), text(R.id.type_text));
		assertEquals(R.drawable.blank_dark_btn, res(unit.getBackground()));
		click(unit);
		// In H the unit button is dark and its click changes nothing; the value is 50 × 4π/100 =
		// 2π in A/m.
		shows(String.valueOf(50 * 4 * Math.PI / 100), "A/m");
		click(meter.findViewById(R.id.field_type));
		assertEquals(app.getString(R.string.help1), text(R.id.active_help));
		shows("50.0", "uT");
	}

	@Test
	public void recordAsksForStorageThenWritesTheUnitShown() throws Exception
	{
		View rec = meter.findViewById(R.id.about), unit = meter.findViewById(R.id.but_unit);
		click(rec);
		ShadowActivity.PermissionsRequest request = shadowOf(meter).getLastRequestedPermission();
		assertEquals(Magnetometer_Simple.PERMISSION_STORAGE, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// A denial only shows the toast and leaves the buttons unlocked.
		meter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Please accept the permission in order to record to storage", ShadowToast.getTextOfLatestToast());
		assertTrue(unit.isClickable());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Granted but with storage not mounted, recording refuses with a toast and rec keeps its
		// idle background.
		click(rec);
		assertEquals("SD card not available", ShadowToast.getTextOfLatestToast());
		assertTrue(unit.isClickable());
		assertEquals(R.drawable.blank_btn, res(rec.getBackground()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One click sets G, so the file says Gauss and row 1 holds 0.5, 0.3, 0.4, 0.
		click(unit);
		send(30, 40, 0);
		click(rec);
		assertFalse(unit.isClickable());
		assertFalse(meter.findViewById(R.id.field_type).isClickable());
		// 60 ms covers at least one 50 ms tick, so the file has a first data row.
		idle(60);
		click(rec);
		assertTrue(unit.isClickable());
		List<String> lines = records().get(0);
		assertEquals("Unit is Gauss", lines.get(0));
		assertTrue(lines.get(4).startsWith("1\t0.5\t0.3\t0.4\t0.0\t"));
	}

	@Test
	public void aQuickPauseAndResumeLeavesOneSamplingLoop() throws Exception
	{
		oneLineATickAfterAQuickPause(controller, meter.findViewById(R.id.about), 50);
	}

	@Test
	public void keepScreenOnRemoveAdsCalibrateAndHelp()
	{
		keepScreenOn(meter, R.drawable.screen_on, R.drawable.screen_off);
		proDialog(meter.findViewById(R.id.exit), "com.example.emfdetectorpro");
		click(meter.findViewById(R.id.calibrate));
		assertEquals(app.getString(R.string.cali1), title());
		click(meter.findViewById(R.id.help));
		assertEquals(Help.class.getName(), started());
	}
}

/*
 * Checks the Options screen through its views and the stored preferences. Each test opens a fresh
 * activity and changes the unit, sound and range controls, then reads back what the screen shows
 * and what sits under "unit2", "progress" and "on". Save and the back dialog's positive answer
 * write the choices. Cancel, the negative answer and restore on its own leave the stored values as
 * they were.
 */
package com.wellelix.ultimateemfdetector;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OptionsTest extends AppCase
{
	private Options options;

	private void open()
	{
		options = Robolectric.buildActivity(Options.class).setup().get();
	}

	/**
	 * Besides the three labels, checks that the seek bar sits 100 below the shown range, so "150"
	 * means progress 50.
	 */
	private void shows(String unit, String sound, String range)
	{
		assertEquals(unit, ((TextView) options.findViewById(R.id.unitbtn)).getText().toString());
		assertEquals(sound, ((TextView) options.findViewById(R.id.onbtn)).getText().toString());
		assertEquals(range, ((TextView) options.findViewById(R.id.rangetxt)).getText().toString());
		assertEquals(Integer.parseInt(range) - 100, ((SeekBar) options.findViewById(R.id.rangebar)).getProgress());
	}

	/**
	 * The read defaults match the screen's defaults, so an untouched preference file passes
	 * stored(0, 150, true).
	 */
	private void stored(int unit, int range, boolean sound)
	{
		assertEquals(unit, prefs.getInt("unit2", 0));
		assertEquals(range, prefs.getInt("progress", 150));
		assertEquals(sound, prefs.getBoolean("on", true));
	}

	@Test
	public void saveStoresUnitSoundAndTheRangeAsBarPlus100()
	{
		open();
		shows("uTesla", "On", "150");
		click(options.findViewById(R.id.unitbtn));
		click(options.findViewById(R.id.onbtn));
		((SeekBar) options.findViewById(R.id.rangebar)).setProgress(300);
		shows("Gauss", "Off", "400");
		click(options.findViewById(R.id.savebtn));
		assertTrue(options.isFinishing());
		stored(1, 400, false);
		// A save with no restore before it writes no "showExit" key.
		assertFalse(prefs.contains("showExit"));
	}

	@Test
	public void restoreDefaultsKeptOnlyBySave()
	{
		// Non-default values are stored first, so restore has something to undo.
		prefs.edit().putInt("unit2", 1).putInt("progress", 400).putBoolean("on", false).commit();
		open();
		shows("Gauss", "Off", "400");
		click(options.findViewById(R.id.restorebtn));
		shows("uTesla", "On", "150");
		assertEquals(app.getString(R.string.restored), ShadowToast.getTextOfLatestToast());
		click(options.findViewById(R.id.cancelbtn));
		assertTrue(options.isFinishing());
		// Cancel after restore must keep the stored values, since only save writes the restored
		// defaults.
		stored(1, 400, false);

		open();
		click(options.findViewById(R.id.restorebtn));
		click(options.findViewById(R.id.savebtn));
		stored(0, 150, true);
		// Saving after a restore also sets "showExit" to 1.
		assertEquals(1, prefs.getInt("showExit", 0));
	}

	@Test
	public void backAsksWhetherToSave()
	{
		open();
		click(options.findViewById(R.id.unitbtn));
		// Back is consumed and the activity stays open until the save dialog is answered.
		assertTrue(options.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(options.isFinishing());
		assertEquals(app.getString(R.string.save), title());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(options.isFinishing());
		// The negative answer finishes without keeping the unit change.
		stored(0, 150, true);

		open();
		click(options.findViewById(R.id.unitbtn));
		options.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(options.isFinishing());
		// The positive answer keeps the unit change, and range and sound stay at their defaults.
		stored(1, 150, true);
	}
}

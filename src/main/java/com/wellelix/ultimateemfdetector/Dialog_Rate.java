/*
 * Fills a Dialog the caller supplies with the rate layout, wires its two buttons and shows it.
 * Rate writes show_rate = false to the default preferences, opens the app's store page through an
 * ACTION_VIEW intent built from the activity's package name, then dismisses; Later only dismisses.
 */
package com.wellelix.ultimateemfdetector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

/**
 * Rate prompt that Intro shows. Rate opens the app's store page and stores show_rate = false,
 * which ends the prompts; Later only dismisses.
 */
public class Dialog_Rate
{
	/**
	 * setContentView replaces whatever the dialog held, and show() has already run when this
	 * returns, so a subclass that changes views after calling it changes a dialog already on
	 * screen.
	 */
	public void showDialog(final Activity activity, final Dialog dialog)
	{
		dialog.setTitle(R.string.rate);
		dialog.setContentView(R.layout.dialog_rate);
		Button rate = (Button) dialog.findViewById(R.id.rate);
		Button later = (Button) dialog.findViewById(R.id.later);
		rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putBoolean("show_rate", false);
				// apply stores in the background, but the in-memory preferences see false at once,
				// so a later read in this process already stops the prompts.
				editor.apply();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		later.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}

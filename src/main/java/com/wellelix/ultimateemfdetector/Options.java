/*
 * Edits three settings (unit, on/off and a range value) in fields of the activity, and writes them
 * to the default shared preferences only when the user saves, either with the Save button or with
 * Save in the dialog that Back opens. Values are loaded in onCreate and changed in memory by the
 * button and seek bar listeners. Cancel, or the dialog's Cancel, just finishes the activity and
 * discards them. The activity also loads a banner ad and forwards pause, resume and destroy to it.
 */
package com.wellelix.ultimateemfdetector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Options extends Activity implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * In-memory copy of the "on" preference; it reaches storage only through one of the two save
	 * paths.
	 */
	private Boolean on;
	private Button units,restore,save,cancel,onoff;
	final Context context = this;
	private SeekBar rangebar;
	private TextView rangetxt;
	/**
	 * Range value shown to the user; it is the seek bar progress plus 100, so progress 50 means
	 * 150.
	 */
	private int prog;
	/**
	 * uni is 0 for microtesla and 1 for gauss, as stored under "unit2"; exit becomes 1 only after
	 * Restore and is then written as "showExit".
	 */
	private int uni,exit;
	private AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.options);
		adView = (AdView) findViewById(R.id.adView);
		final AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		units = (Button)findViewById(R.id.unitbtn);
		restore = (Button)findViewById(R.id.restorebtn);
		save = (Button)findViewById(R.id.savebtn);
		cancel = (Button)findViewById(R.id.cancelbtn);
		onoff = (Button)findViewById(R.id.onbtn);
		rangetxt = (TextView)findViewById(R.id.rangetxt);
		rangebar = (SeekBar)findViewById(R.id.rangebar);  
		rangebar.setOnSeekBarChangeListener(this);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		on = preferences.getBoolean("on", true);
		prog = preferences.getInt("progress", 150);
		rangetxt.setText(Integer.toString(prog));
		// The bar works in offsets from 100, so a stored range of 150 puts the thumb at 50.
		rangebar.setProgress(prog-100);
		uni = preferences.getInt("unit2", 0);
		if(uni==0)units.setText("uTesla");
		else units.setText("Gauss");
		if(on)onoff.setText("On");
		else onoff.setText("Off");
		units.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				if(uni==0){
					uni=1;
					units.setText("Gauss");
				} else {
					uni=0;
					units.setText("uTesla");
				}
			}
		});
		onoff.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				if(on){
					on = false;
					onoff.setText("Off");
				} else {
					on = true;
					onoff.setText("On");
				}
			}
		});
		restore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				uni = 0;
				units.setText("uTesla");
				exit = 1;
				rangetxt.setText("150");
				// Setting progress 50 goes through onProgressChanged, which turns it into prog 150
				// to match the text above.
				rangebar.setProgress(50);
				on = true;
				onoff.setText("On");
				Toast.makeText(context, R.string.restored, Toast.LENGTH_SHORT).show();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each put is committed at once; showExit is written only when Restore was
				// pressed, so otherwise any earlier stored showExit is left as it was.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("unit2", uni);
				editor.commit();
				if(exit==1){
					editor.putInt("showExit", exit);
					editor.commit();
				}
				editor.putInt("progress", prog);
				editor.commit();
				editor.putBoolean("on", on);
				editor.commit();
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void onPause() {
		adView.pause();
		super.onPause();
	}
	public void onResume() {
		super.onResume();
		adView.resume();
	}
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Recomputes prog on every change, whether it comes from the user or from setProgress, and
	 * mirrors it in the label.
	 */
	public void onProgressChanged(SeekBar seekbBar, int progress, boolean flag){
		prog = progress+100;
		rangetxt.setText(Integer.toString(prog));
	}
	public void onStartTrackingTouch(SeekBar seekbar){
	}
	public void onStopTrackingTouch(SeekBar seekbBar){
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back opens a dialog instead of leaving: Save writes the same four keys as the Save
			// button, and Cancel leaves without writing; either way the activity finishes.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.save);
			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("progress", prog);
					editor.commit();
					editor.putInt("unit2", uni);
					editor.commit();
					editor.putBoolean("on", on);
					editor.commit();
					if(exit==1){
						editor.putInt("showExit", exit);
						editor.commit();
					}
					finish();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			// the dialog decides whether to leave; don't let the default back handling close the screen
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Serves as the app's main menu. It loads a banner ad, sends the user to a sensor-check screen
 * while the "sensor_check" preference is true, and opens a detector screen directly only once
 * "magnet_check" is true; otherwise it offers the screen through a warning dialog. Default shared
 * preferences hold all persistent state: "show2" and "show1" drive the pro-version and new-app
 * dialogs in onCreate, and "rate_count" is bumped by rate() on each detector launch and read by
 * onResume to decide when a rating dialog appears. rate() uses the preferences and editor fields
 * that onResume sets, so it relies on onResume having run first, which the activity lifecycle
 * ensures before any click.
 */
package com.wellelix.ultimateemfdetector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Random;

public class Intro extends Activity {
	
	/**
	 * Menu buttons, each bound to its listener in onCreate; pro and pro_btn open the same dialog.
	 */
	private Button emf, magnet, about, partners, se,
	simple, more_btn, ghost_btn, pro_btn, pro;
	private AdView adView;
	/**
	 * Set on every onResume and shared with rate(); the editor is reused for each write, with
	 * apply() after each change.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Reused by every handler that launches a screen; it only holds the last intent built.
	 */
	private Intent myintent;
	/**
	 * Activity context used to build dialogs and toasts, which need an activity rather than the
	 * application context.
	 */
	Context context = this;
	/**
	 * Copies of the "show2" and "show1" preferences read in onCreate; show1 is also incremented in
	 * memory by the new-app dialog buttons before being written back.
	 */
	private Boolean show;
	private int show1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		// The completion callback is empty, so the banner request below does not wait for
		// initialization to finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// ADS
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// BUTTONS
		emf = (Button) findViewById(R.id.emf_classic);
		magnet = (Button) findViewById(R.id.magnetometer);
		simple = (Button) findViewById(R.id.simple);
		more_btn = (Button) findViewById(R.id.more_btn);
		ghost_btn = (Button) findViewById(R.id.ghost_btn);
		pro_btn = (Button) findViewById(R.id.pro_version_btn);
		pro = (Button) findViewById(R.id.pro);
		about = (Button) findViewById(R.id.about);
		partners = (Button) findViewById(R.id.partners);
		se = (Button) findViewById(R.id.se);

		// Captured by the click listeners below, which re-read it on each click so they see values
		// written by other screens after onCreate.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		//If the sensors haven't been checked yet, run the sensor check
		if (prefs.getBoolean("sensor_check", true)) {
			// The check runs while "sensor_check" is true, which is also the result when the key
			// has never been written, so a fresh install is routed to the check screen first.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Check_Sensors.class);
			startActivity(intent);
		}

		// The defaults make a fresh install show the pro dialog (show2 true) and start the new-app
		// counter at 0.
		this.show = prefs.getBoolean("show2", true);
		this.show1 = prefs.getInt("show1", 0);

		//show the pro version message
		if (show == true) {
			// Shown on every launch until the user picks the neutral button, which writes show2
			// false.
			showAds();
		}

		//once the pro version message is turned off,
		//increase the counter up to 10, then show the new app dialog until it is answered
		if (show1 < 10) {
			// The counter advances only once show2 is false, one step per onCreate, and the stored
			// value is what the next launch reads. Example: stored 9 becomes 10 here, so the next
			// launch takes the branch below and shows the new-app dialog; the launch that reaches
			// 10 shows nothing.
			if (show == false) {
				SharedPreferences.Editor editor = prefs.edit();
				show1++;
				editor.putInt("show1", show1);
				editor.apply();
			}
		} else if (show1 == 10) {
			// Both dialog buttons move show1 to 11, after which neither branch matches; closing
			// the dialog any other way leaves 10 stored, so it appears again on the next launch.
			showNew();
		}

		//basic EMF detector
		emf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//If the sensors haven't been checked yet, run the sensor check
				if (prefs.getBoolean("sensor_check", true)) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Check_Sensors.class);
					startActivity(intent);
				}
				//If no Magnetometer sensor throw a dialog message
				else if (!prefs.getBoolean("magnet_check", false)) {
					// The argument picks which screen the warning dialog's OK button still opens:
					// 0 for MainActivity, 1 for Magnetometer, 2 for Magnetometer_Simple.
					noMagnetYo(0);
				} else {
					//Rate counter
					rate();
					// rate() has just added one to rate_count; the next onResume of this menu
					// reads that value to decide on a rating dialog.
					myintent = new Intent();
					myintent.setClass(getApplicationContext(), MainActivity.class);
					startActivity(myintent);
				}
			}
		});

		//Magnetometer
		magnet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//If the sensors haven't been checked yet, run the sensor check
				if (prefs.getBoolean("sensor_check", true)) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Check_Sensors.class);
					startActivity(intent);
				}
				//If no Magnetometer sensor throw a dialog message
				else if (!prefs.getBoolean("magnet_check", false)) {
					noMagnetYo(1);
				} else {
					//Rate counter
					rate();
					myintent = new Intent();
					myintent.setClass(getApplicationContext(), Magnetometer.class);
					startActivity(myintent);
				}
			}
		});

		//Magnetometer Simple
		simple.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//If the sensors haven't been checked yet, run the sensor check
				if (prefs.getBoolean("sensor_check", true)) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Check_Sensors.class);
					startActivity(intent);
				}
				//If no Magnetometer sensor throw a dialog message
				else if (!prefs.getBoolean("magnet_check", false)) {
					noMagnetYo(2);
				} else {
					//Rate counter
					rate();
					myintent = new Intent();
					myintent.setClass(getApplicationContext(), Magnetometer_Simple.class);
					startActivity(myintent);
				}
			}
		});

		//More apps button listener
		more_btn.setOnClickListener(new View.OnClickListener(){
       		public void onClick(View view) {
      		    	// Opens the developer's store page in whatever app handles a VIEW intent for
      		    	// the link.
      		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
	    			startActivity(intent);	    	
  			  }
			});

		//UDG promotion
		ghost_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), UDG_Promotion.class);
				startActivity(intent);
			}
		});

		//Pro version button listener
		pro_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				proVersion();
			}
		});

		//Pro version button listener
		pro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			proVersion();
			}
		});

		//Special edition button listener
		se.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				seVersion();
			}
		});

		//About button listener
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), About.class);
				startActivity(intent);
			}
		});

		//Partners button listener
		partners.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Offers a store listing of partner apps; only the positive button leaves the app,
				// and both buttons cancel the dialog.
				AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
				dialog1.setTitle("Night Owl Apps");
				dialog1.setMessage("Check out the apps of our friends in Night Owl Apps!");
				dialog1.setPositiveButton("Google Play", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Night+Owl+Apps"));
						startActivity(intent);
						dialog.cancel();
					}
				});
				dialog1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog alert = dialog1.create();
				alert.show();
			}
		});
	}

	//RATE DIALOG

	//counter
	public void rate() {
		// Reads, increments and writes back rate_count through the editor field that onResume
		// creates; it does not read show_rate, so it counts regardless of that flag.
		int rate_count = preferences.getInt("rate_count",0);
		rate_count += 1;
		editor.putInt("rate_count", rate_count);
		editor.apply();
	}

	@Override
	public void onPause() {
		// The banner is paused before the activity's own pause, and in onResume it is resumed
		// after super.onResume, so the two mirror each other.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Preferences and editor are set here, before any click can call rate().
		preferences = PreferenceManager.getDefaultSharedPreferences(Intro.this);
		editor = preferences.edit();
		if (preferences.getBoolean("show_rate", true)) {
			int rate_count = preferences.getInt("rate_count",0);
			if (rate_count > 0) {
				// A dialog is due at count 3 and then at each multiple of 6 above 7: 12, 18, 24
				// and so on; counts 1, 2 and 4 to 11 show nothing. Since rate() runs after each
				// dialog, the count moves off the trigger value, so later resumes do not repeat
				// the same dialog.
				if (rate_count == 3 || (rate_count > 7 && rate_count % 6 == 0)) {
					// The second getInt repeats rate_count, so this branch is taken only at count
					// 3 while show_promo is still true.
					if (preferences.getBoolean("show_promo", true) && preferences.getInt("rate_count", 0) == 3) {
						Random rand = new Random();
						// nextInt(100) + 1 yields 1 to 100, so values 1 to 15 pick the promo
						// dialog, about 15 percent of the time. Example: 42 falls through to the
						// plain rate dialog.
						int i = rand.nextInt(100) + 1;
						if (i <= 15) {
							Dialog_Rate_Promo rate_promo = new Dialog_Rate_Promo();
							rate_promo.showDialog(this, new Dialog(this));
						} else {
							Dialog_Rate rate = new Dialog_Rate();
							rate.showDialog(this, new Dialog(this));
							// show_promo is cleared only when the plain dialog wins the draw;
							// after a promo dialog it stays true, but the count has moved past 3,
							// so this branch is not taken again.
							editor.putBoolean("show_promo", false);
							editor.apply();
						}
					}
					else {
						Dialog_Rate rate = new Dialog_Rate();
						rate.showDialog(Intro.this, new Dialog(Intro.this));
					}
					// Moves the count off the trigger value, for example 3 to 4 or 12 to 13.
					rate();
				}
			}
		}
		super.onResume();
		adView.resume();
	}
	
	
	@Override
	public void onDestroy() {
		// removeAllViews and destroy run only when the ad view was found.
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
	}

	//SOME DIALOGS HERE
	private void showAds() {
		// The positive button opens the pro listing but keeps show2 true, so the dialog returns on
		// the next launch; only the neutral button stops it.
		AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
		dialog1.setTitle(R.string.prov);
		dialog1.setMessage(R.string.remove);
		dialog1.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					final int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.wellelix.ultimateemfdetectorpro"));
				startActivity(intent);
				Toast.makeText(context, "Thank you !", Toast.LENGTH_SHORT).show();
			}
		});
		dialog1.setNeutralButton(R.string.dont, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				// Written through a fresh editor rather than the field; the new value takes effect
				// on the next onCreate.
				editor.putBoolean("show2", false);
				editor.apply();

				dialog.cancel();
			}
		});
		dialog1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = dialog1.create();
		alert.show();
	}

	//PRO VERSION DIALOG
	private void proVersion() {
		// Unlike showAds, this dialog writes no preference, so either pro button can open it any
		// number of times.
		AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
		dialog1.setTitle("Pro Version");
		dialog1.setMessage("Get the Pro version and enjoy:\n-3 different Sound alarms (max, spike, radar)\n-Vibration alert\n-Variable sampling rate\n-Recording with timer\n-No ads\n-A few backgrounds and skins for the detector\n\nThank you for the support :)");
		dialog1.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
								final int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.wellelix.ultimateemfdetectorpro"));
				startActivity(intent);
				Toast.makeText(context, "Thank you !", Toast.LENGTH_SHORT).show();
			}
		});
		dialog1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = dialog1.create();
		alert.show();
	}

	//SPECIAL EDITION DIALOG
	private void seVersion() {
		// Same layout as the pro dialog but pointing to another listing; it also writes nothing.
		AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
		dialog1.setTitle("Special Edition");
		dialog1.setMessage("Get the Special Edition and enjoy\na new look on the EMF Detector with\n-Radar sound and graph\n-Vibration alert\n-Responsive data bars\n-No ads\n\nThis version is available for sale as a whole app.\nContact for more.\n\nThank you for the support :)");
		dialog1.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
								final int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=wellelix.xyz.customemfmre"));
				startActivity(intent);
				Toast.makeText(context, "Thank you !", Toast.LENGTH_SHORT).show();
			}
		});
		dialog1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = dialog1.create();
		alert.show();
	}

	private void showNew() {
		AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
		dialog1.setTitle(R.string.new1);
		dialog1.setMessage(R.string.new2);
		dialog1.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					final int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.wellelix.ultimateemfdetectorstandalone"));
				startActivity(intent);
				Toast.makeText(context, "Thank you !", Toast.LENGTH_SHORT).show();
			
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				// The in-memory show1 from onCreate goes from 10 to 11, so the stored value passes
				// 10 and the dialog stops appearing.
				show1++;
				editor.putInt("show1", show1);
				editor.apply();
			}
		});
		dialog1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Declining still opens the Magnetometer screen and stores the same step to 11; it
				// does not call rate() and does not check sensor_check or magnet_check first.
				myintent = new Intent();
				myintent.setClass(getApplicationContext(), Magnetometer.class);
				startActivity(myintent);
				dialog.cancel();
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				show1++;
				editor.putInt("show1", show1);
				editor.apply();
			}
		});
		
		AlertDialog alert = dialog1.create();
		alert.show();
	}
	
	private void noMagnetYo(final int act_type) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("No sensor!!!");
		dialog.setMessage("This device has NO magnetic sensor.\nThe app can NOT work without a magnetic sensor because it only shows real sensor data.\nPlease uninstall");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// Any act_type other than 0, 1 or 2 opens no screen, though rate() below still
				// counts it.
				if (act_type == 0) {
					myintent = new Intent();
					myintent.setClass(getApplicationContext(), MainActivity.class);
					startActivity(myintent);
				} else if (act_type == 1) {
					myintent = new Intent();
					myintent.setClass(getApplicationContext(), Magnetometer.class);
					startActivity(myintent);
				} else if (act_type == 2) {
					myintent = new Intent();
					myintent.setClass(getApplicationContext(), Magnetometer_Simple.class);
					startActivity(myintent);
				}
				// The launch is counted here just as on the normal path, so rating dialogs also
				// follow on devices without the sensor.
				rate();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves rate_count unchanged and opens nothing.
				dialog.dismiss();
			}
		});

		AlertDialog alert = dialog.create();
		alert.show();
	}
}

/*
 * Runs the main meter screen. It reads the magnetometer, keeps a running mean of the field
 * magnitude over the last ten events, and shows that mean as text, on a six-step LED bar and as a
 * needle angle, using a full scale and unit read from shared preferences. A power switch shows or
 * hides the readouts. While the device is on and a recording is running, a Handler runnable sends
 * the latest magnitude and axis values to Recorder_Classic every 33 ms. onResume registers the
 * sensor listener, rereads preferences and starts the sampling chain; onPause, onStop and
 * onDestroy undo these steps. Other buttons keep the screen on, show help, open Options or offer
 * the store page.
 */
package com.wellelix.ultimateemfdetector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements SensorEventListener {

	Context context = this;

	// update every 33 milliseconds
	private final static int SAMPLING_PERIOD = 33;
	/**
	 * Request code sent with the storage permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int PERMISSION_STORAGE = 0;
	private SharedPreferences preferencesS;
	private AdView adView;
	private Button menu;
	private Button help;
	private Button ads;
	private Button keep_on;
	private SensorManager sensorManager;
	private TextView fieldS;
	private TextView x;
	private TextView y;
	private TextView z;
	private ImageView lcd;
	private ImageView main_switch;
	private ImageView classic_rec;
	private ImageView bar;
	private ImageView main_led;
	private ImageView main_needle;
	private TextView max;
	private TextView min;
	private TextView unitT;
	private TextView t1;
	private TextView t2;
	private TextView t3;
	private TextView t4;
	private TextView t5;
	private TextView t6;
	/**
	 * Full-scale reading from preference "progress", default 150, read in both onCreate and
	 * onResume.
	 */
	private int maxField;
	/**
	 * Width of one LED bar step. This initialiser runs while maxField is still 0, so it gives 0
	 * until onCreate or onResume recomputes it; for example, a maxField of 150 gives 25.
	 */
	private int range = maxField / 6;
	/**
	 * A value of 0 shows whole sensor values and 1 shows them divided by 100. A stored 2 is turned
	 * into 1 when preferences load.
	 */
	private int unit = 0;
	/**
	 * Ten-sample mean as an int, set in onSensorChanged. It drives the main reading, min/max, bar
	 * and needle.
	 */
	private int temp;
	/**
	 * Whether the power switch plays its click sound, from preference "on", default true.
	 */
	private boolean on;
	/**
	 * Gates the sensor display and recording. Only the main switch changes it.
	 */
	private boolean poweron = false;
	/**
	 * Set true at the end of onResume and false in onPause, onStop and onDestroy. It is read only
	 * in onCreate.
	 */
	private boolean done = false;
	/**
	 * Last needle rotation in degrees, clamped to 0..75. It is kept so the power-off sweep starts
	 * from where the needle stands.
	 */
	private int angle;
	/**
	 * Magnitude of the latest field vector, not averaged. The sampling runnable records it.
	 */
	private double strength = 0.0;
	/**
	 * Extremes of temp. The switch resets both on every press, so each power-on starts a fresh
	 * min/max.
	 */
	private float maxS = 0, minS = 1000;
	private MediaPlayer playerClick = null;
	private Recorder_Classic recorder;
	private boolean isRecording = false;
	/**
	 * Mirrors whether FLAG_KEEP_SCREEN_ON was added, so the button can toggle it and onDestroy can
	 * clear it.
	 */
	private boolean screen_on = false;

	/**
	 * Handler for sampling
	 */
	private Handler mHander = new Handler();
	private boolean handle = false;

	/**
	 * Runnable for sampling
	 */
	private final Runnable samlping_runnable = new Runnable() {

		@Override
		public void run() {
			// The runnable reposts itself every SAMPLING_PERIOD while handle is true. onPause
			// clears handle and removes the pending post to end the chain, and onResume posts it
			// again.
			if (handle) {
				// Unit 0 records the raw sensor values. Unit 1 records every value divided by 100,
				// matching the text readouts for that unit.
				if (isRecording && poweron){
					if(unit == 0){
						recorder.appendData(strength, data[0], data[1],
								data[2]);
					}else if(unit == 1){
							recorder.appendData(strength / 100.0, data[0] / 100f,
									data[1] / 100f, data[2] / 100f);
					}
				}
				mHander.postDelayed(samlping_runnable, SAMPLING_PERIOD);
			}

		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.main_layout);
		// Sensor manager
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// UI elements
		main_switch = (ImageView) findViewById(R.id.MainSwitch);
		main_led = (ImageView) findViewById(R.id.MainLED);
		main_needle = (ImageView) findViewById(R.id.Needle);
		lcd = (ImageView) findViewById(R.id.LCD);
		bar = (ImageView) findViewById(R.id.bar);
		classic_rec = (ImageView) findViewById(R.id.classic_rec);

		fieldS = (TextView) findViewById(R.id.fieldS);
		x = (TextView) findViewById(R.id.X);
		y = (TextView) findViewById(R.id.Y);
		z = (TextView) findViewById(R.id.Z);
		max = (TextView) findViewById(R.id.Max);
		min = (TextView) findViewById(R.id.Min);
		t1 = (TextView) findViewById(R.id.magnet_t);
		t2 = (TextView) findViewById(R.id.magnet_z);
		t3 = (TextView) findViewById(R.id.rangetxt);
		t4 = (TextView) findViewById(R.id.TextView04);
		t5 = (TextView) findViewById(R.id.TextView05);
		t6 = (TextView) findViewById(R.id.TextView06);
		unitT = (TextView) findViewById(R.id.unit);

		menu = (Button) findViewById(R.id.menu);
		help = (Button) findViewById(R.id.help);
		ads = (Button) findViewById(R.id.remove_ads);

		// Hide readings until the device is switched on
		fieldS.setVisibility(View.INVISIBLE);
		x.setVisibility(View.INVISIBLE);
		y.setVisibility(View.INVISIBLE);
		z.setVisibility(View.INVISIBLE);
		max.setVisibility(View.INVISIBLE);
		min.setVisibility(View.INVISIBLE);
		t1.setVisibility(View.INVISIBLE);
		t2.setVisibility(View.INVISIBLE);
		t3.setVisibility(View.INVISIBLE);
		t4.setVisibility(View.INVISIBLE);
		t5.setVisibility(View.INVISIBLE);
		t6.setVisibility(View.INVISIBLE);

		keep_on = (Button) findViewById(R.id.keep_on);

		// The recorder gets the record button view so it can work with that view directly.
		recorder = new Recorder_Classic(context, classic_rec);

		keep_on.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (screen_on) {
					screen_on = false;
					keep_on.setBackgroundResource(R.drawable.screen_off_tmp);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					Toast.makeText(context,
							"Screen will time out automatically",
							Toast.LENGTH_LONG).show();
				} else {
					screen_on = true;
					keep_on.setBackgroundResource(R.drawable.screen_on_tmp);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					Toast.makeText(context, "Screen will remain on",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		ads.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.prov);
				builder.setMessage(R.string.remove);
				builder.setPositiveButton(R.string.play,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=com.wellelix.ultimateemfdetectorpro"));
								startActivity(intent);
								Toast.makeText(context, "Thank you !",
										Toast.LENGTH_SHORT).show();
							}
						});

				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		preferencesS = PreferenceManager.getDefaultSharedPreferences(context);
		// done is false on every new instance, so this block runs each time onCreate does.
		// onResume then repeats the same reads.
		if (!done) {
			maxField = preferencesS.getInt("progress", 150);
			unit = preferencesS.getInt("unit2", 0);
			on = preferencesS.getBoolean("on", true);
			if (unit == 0) {
				unitT.setText(getString(R.string.unit1));
			} else if (unit == 1) {
				unitT.setText(getString(R.string.unit2));
			}else  if(unit == 2){
				// Map the legacy unit value 2 to unit 1
				unit = 1;
				unitT.setText(getString(R.string.unit2));
			}
			// Integer division: a maxField of 150 gives steps of 25, and 100 gives 16.
			range = maxField / 6;
		}

		classic_rec.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View arg0) {

				// A recording can start only while powered on, and only if the recorder
				// initialises. Without the storage permission it is asked for first; otherwise
				// isRecording takes whatever startRecording reports.
				if(poweron){
					if (recorder.init()) {
						// The permission answer arrives in onRequestPermissionsResult, which only
						// shows a toast and calls recorder.stop. Recording therefore does not
						// start on that path, and the user must tap again once permission is
						// granted.
						if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
						else
							isRecording =  recorder.startRecording(unit);
					}
				}

				// The button-down sound plays on every tap, even while powered off. It ignores the
				// "on" sound preference that the main switch checks.
				clickDown();
			}
		});

		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent settingsActivity = new Intent();
				settingsActivity.setClass(getApplicationContext(),
						Options.class);
				startActivity(settingsActivity);

			}
		});

		help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showHelp();

			}
		});

		main_switch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				maxS = 0;
				minS = 1000;
				if (!poweron) {
					poweron = true;
					main_switch.setBackgroundResource(R.drawable.on_red);
					main_led.setImageResource(R.drawable.redon);
					fieldS.setVisibility(View.VISIBLE);
					x.setVisibility(View.VISIBLE);
					y.setVisibility(View.VISIBLE);
					z.setVisibility(View.VISIBLE);
					max.setVisibility(View.VISIBLE);
					min.setVisibility(View.VISIBLE);
					t1.setVisibility(View.VISIBLE);
					t2.setVisibility(View.VISIBLE);
					t3.setVisibility(View.VISIBLE);
					t4.setVisibility(View.VISIBLE);
					t5.setVisibility(View.VISIBLE);
					t6.setVisibility(View.VISIBLE);
					lcd.setBackgroundResource(R.drawable.lcd_on);
				} else {
					poweron = false;
					main_switch.setBackgroundResource(R.drawable.off_red);
					main_led.setImageResource(R.drawable.redoff);
					// Turning off mid-recording finishes the recording. The sampling runnable also
					// stops appending, because it requires poweron.
					if(isRecording){
						recorder.finishRecording();
					}
					fieldS.setVisibility(View.INVISIBLE);
					x.setVisibility(View.INVISIBLE);
					y.setVisibility(View.INVISIBLE);
					z.setVisibility(View.INVISIBLE);
					max.setVisibility(View.INVISIBLE);
					min.setVisibility(View.INVISIBLE);
					t1.setVisibility(View.INVISIBLE);
					t2.setVisibility(View.INVISIBLE);
					t3.setVisibility(View.INVISIBLE);
					t4.setVisibility(View.INVISIBLE);
					t5.setVisibility(View.INVISIBLE);
					t6.setVisibility(View.INVISIBLE);
					lcd.setBackgroundResource(R.drawable.lcd_off);

				}
				// The sound preference only affects this switch sound, not clickDown.
				if (on) {
					clickSound();
				}

			}
		});

	}

	public void clickSound() {
		// Any previous click player is replaced. The completion listener releases the player that
		// finished, and any failure to create or start it is swallowed so the button still works
		// silently.
		this.playerClick = new MediaPlayer();
		playerClick.reset();
		playerClick.release();
		try {
			this.playerClick = MediaPlayer.create(this, R.raw.click);
			playerClick.start();
			playerClick
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (playerClick != null) {
								try {
									mp.release();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * Follows the same sequence as clickSound but plays btn_down. Any previous player in
	 * playerClick is replaced, and failures are swallowed.
	 */
	public void clickDown() {
		this.playerClick = new MediaPlayer();
		playerClick.reset();
		playerClick.release();
		try {
			this.playerClick = MediaPlayer.create(this, R.raw.btn_down);
			playerClick.start();
			playerClick
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (playerClick != null) {
								try {
									mp.release();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					});
		} catch (Exception e) {

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {

		switch (requestCode) {
			case PERMISSION_STORAGE: {

				// Both outcomes end with recorder.stop; only the toast differs. An empty
				// grantResults array counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Toast.makeText(context, "Ready to record", Toast.LENGTH_LONG)
							.show();
					recorder.stop();

				} else {
					Toast.makeText(context,
							"Please accept the permission in order to record to storage",
							Toast.LENGTH_LONG).show();
					recorder.stop();
				}
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the same sensor that onResume registered, then releases the last click
		// player and the ad view.
		sensorManager.unregisterListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
		if (playerClick != null) {
			try {
				playerClick.release();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}

		// The flag is cleared only if the keep-on button set it.
		if(screen_on){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		done = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// The listener is removed on pause, so no sensor events arrive until onResume registers it
		// again.
		sensorManager.unregisterListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
		if (playerClick != null) {
			try {
				playerClick.release();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Marks preferences as stale; onResume sets this back to true after rereading them.
		done = false;

		// A running recording is finished whenever the screen leaves the foreground.
		if (isRecording) {
			recorder.finishRecording();
		}
		adView.pause();
		handle = false;
		// Removing the pending post together with clearing handle ends the 33 ms chain, so
		// onResume's post cannot leave two chains running.
		mHander.removeCallbacks(samlping_runnable);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registers at the fastest delivery rate. onSensorChanged runs for every event even while
		// powered off, where it takes the needle-reset branch.
		sensorManager.registerListener(
				this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_FASTEST);

		// Read preferences from options
		preferencesS = PreferenceManager.getDefaultSharedPreferences(context);
		// Preferences are reread on every resume so changes made in Options apply on return.
		unit = preferencesS.getInt("unit2", 0);
		maxField = preferencesS.getInt("progress", 150);
		on = preferencesS.getBoolean("on", true);
		if (unit == 0) {
			unitT.setText(getString(R.string.unit1));
		} else if (unit == 1) {
			unitT.setText(getString(R.string.unit2));
		} else if(unit == 2){
			// Map the legacy unit value 2 to unit 1
			unit = 1;
			unitT.setText(getString(R.string.unit2));
		}

		// Start sampling
		handle = true;
		mHander.post(samlping_runnable);

		// Recomputed after maxField is reloaded, so the bar and needle use the new full scale.
		range = maxField / 6;
		done = true;
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onStop() {
		done = false;
		sensorManager.unregisterListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
		super.onStop();
	}

	/**
	 * The latest event's axis values, shared with the sampling runnable. It holds the event's own
	 * array, not a copy.
	 */
	private float[] data = new float[] { 0, 0, 0 };
	/**
	 * Running sum of the ten values in AJStrengthArray. It starts at 450, which matches the ten
	 * seeded entries of 45.
	 */
	private double AJStrength = 450.0;
	/**
	 * Ring buffer of the last ten magnitudes, seeded so the mean starts at 45 before real events
	 * fill it.
	 */
	private double[] AJStrengthArray = new double[] { 45.0, 45.0, 45.0, 45.0, 45.0,
			45.0, 45.0, 45.0, 45.0, 45.0 };
	/**
	 * Next slot to overwrite, cycling from 0 to 9.
	 */
	private int AJCounter = 0;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			if (poweron) {
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					// Euclidean length of the three axis values, i.e. the total field magnitude
					// independent of device orientation.
					strength = Math.sqrt((event.values[0] * event.values[0])
							+ (event.values[1] * event.values[1])
							+ (event.values[2] * event.values[2]));
					data = event.values;
					// Rolling sum update: subtract the value in the slot about to be overwritten,
					// store the new magnitude, then add it. This keeps AJStrength equal to the sum
					// of the ten stored values without re-adding them all.
					AJStrength -= AJStrengthArray[AJCounter];
					AJStrengthArray[AJCounter] = strength;
					AJStrength += strength;
					AJCounter++;
					if (AJCounter > 9) {
						AJCounter = 0;
					}
					// The cast applies to AJStrength before the division, so the mean is
					// truncated. For example, a sum of 523.7 becomes 523 and then 52.
					temp = (int) AJStrength / 10;
					// Set reading according to the unit
					if (unit == 0) {
						fieldS.setText(Integer.toString(temp));
						x.setText(Integer.toString((int) event.values[0]));
						y.setText(Integer.toString((int) event.values[1]));
						z.setText(Integer.toString((int) event.values[2]));
						// The extremes are those of the ten-sample mean temp. minS starts at 1000
						// so the first reading replaces it.
						if (temp > maxS)
							maxS = temp;
						if (temp < minS)
							minS = temp;
						max.setText(Integer.toString((int) maxS));
						min.setText(Integer.toString((int) minS));
					} else if (unit == 1) {
						// In unit 1 the main reading shows the instantaneous magnitude divided by
						// 100, not the mean. Max and min still track temp and are scaled by 100
						// for display.
						fieldS.setText(Double.toString((strength / 100)));
						x.setText(Double.toString((event.values[0] / 100f)));
						y.setText(Double.toString((event.values[1] / 100f)));
						z.setText(Double.toString((event.values[2] / 100f)));
						if (temp > maxS)
							maxS = temp;
						if (temp < minS)
							minS = temp;
						max.setText(Double.toString((maxS / 100f)));
						min.setText(Double.toString((minS / 100f)));
					}

					// Picks the bar image by which sixth of full scale temp falls in. With range
					// 25, a temp of 52 is below 75, giving led_bar_3, and anything from 125 up
					// gives led_bar_6.
					if (temp == 0) {
						bar.setImageResource(R.drawable.led_bar_off);
					} else if (temp < range) {
						bar.setImageResource(R.drawable.led_bar_1);
					} else if (temp < range * 2) {
						bar.setImageResource(R.drawable.led_bar_2);
					} else if (temp < range * 3) {
						bar.setImageResource(R.drawable.led_bar_3);
					} else if (temp < range * 4) {
						bar.setImageResource(R.drawable.led_bar_4);
					} else if (temp < range * 5) {
						bar.setImageResource(R.drawable.led_bar_5);
					} else if (temp >= range * 5) {
						bar.setImageResource(R.drawable.led_bar_6);
					}
					// Maps temp linearly onto a 75-degree sweep using integer arithmetic. With
					// range 25 and temp 52, 52 × 75 / 150 gives 26 degrees. Values past full scale
					// are clamped below.
					angle = ((temp * 75) / (range * 6));

					// Limit needle position
					if (angle > 75) {
						angle = 75;
					} else if (angle < 0) {
						angle = 0;
					}
					Matrix matrix = new Matrix();
					main_needle.setScaleType(ScaleType.MATRIX);
					// Rotate the needle image in view
					matrix.setRotate(angle, main_needle.getWidth() / 2,
							(float) (main_needle.getHeight() / 1.1787));
					main_needle.setImageMatrix(matrix);

				}
			} else {

				// The power-off path runs on every sensor event while off. It blanks the bar and
				// brings the needle back to zero.
				bar.setImageResource(R.drawable.led_bar_off);
				int i = angle;
				// Steps the rotation from the last angle down to 0 one degree at a time. All steps
				// run within this call, so the matrix left in place is the zero rotation.
				while (i >= 0) {
					Matrix matrix = new Matrix();
					main_needle.setScaleType(ScaleType.MATRIX);
					// Rotate the needle image in view
					matrix.setRotate(i, main_needle.getWidth() / 2,
							(float) (main_needle.getHeight() / 1.1787));
					main_needle.setImageMatrix(matrix);
					i--;
				}

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here. Every key, back included, still goes on to the
		// default handling at the end.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			int rateShow;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// "showRate" defaults to 2. On the first back press the activity finishes and the
			// value is set to 1, so later back presses skip the direct finish and rely on the
			// default handling.
			rateShow = prefs.getInt("showRate", 2);
			if (rateShow != 1) {
				if (rateShow == 2) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("showRate", 1);
					editor.commit();
				}
				finish();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a plain help dialog whose only button closes it. It shares no state with the meter.
	 */
	public void showHelp() {
		// Show dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.helpbtn);
		builder.setMessage(R.string.helptxt);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}

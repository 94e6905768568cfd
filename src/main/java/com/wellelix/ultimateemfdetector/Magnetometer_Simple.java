/*
 * Shows live magnetic field strength from the device magnetometer and can log it through a
 * Recorder. onSensorChanged computes the vector magnitude, colors the readout by band, and stores
 * the magnitude and raw axes in shared fields. A Handler loop started in onResume reads those
 * fields every 50 ms, scales them for the current mode and unit, then displays them and appends
 * them to the recorder while recording. Buttons switch between B and H field modes, cycle and save
 * the unit, keep the screen on, open help or a calibration dialog, and start recording. onPause
 * stops the loop, unregisters the sensor and finishes any active recording.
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
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

public class Magnetometer_Simple extends Activity implements SensorEventListener {

	/**
	 * Activity reference used for toasts, dialogs, preferences and the recorder.
	 */
	Context context = this;
	private SensorManager sensorManager;
	private TextView fieldTxT, unit_txt, type_txt, active_help;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Magnitude of the latest magnetometer vector. The sensor callback writes it and the sampling
	 * runnable reads it.
	 */
	private double strength = 0;
	private Button but_unit, help, record, ads, type, calibrate, keep_on;
	/**
	 * True shows raw or B-unit values and enables the unit button. False shows the H conversion
	 * and leaves the unit button inert.
	 */
	private boolean isBFieldMode = true;
	DecimalFormat Format = new DecimalFormat("##0.00#");
	/**
	 * Holds the event's own values array from the latest sensor event, as raw x, y, z.
	 */
	private float[] data = {0, 0, 0};
	private boolean isRecording = false;
	private boolean screen_on = false;
	/**
	 * Unit index 0, 1 or 2, saved under "unit2". It picks both the label and the scaling in the
	 * sampling runnable.
	 */
	private int unit;
	// Ad
	private AdView adView;
	/**
	 * Receives the record, unit and type buttons, and takes samples through appendData while
	 * isRecording is set.
	 */
	private Recorder recorder;
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	public static final int PERMISSION_STORAGE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magnet_simple);

// Ad
		// Lookup your AdView
		adView = (AdView) findViewById(R.id.adView);
		// Request an ad
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		fieldTxT = (TextView) findViewById(R.id.fieldTxT);
		unit_txt = (TextView) findViewById(R.id.unit_txt);
		type_txt=(TextView)findViewById(R.id.type_text);
		active_help=(TextView)findViewById(R.id.active_help);
		but_unit = (Button) findViewById(R.id.but_unit);
		help=(Button)findViewById(R.id.help);
		record=(Button)findViewById(R.id.about);
		ads=(Button)findViewById(R.id.exit);
		type=(Button)findViewById(R.id.field_type);
		calibrate=(Button)findViewById(R.id.calibrate);
		keep_on=(Button)findViewById(R.id.keep_on);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();

		// A missing preference gives unit 0. A stored value outside 0 to 2 leaves the label as the
		// layout's default.
		unit = preferences.getInt("unit2", 0);
		if(unit==0)
			unit_txt.setText(getString(R.string.unit1));
		else if(unit==1)
			unit_txt.setText(getString(R.string.unit2));
		else if(unit==2)
			unit_txt.setText(getString(R.string.unit4));
		// Built after the buttons are looked up, because the recorder is given the button
		// references.
		recorder = new Recorder(context, record, but_unit, type);

        keep_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the window's keep-screen-on flag and mirrors it in screen_on, so
                // onDestroy can clear it.
                if(screen_on){
                    screen_on = false;
                    keep_on.setBackgroundResource(R.drawable.screen_off);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(context, "Screen will time out automatically", Toast.LENGTH_LONG).show();
                } else {
                    screen_on = true;
                    keep_on.setBackgroundResource(R.drawable.screen_on);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(context, "Screen will remain on", Toast.LENGTH_LONG).show();
                }
            }

        });

		type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Entering B mode restores the saved unit's label. Entering H mode shows a single
				// fixed unit and greys out the unit button, which does nothing in that mode.
				if (isBFieldMode==false) {
					isBFieldMode = true;
					active_help.setText(getString(R.string.help1));
					type_txt.setText(getString(R.string.magB));
					but_unit.setBackgroundResource(R.drawable.blank_btn);
					but_unit.setTextColor(Color.parseColor("#ffffff"));
					if(unit==0)
						unit_txt.setText(getString(R.string.unit1));
					else if(unit==1)
						unit_txt.setText(getString(R.string.unit2));
					else if(unit==2)
						unit_txt.setText(getString(R.string.unit4));
				} else {
					isBFieldMode = false;
					active_help.setText(getString(R.string.help2));
					unit_txt.setText(getString(R.string.unit3));
					type_txt.setText(getString(R.string.magH));
					but_unit.setBackgroundResource(R.drawable.blank_dark_btn);
					but_unit.setTextColor(Color.parseColor("#555555"));
				}
			}

		});
		but_unit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cycles 0, 1, 2, then back to 0: from unit 2, 2 + 1 = 3 wraps to 0. commit writes
				// the choice synchronously so it survives restarts.
				if (isBFieldMode) {
					unit = unit + 1;
					if (unit == 3) unit = 0;
					editor.putInt("unit2", unit);
					editor.commit();
					if(unit==0)
						unit_txt.setText(getString(R.string.unit1));
					else if(unit==1)
						unit_txt.setText(getString(R.string.unit2));
					else if(unit==2)
						unit_txt.setText(getString(R.string.unit4));
				}
			}

		});


        // Offers a store page in a dialog. Cancel only dismisses it.
        ads.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setup the alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.prov);
                builder.setMessage(R.string.remove);
                // add a button
                builder.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.emfdetectorpro"));
                        startActivity(intent);
                        Toast.makeText(context, "Thank you !", Toast.LENGTH_SHORT).show();
                    }
                });
                // add a button
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        });

        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), Help.class);
                startActivity(intent);
            }

        });

        record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recording starts only if recorder.init() returns true, and the storage
                // permission is asked for first. isRecording then takes the result of startRecording.
                if(recorder.init()){
                    // If permission is missing, the request's outcome arrives in
                    // onRequestPermissionsResult, and isRecording is not changed on this tap.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                    else
                        isRecording = recorder.startRecording(unit, isBFieldMode);
                }
            }

        });
        calibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCali();
            }
        });
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


		// Both outcomes show a toast and call recorder.stop(). Neither starts recording, so
		// isRecording keeps its value.
		switch (requestCode) {
			case PERMISSION_STORAGE: {

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Toast.makeText(context, "Ready to record", Toast.LENGTH_LONG).show();
					recorder.stop();
				} else {

					Toast.makeText(context, "Please accept the permission in order to record to storage", Toast.LENGTH_LONG).show();
					recorder.stop();
				}

			}
		}
	}

	/**
	 * Main-thread handler that drives the sampling loop.
	 */
	private Handler mHander = new Handler();
	/**
	 * Gate for the sampling loop: set in onResume, cleared in onPause.
	 */
	private boolean handle = false;

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this){
			if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){

                // Euclidean magnitude of the three axes. Example: values 30, 40, 0 give sqrt(900 +
                // 1600) = 50.
                strength=Math.sqrt(event.values[0]*event.values[0]+event.values[1]*event.values[1]+event.values[2]*event.values[2]);
                // Keeps a reference to the event's array instead of copying the three values.
                data = event.values;
				// Bands are checked in order with the upper limit included from 70 on. Strength 50
				// fails < 50 and lands in the <= 70 band, while 49.9 takes the first color.
				if (strength<50)
					fieldTxT.setTextColor(Color.parseColor("#00FF00"));
				else if (strength<=70)
					fieldTxT.setTextColor(Color.parseColor("#77FF00"));
				else if (strength<=270)
					fieldTxT.setTextColor(Color.parseColor("#C4FF00"));

				else if (strength<=470)
					fieldTxT.setTextColor(Color.parseColor("#FFC400"));

				else if (strength<=670)
					fieldTxT.setTextColor(Color.parseColor("#FF8000"));
				else
					fieldTxT.setTextColor(Color.parseColor("#FF0000"));

			}
		}

	}
	/**
	 * Shows a calibration message with a single OK button that dismisses it. The dialog changes no
	 * state.
	 */
	private void showCali() {
		// setup the alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.cali1);
		builder.setMessage(R.string.cali2);

		// add a button
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// create and show the alert dialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onDestroy() {

		// Unregisters again as a final step, even though onPause and onStop already do the same.
		sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
		// Destroy the AdView FOR ADS
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
        if(screen_on){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Stops sensor updates and the sampling loop together. Setting handle false and removing
		// the pending post means no further run appends data.
		sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
		adView.pause();
		handle = false;
		mHander.removeCallbacks(samlping_runnable);
		// Ends an active recording when the activity leaves the foreground. isRecording itself is
		// not cleared here.
		if(isRecording){
			recorder.finishRecording();
		}

		super.onPause();

	}

	@Override
	protected void onResume() {
		// Registers at the fastest rate, but the display and recording only sample the latest
		// value every 50 ms through the runnable posted below.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_FASTEST);
		handle = true;
		mHander.post(samlping_runnable);
		super.onResume();
		// Resume the AdView
		adView.resume();

	}

	@Override
	protected void onStop() {
		// Unregisters on stop, so the listener is released even if this path runs without onPause
		// having unregistered it.
		sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));

		super.onStop();
	}

	private final Runnable samlping_runnable = new Runnable() {

		@Override
		public void run() {
			// When handle is false the runnable returns without reposting, which ends the loop.
			// onPause clears it and removes the pending post, and onResume restarts the loop.
			if(handle) {
				if(!isBFieldMode){
					// H mode scales by 4π/100. Example: strength 50 gives 50 × 4π / 100 ≈ 6.283,
					// and each axis is scaled the same way before recording.
					fieldTxT.setText("" + (strength * 4 * Math.PI / 100));	//convert unit
					if(isRecording){
						recorder.appendData((float)(strength * 4 * Math.PI / 100), (float)(data[0] * 4 * Math.PI / 100), (float)(data[1] * 4 * Math.PI / 100), (float)(data[2] * 4 * Math.PI / 100));
					}
				} else{
					// Unit 0 shows and records the sensor values unchanged.
					if(unit==0){
						fieldTxT.setText(""+strength);
						if(isRecording){
							recorder.appendData(strength, data[0], data[1], data[2]);
						}
					}
					else if(unit==1){
						// Unit 1 divides by 100, so strength 50 shows 0.5.
						fieldTxT.setText(""+(strength/100));
						if(isRecording){
							recorder.appendData((strength/100), (data[0]/100), (data[1]/100), (data[2]/100));
						}
					}

					else if(unit==2){
						// Unit 2 multiplies by 10, so strength 50 shows 500.
						fieldTxT.setText(""+(strength*10));
						if(isRecording){
							recorder.appendData((strength*10), (data[0]*10), (data[1]*10), (data[2]*10));
						}
					}

				}

				// Reposts itself only while handle is true, which gives a sample about every 50
				// ms.
				mHander.postDelayed(samlping_runnable, 50);
			}
		}
	};

}

/*
 * Turns the device's magnetic-field sensor readings into a live meter with a magnitude readout,
 * per-axis values, a color band, running minimum and maximum, a scrolling graph and optional
 * recording. onSensorChanged stores the latest reading in strength and data, recolors the readout
 * and updates minS and maxS. samlping_runnable ticks on the main thread about every 33 ms,
 * converts those stored values into the chosen unit, writes the labels, appends graph points and
 * passes samples to the recorder. The button listeners only change shared state (graphType, unit,
 * magneticFluxMode, screen_on) that the next sensor event or tick then uses. onResume must
 * register the listener and start the tick loop; onPause stops both and finishes any active
 * recording.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DecimalFormat;

public class Magnetometer extends Activity implements SensorEventListener {

    private SensorManager sensorManager;
    /**
     * Euclidean magnitude of the latest X, Y, Z reading, in the sensor's raw unit; the unit 0
     * display shows it unchanged, and every other display unit is derived from it.
     */
    private double strength = 0.0;
    /**
     * When true, B is shown in the unit chosen by the unit button; when false, H is shown by
     * multiplying by 4π/100, and the unit button does nothing.
     */
    private boolean magneticFluxMode = true; //false: magnetic Field(H)
    private Button graph_h, calibrate, but_unit, graph_b, graph_bh, graph_xyz, graph_off, type, ads, help, record;
    private LineGraphSeries<DataPoint> ac_x_line, ac_y_line, ac_z_line;
    private GraphView graph;
    private TextView fieldTxT, x, y, z, min, max, unit_txt, type_txt;
    /**
     * Needs at least one integer digit and 2 or 3 decimals, so 0.5 becomes "0.50" and 6.2831853
     * becomes "6.283"; fieldTxT does not use it and shows the raw String.valueOf text.
     */
    DecimalFormat Format = new DecimalFormat("##0.00#");
    /**
     * X coordinate of the next graph point; each tick that draws adds 1, and every graph-mode
     * button sets it back to 0.
     */
    private double graphLastXValue = 0; // the current time stamp
    /**
     * Starting values chosen so that the first reading between 0 and 1000 replaces both; tapping
     * min or max puts these same starting values back.
     */
    private double maxS = 0.0, minS = 1000.0;
    private int width = 3; //Graph line's width
    /**
     * graphType codes used by the runnable: 0 off, 1 B on the X line, 2 B on X plus H on Y, 3 the
     * three axes, 4 H on the Y line; datapoints is both the series length cap and the viewport
     * width.
     */
    private int graphType = 0, datapoints = 100; // 0: off
    /**
     * 0, 1 and 2 select the labels unit1, unit2 and unit4; it is restored from and saved to the
     * preference "unit2".
     */
    private int unit;
    /**
     * Latest raw X, Y, Z values; starts as zeros so the first tick can run before any sensor event
     * arrives.
     */
    private float[] data = {0, 0, 0};
    private AdView adView;
    Context context = this;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
	private Button keep_on; //Turn screen on
	private boolean screen_on = false;
	//* Sampling *//
    private Handler mHander = new Handler();
    /**
     * Gate for the sampling loop; onResume sets it and onPause clears it, and the runnable reposts
     * itself only while it is true.
     */
    private boolean handle = false;

    /**
     * Runs on the main thread through mHander and reposts itself every 33 ms while handle is true.
     * Readings are therefore shown, graphed and recorded at about 30 Hz, however often
     * onSensorChanged fires. onPause clears handle and removes the pending tick to end the loop, and
     * onResume starts it again.
     */
    private final Runnable samlping_runnable = new Runnable() { //Sampling
        @Override
        public void run() {
            if (handle) {
                // H mode ignores unit: a strength of 50 is shown as 50 × 4π / 100 ≈ 6.283, and the
                // recorder receives these converted values cast to float.
                if (!magneticFluxMode) {
                    fieldTxT.setText(String.valueOf(strength * 4 * Math.PI / 100.0));
                    x.setText(Format.format(data[0] * 4 * Math.PI / 100));
                    y.setText(Format.format(data[1] * 4 * Math.PI / 100));
                    z.setText(Format.format(data[2] * 4 * Math.PI / 100));
                    if (isRecording)
                        recorder.appendData((float) (strength * 4 * Math.PI / 100.0), (float) (data[0] * 4 * Math.PI / 100.0), (float) (data[1] * 4 * Math.PI / 100.0), (float) (data[2] * 4 * Math.PI / 100.0));
                } else {
                    //magnetic Field
                    if (unit == 0) {
                        //uT
                        fieldTxT.setText(String.valueOf(strength));
                        // Unit 0 passes the raw values through, so a strength of 50 shows as
                        // "50.0" on fieldTxT and the axes show through Format.
                        x.setText(Format.format(data[0]));
                        y.setText(Format.format(data[1]));
                        z.setText(Format.format(data[2]));
                        if (isRecording) //Recording Mode
                            recorder.appendData(strength, data[0], data[1], data[2]);
                    } else if (unit == 1) {
                        // G
                        fieldTxT.setText(String.valueOf(strength / 100.0));
                        // Unit 1 divides by 100, so a strength of 50 is shown as 0.5 and an axis
                        // value of 30 as "0.30".
                        x.setText(Format.format(data[0] / 100));
                        y.setText(Format.format(data[1] / 100));
                        z.setText(Format.format(data[2] / 100));
                        if (isRecording) //Recording Mode
                            recorder.appendData(strength / 100.0, data[0] / 100, data[1] / 100, data[2] / 100);
                    } else if (unit == 2) {
                        // AT/M
                        fieldTxT.setText(String.valueOf(strength * 10.0));
                        // Unit 2 multiplies by 10, so a strength of 50 is shown as 500.0.
                        x.setText(Format.format(data[0] * 10.0F));
                        y.setText(Format.format(data[1] * 10.0F));
                        z.setText(Format.format(data[2] * 10.0F));
                        if (isRecording) //Recording Mode
                            recorder.appendData(strength * 10.0, data[0] * 10.0F, data[1] * 10.0F, data[2] * 10.0F);
                    }
                }
                // The axis graph follows the same conversion as the labels, H first and then the B
                // unit; each appendData scrolls to the end and keeps at most datapoints points,
                // dropping the oldest.
                if (graphType == 3) {//Magnetic+B
                    graphLastXValue += 1d;
                    if (!magneticFluxMode) {
                        ac_x_line.appendData(new DataPoint(graphLastXValue, data[0] * 4 * Math.PI / 100), true, datapoints);
                        ac_y_line.appendData(new DataPoint(graphLastXValue, data[1] * 4 * Math.PI / 100), true, datapoints);
                        ac_z_line.appendData(new DataPoint(graphLastXValue, data[2] * 4 * Math.PI / 100), true, datapoints);
                    } else if (unit == 0) {
                        //uT
                        ac_x_line.appendData(new DataPoint(graphLastXValue, data[0]), true, datapoints);
                        ac_y_line.appendData(new DataPoint(graphLastXValue, data[1]), true, datapoints);
                        ac_z_line.appendData(new DataPoint(graphLastXValue, data[2]), true, datapoints);
                    } else if (unit == 1) {
                        // G
                        ac_x_line.appendData(new DataPoint(graphLastXValue, data[0] / 100), true, datapoints);
                        ac_y_line.appendData(new DataPoint(graphLastXValue, data[1] / 100), true, datapoints);
                        ac_z_line.appendData(new DataPoint(graphLastXValue, data[2] / 100), true, datapoints);
                    } else if (unit == 2) {
                        // AT/M
                        ac_x_line.appendData(new DataPoint(graphLastXValue, data[0] * 10.0F), true, datapoints);
                        ac_y_line.appendData(new DataPoint(graphLastXValue, data[1] * 10.0F), true, datapoints);
                        ac_z_line.appendData(new DataPoint(graphLastXValue, data[2] * 10.0F), true, datapoints);
                    }
                } else if (graphType == 1) {//Magnetic
                    // Only the X line is fed here, in the selected B unit, whether or not H mode
                    // is on.
                    graphLastXValue += 1d;
                    if (unit == 0) {
                        //uT
                        ac_x_line.appendData(new DataPoint(graphLastXValue, strength), true, datapoints);
                    } else if (unit == 1) {
                        // G
                        ac_x_line.appendData(new DataPoint(graphLastXValue, strength / 100.0), true, datapoints);
                    } else if (unit == 2) {
                        // AT/M
                        ac_x_line.appendData(new DataPoint(graphLastXValue, strength * 10.0), true, datapoints);
                    }
                } else if (graphType == 2) {//Magnetic+H
                    // Two curves share one X step: B in the selected unit on the X line and H on
                    // the Y line.
                    graphLastXValue += 1d;
                    if (unit == 0) {
                        //uT
                        ac_x_line.appendData(new DataPoint(graphLastXValue, strength), true, datapoints);
                    } else if (unit == 1) {
                        // G
                        ac_x_line.appendData(new DataPoint(graphLastXValue, strength / 100.0), true, datapoints);
                    } else if (unit == 2) {
                        // AT/M
                        ac_x_line.appendData(new DataPoint(graphLastXValue, strength * 10.0), true, datapoints);
                    }

                    // The H curve uses the 4π/100 factor directly, independent of the unit
                    // setting.
                    ac_y_line.appendData(new DataPoint(graphLastXValue, strength * 4 * Math.PI / 100), true, datapoints);
                } else if (graphType == 4) {// Field H
                    // H-only mode draws on the Y line, leaving the X and Z lines empty after the
                    // reset done by the button.
                    graphLastXValue += 1d;
                    ac_y_line.appendData(new DataPoint(graphLastXValue, strength * 4 * Math.PI / 100), true, datapoints);
                }


                // The repost happens only inside the handle check; onPause also removes a pending one,
                // so the loop stops.
                mHander.postDelayed(samlping_runnable, 33);//30 Hz
            }
        }
    };

    /**
     * Handles the answer to the storage request made by the record button; recording is not
     * started here, so after a grant the record button has to be pressed again to reach
     * startRecording.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE:
                // An empty grantResults array falls through to the refusal message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission is granted
                    Toast.makeText(context, "Ready to record", Toast.LENGTH_LONG).show();
                    recorder.stop();
                } else {
                    Toast.makeText(context, "Please accept the permission in order to record to storage", Toast.LENGTH_LONG).show();
                    recorder.stop();
                }
                break;
        }
    }

    /**
     * Set from the return value of recorder.startRecording; the runnable appends samples and
     * onPause finishes recording only while it is true.
     */
    private boolean isRecording = false;
    private Recorder recorder;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_STORAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magnet);

        // The banner ad is loaded once here; onPause, onResume and onDestroy forward the lifecycle
        // to adView.
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);

        // The magnetic sensor listener is registered in onResume, not here, so readings arrive
        // only while the activity is in the foreground.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        fieldTxT = (TextView) findViewById(R.id.fieldTxT);
        x = (TextView) findViewById(R.id.magnet_x);
        y = (TextView) findViewById(R.id.magnet_y);
        z = (TextView) findViewById(R.id.magnet_z);
        min = (TextView) findViewById(R.id.min);
        max = (TextView) findViewById(R.id.max);
        unit_txt = (TextView) findViewById(R.id.unit_txt);
        type_txt = (TextView) findViewById(R.id.type_text);
        graph_b = (Button) findViewById(R.id.magnet_g_b); // on/off
        graph_h = (Button) findViewById(R.id.magnet_g_h); // on/off
        graph_bh = (Button) findViewById(R.id.magnet_g_bh);
        graph_xyz = (Button) findViewById(R.id.magnet_g_xyz);
        graph_off = (Button) findViewById(R.id.magnet_g_off);
        but_unit = (Button) findViewById(R.id.but_unit);
        help = (Button) findViewById(R.id.help);
        record = (Button) findViewById(R.id.about);
        ads = (Button) findViewById(R.id.exit);
        type = (Button) findViewById(R.id.field_type);
        calibrate = (Button) findViewById(R.id.calibrate);
        keep_on = (Button) findViewById(R.id.keep_on);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

        // Picks the graph line thickness from screen density: up to 160 dpi gives 2, up to 240
        // gives 3, and anything higher gives 5, so a 320 dpi screen gets 5.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.densityDpi;
        if (density <= DisplayMetrics.DENSITY_MEDIUM) //120=ldpi,160=mdpi
            width = 2;
        else if (density <= DisplayMetrics.DENSITY_HIGH)//240=hdpi
            width = 3;
        else
            width = 5; //xhdpi 320

        // The recorder is given the record, but_unit and type buttons along with the context.
        recorder = new Recorder(context, record, but_unit, type);
        // graph
        graph = (GraphView) findViewById(R.id.graph);
        ac_x_line = new LineGraphSeries<>();
        ac_x_line.setColor(Color.RED);
        ac_x_line.setTitle("X");
        ac_x_line.setThickness(width);
        graph.addSeries(ac_x_line);
        ac_y_line = new LineGraphSeries<>();
        ac_y_line.setColor(Color.GREEN);
        ac_y_line.setTitle("Y");
        ac_y_line.setThickness(width);
        graph.addSeries(ac_y_line);
        ac_z_line = new LineGraphSeries<>();
        ac_z_line.setColor(Color.BLUE);
        ac_z_line.setTitle("Z");
        graph.addSeries(ac_z_line);
        ac_z_line.setThickness(width);
        // Fixes the X range to 0..datapoints so the graph keeps a constant window instead of
        // rescaling as points arrive.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(datapoints);
        graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        // Shows the placeholder shape before any graph mode is chosen; graphType starts at 0, so
        // the runnable adds nothing until a mode button is pressed.
        drawDemo();//Draw demo grph
        graph.getGridLabelRenderer().setVerticalLabelsVisible(false);
        graph.getGridLabelRenderer().setPadding(1);


        // Restores the last unit saved by but_unit; an unknown stored value leaves the label
        // unchanged while the runnable displays nothing for it.
        unit = preferences.getInt("unit2", 0); // default: uT
        if (unit == 0) {
            unit_txt.setText(getString(R.string.unit1));
        } else if (unit == 1) {
            unit_txt.setText(getString(R.string.unit2));
        } else if (unit == 2) {
            unit_txt.setText(getString(R.string.unit4));
        }

        // Tapping either value resets both extremes; the confirmation dialog appears until "Always
        // OK" has stored resetDialog as false.
        min.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                //resetDialog
                if (preferences.getBoolean("resetDialog", true))
                    resetDialog();
                else {
                    minS = 1000;
                    maxS = 0;
                }
            }
        });

        max.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getBoolean("resetDialog", true))
                    resetDialog();
                else {
                    minS = 1000;
                    maxS = 0;
                }
            }
        });

        // Toggles H-only graphing; every graph button first clears all three series with 100 zero
        // points and restarts X at 0, so no old curve survives a mode change.
        graph_h.setOnClickListener(new Button.OnClickListener() {   //Only H
            @Override
            public void onClick(View view) {
                graphLastXValue = 0; // the current time stamp , 30 fps
                //Reset
                ac_x_line.resetData(reset());
                ac_y_line.resetData(reset());
                ac_z_line.resetData(reset());

                // Pressing the active mode again turns graphing off: the placeholder is redrawn
                // and the off button is highlighted, while the others are already dark.
                if (graphType == 4) { // on->off
                    graphType = 0;
                    drawDemo();//Draw demo graph
                    graph_h.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_h.setTextColor(Color.parseColor("#555555"));
                    graph_off.setBackgroundResource(R.drawable.blank_btn);
                    graph_off.setTextColor(Color.parseColor("#ffffff"));
                } else { // off->on
                    // Switching on highlights this button (light background, white text) and
                    // darkens all the others, so one mode button appears active at a time.
                    graphType = 4;
                    graph_h.setBackgroundResource(R.drawable.blank_btn);
                    graph_h.setTextColor(Color.parseColor("#ffffff"));
                    graph_b.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_b.setTextColor(Color.parseColor("#555555"));
                    graph_off.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_off.setTextColor(Color.parseColor("#555555"));
                    graph_bh.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_bh.setTextColor(Color.parseColor("#555555"));
                    graph_xyz.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_xyz.setTextColor(Color.parseColor("#555555"));


                }
            }
        });

        // Toggles mode 1, the B magnitude on the X line, with the same reset and highlight rules
        // as the H button.
        graph_b.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                graphLastXValue = 0; // the current time stamp , 30 fps
                //Reset
                ac_x_line.resetData(reset());
                ac_y_line.resetData(reset());
                ac_z_line.resetData(reset());

                if (graphType == 1) { //1: Magnetic only-> OFF
                    graphType = 0;
                    drawDemo();//Draw demo graph
                    graph_b.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_b.setTextColor(Color.parseColor("#555555"));
                    graph_off.setBackgroundResource(R.drawable.blank_btn);
                    graph_off.setTextColor(Color.parseColor("#ffffff"));
                } else { // off->on
                    graphType = 1;
                    graph_h.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_h.setTextColor(Color.parseColor("#555555"));
                    graph_b.setBackgroundResource(R.drawable.blank_btn);
                    graph_b.setTextColor(Color.parseColor("#ffffff"));
                    graph_off.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_off.setTextColor(Color.parseColor("#555555"));
                    graph_bh.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_bh.setTextColor(Color.parseColor("#555555"));
                    graph_xyz.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_xyz.setTextColor(Color.parseColor("#555555"));

                }
            }
        });

        // Toggles mode 2, B and H together, with the same reset and highlight rules.
        graph_bh.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                graphLastXValue = 0; // the current time stamp , 30 fps
                //Reset
                ac_x_line.resetData(reset());
                ac_y_line.resetData(reset());
                ac_z_line.resetData(reset());

                if (graphType == 2) { // 2: B+H -> OFF
                    graphType = 0;
                    drawDemo();//Draw demo graph
                    graph_bh.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_bh.setTextColor(Color.parseColor("#555555"));
                    graph_off.setBackgroundResource(R.drawable.blank_btn);
                    graph_off.setTextColor(Color.parseColor("#ffffff"));
                } else { // off->on
                    graphType = 2;
                    graph_h.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_h.setTextColor(Color.parseColor("#555555"));
                    graph_bh.setBackgroundResource(R.drawable.blank_btn);
                    graph_bh.setTextColor(Color.parseColor("#ffffff"));
                    graph_off.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_off.setTextColor(Color.parseColor("#555555"));
                    graph_b.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_b.setTextColor(Color.parseColor("#555555"));
                    graph_xyz.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_xyz.setTextColor(Color.parseColor("#555555"));
                }
            }
        });
        // Toggles mode 3, the per-axis graph, with the same reset and highlight rules.
        graph_xyz.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                graphLastXValue = 0; // the current time stamp , 30 fps
                //Reset
                ac_x_line.resetData(reset());
                ac_y_line.resetData(reset());
                ac_z_line.resetData(reset());

                if (graphType == 3) { // 3: xyz -> OFF
                    graphType = 0;
                    drawDemo();//Draw demo graph
                    graph_xyz.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_xyz.setTextColor(Color.parseColor("#555555"));
                    graph_off.setBackgroundResource(R.drawable.blank_btn);
                    graph_off.setTextColor(Color.parseColor("#ffffff"));
                } else { // off->on
                    graphType = 3;
                    graph_h.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_h.setTextColor(Color.parseColor("#555555"));
                    graph_xyz.setBackgroundResource(R.drawable.blank_btn);
                    graph_xyz.setTextColor(Color.parseColor("#ffffff"));
                    graph_off.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_off.setTextColor(Color.parseColor("#555555"));
                    graph_b.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_b.setTextColor(Color.parseColor("#555555"));
                    graph_bh.setBackgroundResource(R.drawable.blank_dark_btn);
                    graph_bh.setTextColor(Color.parseColor("#555555"));
                }
            }
        });

        // Unlike the toggle buttons, this always ends in mode 0 and highlights only itself, even
        // when graphing was already off.
        graph_off.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                graphLastXValue = 0; // the current time stamp , 30 fps
                //Reset
                ac_x_line.resetData(reset());
                ac_y_line.resetData(reset());
                ac_z_line.resetData(reset());
                drawDemo();//Draw demo graph
                graphType = 0;
                graph_h.setBackgroundResource(R.drawable.blank_dark_btn);
                graph_h.setTextColor(Color.parseColor("#555555"));
                graph_bh.setBackgroundResource(R.drawable.blank_dark_btn);
                graph_bh.setTextColor(Color.parseColor("#555555"));
                graph_off.setBackgroundResource(R.drawable.blank_btn);
                graph_off.setTextColor(Color.parseColor("#ffffff"));
                graph_b.setBackgroundResource(R.drawable.blank_dark_btn);
                graph_b.setTextColor(Color.parseColor("#555555"));
                graph_xyz.setBackgroundResource(R.drawable.blank_dark_btn);
                graph_xyz.setTextColor(Color.parseColor("#555555"));
            }
        });

        // Switches between B and H display; leaving H restores the unit label from unit and
        // re-enables the look of the unit button, while entering H dims it because but_unit
        // ignores taps in H mode.
        type.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!magneticFluxMode) {
                    magneticFluxMode = true;
                    type_txt.setText(getString(R.string.magB));
                    but_unit.setBackgroundResource(R.drawable.blank_btn);
                    but_unit.setTextColor(Color.parseColor("#ffffff"));
                    if (unit == 0) {
                        unit_txt.setText(getString(R.string.unit1));
                    } else if (unit == 1) {
                        unit_txt.setText(getString(R.string.unit2));
                    } else if (unit == 2) {
                        unit_txt.setText(getString(R.string.unit4));
                    }

                } else {
                    magneticFluxMode = false;
                    unit_txt.setText(getString(R.string.unit3));
                    type_txt.setText(getString(R.string.magH));
                    but_unit.setBackgroundResource(R.drawable.blank_dark_btn);
                    but_unit.setTextColor(Color.parseColor("#555555"));
                }
            }
        });

        // Cycles the B unit 0 → 1 → 2 → 0 and saves it at once so the next launch restores it.
        but_unit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (magneticFluxMode) {
                    unit++;
                    if (unit == 3) unit = 0;
                    editor.putInt("unit2", unit);
                    // commit writes synchronously and blocks until the preference is stored.
                    editor.commit();
                    if (unit == 0) {
                        unit_txt.setText(getString(R.string.unit1));
                    } else if (unit == 1) {
                        unit_txt.setText(getString(R.string.unit2));
                    } else if (unit == 2) {
                        unit_txt.setText(getString(R.string.unit4));
                    }
                }
            }
        });

        // Shows a dialog whose positive button opens a store listing through an ACTION_VIEW
        // intent; cancel just closes it.
        ads.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(R.string.prov);
                alert.setMessage(R.string.remove);
                alert.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent goPlay = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.fieldmeterpro"));
                        startActivity(goPlay);
                        Toast.makeText(context, "Thank you !", Toast.LENGTH_SHORT).show();
                    }
                });

                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.create().show();
            }
        });

        // Opens the Help activity on top of this one, which triggers onPause and so stops sampling
        // until the user returns.
        help.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent explanation = new Intent();
                explanation.setClass(getApplicationContext(), Help.class);
                startActivity(explanation);
            }
        });

        // isRecording changes only on the path where permission is already granted; when the
        // request dialog is shown instead, it keeps its previous value.
        record.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording starts only if recorder.init() returns true, and the storage
                // permission is asked for first. The current unit and mode are passed in.
                if (recorder.init())
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                    else
                        isRecording = recorder.startRecording(unit, magneticFluxMode);
            }
        });

        calibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showCali();
            }

        });

        // Toggles FLAG_KEEP_SCREEN_ON on this window and swaps the button icon; screen_on mirrors
        // the flag so onDestroy can clear it.
        keep_on.setOnClickListener(new View.OnClickListener() {  // Screen on/off

            @Override
            public void onClick(View arg0) {
                if(screen_on){
                    screen_on = false;
                    keep_on.setBackgroundResource(R.drawable.screen_off);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(context, "Screen will time out automatically", Toast.LENGTH_LONG).show();
                }else{
                    screen_on = true;
                    keep_on.setBackgroundResource(R.drawable.screen_on);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(context, "Screen will remain on", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Accuracy changes are ignored; readings are used as they arrive.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Asks before clearing the extremes; "Always OK" also stores resetDialog as false so later
     * taps on min or max reset without asking.
     */
    private void resetDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.resetDialog); //Reset?
        alert.setMessage(R.string.resetDialog2);  //Max or Min value?
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                minS = 1000.0;
                maxS = 0.0;
                dialog.cancel();
            }
        });
        // Resets exactly like OK, but also saves the preference that skips this dialog from then
        // on.
        alert.setNeutralButton("Always OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                minS = 1000.0;
                maxS = 0.0;
                editor.putBoolean("resetDialog", false);
                editor.commit();
                dialog.cancel();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    /**
     * Builds datapoints (100) copies of (0,0) for resetData, which empties a series so the next
     * points start from X 1.
     */
    private DataPoint[] reset() {
        DataPoint[] values = new DataPoint[datapoints];
        for (int i = 0; i < datapoints; i++)
            values[i] = new DataPoint(0, 0);

        return values;
    }

    /**
     * Draws a fixed placeholder with datapoints at 100: X rises from (0,0) to (0,4), Y goes to
     * (50,2) and Z to (100,0); these points are appended after whatever each series already holds.
     */
    private void drawDemo() {
        ac_x_line.appendData(new DataPoint(0, 0), true, datapoints);
        ac_y_line.appendData(new DataPoint(0, 0), true, datapoints);
        ac_z_line.appendData(new DataPoint(0, 0), true, datapoints);
        ac_x_line.appendData(new DataPoint(0, 4), true, datapoints);
        ac_y_line.appendData(new DataPoint(datapoints / 2, 2), true, datapoints);
        ac_z_line.appendData(new DataPoint(datapoints, 0), true, datapoints);

    }

    /**
     * Runs for each reading of the registered magnetic sensor; it updates color and extremes right
     * away, while the value labels wait for the next 33 ms tick.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Magnitude of the three axes; for example, (30, 40, 0) gives √(900 + 1600) = 50.
                strength = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
                // Keeps the event's own array object rather than a copy, so the runnable reads
                // whatever it holds at tick time.
                data = event.values;//X,Y,Z
                // Picks one of six color bands by raw strength, whatever the display unit: below
                // 50, up to 70, up to 270, up to 470, up to 670, and above; a strength of exactly
                // 50 falls in the second band.
                if (strength < 50) {
                    fieldTxT.setTextColor(Color.parseColor("#00FF00")); //green
                } else if (strength <= 70) {
                    fieldTxT.setTextColor(Color.parseColor("#77FF00"));
                } else if (strength <= 270) {
                    fieldTxT.setTextColor(Color.parseColor("#C4FF00"));
                } else if (strength <= 470) {
                    fieldTxT.setTextColor(Color.parseColor("#FFC400"));
                } else if (strength <= 670) {
                    fieldTxT.setTextColor(Color.parseColor("#FF8000"));
                } else {
                    fieldTxT.setTextColor(Color.parseColor("#FF0000")); //Red
                }
                // Extremes are always tracked in raw units and converted only for display, so
                // switching unit or mode re-labels them without a reset.
                if (strength > maxS)
                    maxS = strength;
                if (strength < minS)
                    minS = strength;
                // Same conversions as the runnable: a maxS of 50 reads 6.283 in H mode, 0.50 in
                // unit 1 and 500.00 in unit 2.
                if (!magneticFluxMode) {
                    max.setText(Format.format(maxS * 4 * Math.PI / 100));
                    min.setText(Format.format(minS * 4 * Math.PI / 100));
                } else {
                    if (unit == 0) {
                        max.setText(Format.format(maxS));
                        min.setText(Format.format(minS));
                    } else if (unit == 1) {
                        max.setText(Format.format(maxS / 100));
                        min.setText(Format.format(minS / 100));
                    } else if (unit == 2) {
                        max.setText(Format.format(maxS * 10.0));
                        min.setText(Format.format(minS * 10.0));
                    }
                }
            }
        }
    }

    /**
     * Shows a single-button information dialog; nothing in the sensor handling changes.
     */
    private void showCali() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.cali1);
        alert.setMessage(R.string.cali2);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    /**
     * Releases the sensor listener and the ad view, and clears the keep-screen-on flag if it was
     * set.
     */
    @Override
    protected void onDestroy() { //Close
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        if (adView != null) {
            adView.removeAllViews();
            // Destroy the AdView.
            adView.destroy();
        }
        if(screen_on)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
    }

    /**
     * Stops readings and the tick loop before the activity loses focus, so no UI updates or
     * samples are taken while it is paused.
     */
    @Override
    protected void onPause() {
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        adView.pause();
        handle = false;
        // Clearing handle alone would let an already queued tick run once more before stopping;
        // removing it stops the loop at once.
        mHander.removeCallbacks(samlping_runnable);
        // Any active recording is finished here, so leaving the screen ends the capture.
        if (isRecording) {
            recorder.finishRecording();
        }
        super.onPause();
    }

    /**
     * Order matters: handle must be true before the first post, or that tick would not reschedule
     * itself.
     */
    @Override
    protected void onResume() {
        // Requests the fastest sensor rate; the runnable then takes at most one displayed sample
        // about every 33 ms, whatever the actual event rate.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
        handle = true;
        mHander.post(samlping_runnable);
        super.onResume();
        adView.resume();
    }

    /**
     * Unregisters again as part of leaving the foreground; onPause has normally done this already.
     */
    @Override
    protected void onStop() {
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        super.onStop();
    }
}

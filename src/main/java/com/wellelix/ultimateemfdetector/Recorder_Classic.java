/*
 * Follows the same recording scheme as Recorder, for a screen with a single ImageView record
 * button. init toggles between start and stop, and startRecording opens the first dated part file
 * and the optional countdown. appendData writes tab-separated rows while readyToRecord is set,
 * rolling to a new part after 2500 rows, and finishRecording closes the file. It touches no other
 * buttons, writes unit headers only for 0 and 1, and its stop also halts the button animation.
 */
package com.wellelix.ultimateemfdetector;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Recorder_Classic 
{
	private boolean isRecording = false;
	private boolean readyToRecord = false;
	private File myfile;
	private FileWriter writer;
	private int unit,timeout;
	private int record_counter = 1;
	private int file_counter = 1;
	private boolean timer;
	private Context context;
	private AnimationDrawable anim;
	private ImageView button;
	private String time,date;
	private Calendar calendar_time;
	private SharedPreferences preferences;
	private CountDownTimer countdown;

	public Recorder_Classic(Context context,ImageView button) 
	{
		this.context = context;
		this.button = button;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Timer settings are read once at construction; timeout is 1 minute when the key is
		// missing.
		timer = preferences.getBoolean("timer", false);
		if(timer)timeout = preferences.getInt("timeout", 1);
	}

	public boolean init()
	{
		// The stopping branch stops the anim set by the preceding start; finishRecording then
		// closes the file if one is ready.
		if(isRecording){
			button.setBackgroundResource(R.drawable.rec_off_xml);
			if (anim.isRunning()) anim.stop();
			finishRecording();
			return false;
		}else {
			button.setBackgroundResource(R.drawable.rec_btn_anim);
			anim = (AnimationDrawable) button.getBackground();
			anim.start();
			isRecording=true;
			return true;
		}
	}

	public void stop()
	{
		isRecording=false;
		readyToRecord = false;
		if(countdown != null) countdown.cancel();
		button.setBackgroundResource(R.drawable.rec_off_xml);
		// anim is assigned by init's starting branch, which this line expects to have run.
		if (anim.isRunning()) anim.stop();
	}

	public boolean startRecording(int _unit)
	{
		Calendar cal = Calendar.getInstance();
		System.out.println("Current time => "+cal.getTime());
		// One date per recording keeps all its parts in one folder; file_counter is not reset, so
		// part numbers keep rising across recordings.
		date = (new SimpleDateFormat("dd-MMM-yyyy").format(cal.getTime()));
		unit = _unit;
		record_counter = 1;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			createFile();
			if(timer)startTimer();
			return true;
		}
		else 
		{
			Toast.makeText(context, "SD card not available", Toast.LENGTH_LONG).show();
			stop();
			return false;
		}
	}

	public void createFile()
	{
		calendar_time = Calendar.getInstance(Locale.getDefault());
		int hour = calendar_time.get(Calendar.HOUR_OF_DAY);
		int minute = calendar_time.get(Calendar.MINUTE);
		int second = calendar_time.get(Calendar.SECOND);
		// At 9:05:07 in part 2 this gives "h9m5s7 Part 2.txt", with no zero padding.
		String filename = "h"+String.valueOf(hour) + "m" + String.valueOf(minute) + "s" + String.valueOf(second)+" Part "+String.valueOf(file_counter)+".txt";
		try {
			File path = new File(context.getExternalFilesDir(null)+"/Ultimate EMF Detector/"+date);
			path.mkdirs();
			myfile = new File(path, filename);
			myfile.createNewFile();
	        writer = new FileWriter(myfile);
			// Only units 0 and 1 get a header line; any other value goes straight to the column
			// header.
			if(unit==0)writer.append("Unit is microTesla"+"\n\n");
			else if(unit==1)writer.append("Unit is Gauss"+"\n\n");
	        writer.append("#"+"\t"+"Value "+"\t"+"X"+"\t"+"Y"+"\t"+"Z"+"\t"+"Time"+"\n\n");
	        Toast.makeText(context, "Recording...",Toast.LENGTH_LONG).show();
	        // Set last, so rows are written only after the headers succeed.
	        readyToRecord = true;
		} catch(IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "Error creating file",Toast.LENGTH_SHORT).show();
			stop();
		}
	}

	/**
	 * Rollover step: closes the full part, requests a media scan, and createFile opens the next
	 * part and sets readyToRecord again.
	 */
	public void saveText()
	{
		try {
			writer.flush();
			writer.close();
			myfile.setExecutable(true);
	        myfile.setReadable(true);
	        myfile.setWritable(true);
	        MediaScannerConnection.scanFile(context,
	    			new String[]{myfile.toString()}, null,
	    			new MediaScannerConnection.OnScanCompletedListener()
	    	{
	    	    public void onScanCompleted(String path, Uri uri) {}
	    	});
			Toast.makeText(context, "Saved to Android/data/com.wellelix.ultimateemfdetector",Toast.LENGTH_SHORT).show();
			createFile();
		} catch(IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "Error saving file",Toast.LENGTH_SHORT).show();
			stop();
		}
	}

	public void appendData(double current,float x,float y,float z)
	{
        if(readyToRecord)
        {
	        try {
		        calendar_time = Calendar.getInstance(Locale.getDefault());
		        // Unpadded timestamp: 14:03:09.045 gives "14:3:9:45".
		        time = String.valueOf(calendar_time.get(Calendar.HOUR_OF_DAY))+":"+String.valueOf(calendar_time.get(Calendar.MINUTE))+
			    		":"+String.valueOf(calendar_time.get(Calendar.SECOND)+":"+String.valueOf(calendar_time.get(Calendar.MILLISECOND)));
				writer.append(String.valueOf(record_counter)+
					    	"\t"+String.valueOf((float)current)+"\t"+String.valueOf(x)+
					    	"\t"+String.valueOf(y)+"\t"+String.valueOf(z)+
					    	"\t"+time+"\n");
			} catch(IOException e) { e.printStackTrace();
			Toast.makeText(context, "Error appending data",Toast.LENGTH_SHORT).show(); }
			
			record_counter++;
			
			// after 2500 records the current file is saved and a new part is started
			if(record_counter>2500)
			{
				// Each part holds rows 1 to 2500; readyToRecord is cleared first so no row goes to
				// a closed writer if the next file cannot be created.
				record_counter = 1;
				readyToRecord = false;
				file_counter++;
				saveText();
			}
        }
	}

	public void finishRecording()
	{
		// Skipped when no file is ready, in which case stop is not called here.
		if(readyToRecord)
		{
			try {				
				writer.flush();
				writer.close();
				myfile.setExecutable(true);
		        myfile.setReadable(true);
		        myfile.setWritable(true);
		        MediaScannerConnection.scanFile(context,
		    			new String[]{myfile.toString()}, null,
		    			new MediaScannerConnection.OnScanCompletedListener()
		    	{
		    	    public void onScanCompleted(String path, Uri uri) {}
		    	});
				Toast.makeText(context, "Saved to Android/data/com.wellelix.ultimateemfdetector",Toast.LENGTH_SHORT).show();
				stop();
			} catch(IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "Error saving file",Toast.LENGTH_SHORT).show();
				stop();
			}
		}
	}

	private void startTimer()
	{
		// A timeout of 1 minute gives 60000 ms. Only onFinish acts, and stop() cancels it.
		countdown = new CountDownTimer(timeout*60000, 1000) 
		{
		     public void onTick(long millisUntilFinished) {}
		     // When time runs out the file is closed and stop clears isRecording, so the next init
		     // starts a new recording.
		     public void onFinish() { finishRecording(); }
		 }.start();
	}
}

/*
 * Logs readings, each a value plus X, Y and Z components, as tab-separated rows in text files
 * under the app's external files directory, one folder per recording date, starting a new numbered
 * part every 2500 rows. Callers go in order: init toggles between starting, which animates the
 * record button, greys out the unit and type buttons and sets isRecording, and stopping. After a
 * start, startRecording opens the first file and the optional countdown. appendData writes only
 * while readyToRecord is set, and finishRecording, reached from a stopping init or the countdown,
 * closes the file and calls stop.
 */
package com.wellelix.ultimateemfdetector;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Recorder 
{
	private boolean isRecording = false;
	private boolean withUnits;
	private boolean readyToRecord = false;
	private File myfile;
	private FileWriter writer;
	private int unit,timeout;
	private int record_counter = 1;
	private int file_counter = 1;
	private boolean timer;
	private Context context;
	private Button unit_btn,type_btn;
	private AnimationDrawable anim;
	private Button button;
	private String time,date;
	private Calendar calendar_time;
	private SharedPreferences preferences;
	private CountDownTimer countdown;

	public Recorder(Context context,
			Button button,
			Button unit_btn,
			Button type_btn)
	{
		// The timer settings are read once here, so later preference changes apply only to a new
		// Recorder; timeout stays 0 when the timer is off, and is then unused.
		this.context = context;
		this.button = button;
		this.type_btn = type_btn;
		this.unit_btn = unit_btn;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		timer = preferences.getBoolean("timer", false);
		if(timer)timeout = preferences.getInt("timeout", 1);
	}

	public boolean init()
	{
		// A second call ends the recording; the anim it stops is the one assigned by the preceding
		// starting call.
		if(isRecording)
		{
			button.setBackgroundResource(R.drawable.blank_btn);
			if (anim.isRunning()) anim.stop();
			finishRecording();
			return false;
		}
		else 
		{
			// Starting only changes the UI and isRecording; no file exists until startRecording is
			// called.
			button.setBackgroundResource(R.drawable.rec_anim);
			anim = (AnimationDrawable) button.getBackground();
			anim.start();
			disableBTNs();
			isRecording=true;
			return true;
		}
	}

	public void disableBTNs()
	{
		unit_btn.setBackgroundResource(R.drawable.blank_dark_btn);
		unit_btn.setTextColor(Color.parseColor("#555555"));
		unit_btn.setClickable(false);
		type_btn.setBackgroundResource(R.drawable.blank_dark_btn);
		type_btn.setTextColor(Color.parseColor("#555555"));
		type_btn.setClickable(false);
	}

	public void enableBTNs()
	{
		unit_btn.setBackgroundResource(R.drawable.blank_btn);
		unit_btn.setTextColor(Color.parseColor("#ffffff"));
		unit_btn.setClickable(true);
		type_btn.setBackgroundResource(R.drawable.blank_btn);
		type_btn.setTextColor(Color.parseColor("#ffffff"));
		type_btn.setClickable(true);
	}

	/**
	 * Clears both flags so appendData ignores further readings, and cancels the recording's timer.
	 * It does not close the writer.
	 */
	public void stop()
	{
		isRecording=false;
		readyToRecord = false;
		if(countdown != null) countdown.cancel();
		enableBTNs();
		button.setBackgroundResource(R.drawable.blank_btn);
	}

	public boolean startRecording(int _unit, boolean _withUnits)
	{
		Calendar cal = Calendar.getInstance();
		System.out.println("Current time => "+cal.getTime());
		// The date is fixed once per recording, so every part of it lands in the same folder even
		// if parts are created after midnight.
		date = (new SimpleDateFormat("dd-MMM-yyyy").format(cal.getTime()));
		unit = _unit;
		withUnits = _withUnits;
		// record_counter restarts for each recording but file_counter does not, so part numbers
		// keep rising across recordings made with the same Recorder.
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
		// Times are not zero-padded: at 9:05:07 in part 1 the name is "h9m5s7 Part 1.txt".
		String filename = "h"+String.valueOf(hour) + "m" + String.valueOf(minute) + "s" + String.valueOf(second)+" Part "+String.valueOf(file_counter)+".txt";
		try {
			File path = new File(context.getExternalFilesDir(null)+"/Ultimate EMF Detector/"+date);
			path.mkdirs();
			myfile = new File(path, filename);
			myfile.createNewFile();
	        writer = new FileWriter(myfile);
			// withUnits chooses the header: without it, one fixed unit line; with it, the line for
			// unit 0, 1 or 2, and no unit line for any other value.
			if(!withUnits)
			{
				writer.append("Unit is Amprere per meter (e-11)"+"\n\n");
			}
			else
			{
				if(unit==0)writer.append("Unit is microTesla"+"\n\n");
				else if(unit==1)writer.append("Unit is Gauss"+"\n\n");
				else if(unit==2)writer.append("Unit is milliGauss"+"\n\n");
			}
	        writer.append("#"+"\t"+"Value "+"\t"+"X"+"\t"+"Y"+"\t"+"Z"+"\t"+"Time"+"\n\n");
	        Toast.makeText(context, "Recording...",Toast.LENGTH_LONG).show();
	        // Set only after the headers are written, so appendData writes only into a file whose
	        // creation succeeded.
	        readyToRecord = true;
		} catch(IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "Error creating file",Toast.LENGTH_SHORT).show();
			stop();
		}
	}

	/**
	 * Called only from the 2500-row rollover: it closes the full part and asks the media scanner
	 * to index it, then createFile opens the next part and sets readyToRecord again.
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
		        // The timestamp has no padding either: 14:03:09.045 becomes "14:3:9:45".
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
				// Row 2500 is written, the counter reaches 2501 and triggers this, so each part
				// holds rows 1 to 2500; clearing readyToRecord first keeps rows out if saving or
				// the next createFile fails.
				record_counter = 1;
				readyToRecord = false;
				file_counter++;
				saveText();
			}
        }
	}

	public void finishRecording()
	{
		// Does nothing unless a file is open and ready, so a recording whose file creation failed
		// has no writer to close here.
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
			enableBTNs();
		}
	}

	private void startTimer()
	{
		// Minutes to milliseconds: a timeout of 1 gives 60000 ms. Ticks are ignored, and only
		// onFinish closes the file. stop() cancels it, so it cannot end a later recording.
		countdown = new CountDownTimer(timeout*60000, 1000) 
		{
		     public void onTick(long millisUntilFinished) {}
		     // When the timeout elapses the file is closed as if the user had stopped, and stop
		     // inside finishRecording clears isRecording so the next init starts afresh.
		     public void onFinish() { finishRecording(); }
		 }.start();
	}
}

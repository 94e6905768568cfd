/*
 * Shows a promotion screen whose title flickers to a red copy with click and hum sounds, and whose
 * play button opens a store page. onResume builds the two sound pools once, resets the title and
 * posts one runnable to the activity's handler. Each run does one step and posts the next step
 * itself, so a single delayed callback drives the whole animation. The fields type and stage are
 * shared by the runnable and the lifecycle methods and hold which pattern plays and how far it has
 * got. onPause sets type to -2 and removes the pending post, halting the chain until the next
 * onResume.
 */
package com.wellelix.ultimateemfdetector;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;

public class UDG_Promotion extends Activity{

	/**
	 * Created on the thread that builds the activity, so posted runs happen on the UI thread and
	 * may change views directly.
	 */
	private Handler mHander = new Handler();
	
	private ImageView play_btn;
	private View title;
	private View title_red;
	private Random r;
	
	/**
	 * Step within the current pattern; -1 means the hum has not started yet. It is set back to -1
	 * whenever a new pattern is picked.
	 */
	private int stage = -1;
	/**
	 * -1 means just resumed, 0 means pick a new pattern, and 1 to 5 select a pattern. -2 makes a run
	 * post nothing, and onPause also removes the pending post, which ends the loop.
	 */
	private int type = 0;
	
	// 1993 marks a stream id that has not been started yet
	private SoundPool sp, sp_tink;
	private int tink, spIDtink = 1993;
	private int hum, spID 	   = 1993;
	
	
	/**
	 * Set once the pools exist, so later resumes reuse them and onDestroy only releases pools that
	 * were built.
	 */
	boolean done = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ugd_promotion);
		
		play_btn = (ImageView) findViewById(R.id.play_btn);
		title 	 =             findViewById(R.id.title);
		title_red=             findViewById(R.id.title_red);
		
	    play_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_VIEW with a web URI lets the system choose which app shows the store
				// page.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=xyz.wellelix.ultimateghostdetector"));
            	startActivity(i);
			}
		});
	}

	public void tink(){
		// Stops the previous click first, so rapid calls restart the sound rather than layer it;
		// both sides play at 0.3 volume, once, at normal rate.
		if(spIDtink != 1993) sp_tink.stop(spIDtink);
		spIDtink = sp_tink.play(tink, 0.3f, 0.3f, 0, 0, 1.0f);
	}
	
	public void tink_off(){
		if(spIDtink != 1993) sp_tink.stop(spIDtink);
	}
	
	public void hum(){
		// Same restart rule as tink, at 0.2 volume and played once, not looped.
		if(spID != 1993) sp.stop(spID);
		spID = sp.play(hum, 0.2f, 0.2f, 0, 0, 1.0f);
	}
	
	public void hum_off(){
		if(spID != 1993) sp.stop(spID);
	}

	// Flickers the title between its normal and red version in one of five random patterns
	private final Runnable animation_runnable = new Runnable() {
		
		public void run() {
			
			// A fresh resume waits 3000 ms on the plain title before the first pattern. Type 0
			// then matches none of the pattern branches below, so this run posts only that one
			// delay.
			if(type == -1){
				type = 0;
				mHander.postDelayed(animation_runnable, 3000);
			} 
			else if(type == 0) {
				// Picks a pattern from 1 to 5.
				type = r.nextInt(5)+1;
				// No post here: control falls into the pattern block in this same run, which
				// starts the hum at stage -1.
				stage=-1;
			}
			
			{
				// Every pattern starts the hum and waits 500 ms, then shows the red title with a
				// click on each red frame and the normal title between. Pattern 1 gives three red
				// flashes: 500, then 50 red, 200 normal, 50 red, 50 normal, 50 red, about 900 ms
				// before a 3500 ms rest.
				if(type == 1){
					if(stage == -1){
						stage++;
						hum();
						
						mHander.postDelayed(animation_runnable, 500);
					}
					else if(stage == 0){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 1){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						stage++;
						mHander.postDelayed(animation_runnable, 200);
					}
					else if(stage == 2){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 3){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						stage++;
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 4){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 5){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						// Type 0 ends the pattern, so the run after the rest delay picks a new
						// one.
						type = 0;
						hum_off();
						mHander.postDelayed(animation_runnable, 3500);
					}
				}
				else if(type == 2){
					// One 200 ms red flash, with a second click as the title turns back, then a
					// 5000 ms rest.
					if(stage == -1){
						stage++;
						hum();
						mHander.postDelayed(animation_runnable, 500);
					}
					else if(stage == 0){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 200);
					}
					else if(stage == 1){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						type = 0;
						hum_off();
						tink();
						mHander.postDelayed(animation_runnable, 5000);
					}
				}
				else if(type == 3){
					// Four 50 ms red flashes separated by 200, 50 and 200 ms of normal title, then
					// a 5500 ms rest.
					if(stage == -1){
						stage++;
						hum();
						mHander.postDelayed(animation_runnable, 500);
					}
					else if(stage == 0){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 1){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						stage++;
						mHander.postDelayed(animation_runnable, 200);
					}
					else if(stage == 2){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 3){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						stage++;
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 4){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 5){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						stage++;
						mHander.postDelayed(animation_runnable, 200);
					}
					else if(stage == 6){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 7){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						type = 0;
						hum_off();
						mHander.postDelayed(animation_runnable, 5500);
					}
				}
				else if(type == 4){
					// A 100 ms flash and 100 ms of normal title, then a 1000 ms red hold ending
					// with a click and a short 1500 ms rest.
					if(stage == -1){
						stage++;
						hum();
						mHander.postDelayed(animation_runnable, 500);
					}
					else if(stage == 0){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 100);
					}
					else if(stage == 1){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						stage++;
						mHander.postDelayed(animation_runnable, 100);
					}
					else if(stage == 2){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 1000);
					}
					else if(stage == 3){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						type = 0;
						hum_off();
						tink();
						mHander.postDelayed(animation_runnable, 1500);
					}
				}
				else if(type == 5){
					// A single 50 ms flash with a click on and off, then a 4000 ms rest.
					if(stage == -1){
						stage++;
						hum();
						mHander.postDelayed(animation_runnable, 500);
					}
					else if(stage == 0){
						title.setVisibility(View.INVISIBLE);
						title_red.setVisibility(View.VISIBLE);
						stage++;
						tink();
						mHander.postDelayed(animation_runnable, 50);
					}
					else if(stage == 1){
						title.setVisibility(View.VISIBLE);
						title_red.setVisibility(View.INVISIBLE);
						type = 0;
						hum_off();
						tink();
						mHander.postDelayed(animation_runnable, 4000);
					}
				}
			}
			
		}
	};
	
	protected void onDestroy(){
		
		// With type -2 a run matches no branch and posts nothing; onPause has already removed
		// the pending post.
		type = -2;
		// If onResume never ran, the pools are null but the ids are still 1993, so the guards in
		// hum_off and tink_off skip them.
		hum_off();
		tink_off();
		// The pools exist once onResume has built them.
		if(done){
			sp.release();
			sp_tink.release();
		}
		
		super.onDestroy();
	}
	
	protected void onPause(){
		
		type = -2;
		// Each run posts its own successor, so removing this one pending step stops the loop until
		// onResume posts again.
		mHander.removeCallbacks(animation_runnable);
		hum_off();
		tink_off();
		
		super.onPause();
	}
	
	protected void onResume(){
		// A new generator on each resume; the runnable is only posted below, so r is set before
		// any run uses it.
		r = new Random();
		
		// A pause can land on a red frame, so the normal title is restored before animating again.
		title.setVisibility(View.VISIBLE);
		title_red.setVisibility(View.INVISIBLE);
		
		if(!done){
			// Each pool holds one stream, so a second play in the same pool would cut the first.
			// Two pools let the click sound over the running hum.
			sp       = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			sp_tink  = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			// load returns the sample ids that tink and hum play. Loading runs in the background,
			// so a play before it finishes may give no sound.
			tink     = sp_tink.load(this, R.raw.lamp_click,    1);
			hum  	 = sp.load(this,      R.raw.electric_hum, 1);
			
			done = true;
		}
		
		// With -1 the first run only waits, as its first branch handles.
		type = -1;
		mHander.post(animation_runnable);
		
		super.onResume();
	}
	
}

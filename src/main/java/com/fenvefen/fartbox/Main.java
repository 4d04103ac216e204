/*
 * Turns a press-and-hold on the box image into a sound or video chosen by how long the press
 * lasted. A touch-down starts FartAsyncTask, whose background loop counts milliseconds and reports
 * them to the UI thread to fill the seek bar and vibrate once. The touch-up sets touchedUp, which
 * ends the loop, and onPostExecute passes the count to fart. fart plays one of five raw sounds
 * through playSound or runs the bomb video, and onStop releases any MediaPlayer that playSound
 * left behind.
 */
package com.fenvefen.fartbox;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.Date;

public class Main extends Activity implements View.OnTouchListener {
	
	SeekBar progressBar;
	Vibrator vibrator;
	ImageView imageView;
	VideoView videoView;
	LinearLayout layoutVideoView;
	boolean hasVibrate;
	/**
	 * Written on the UI thread by onTouch and polled by the background loop, so volatile lets the
	 * loop see the release; onPostExecute clears it again for the next press.
	 */
	volatile boolean touchedUp;
	Calendar touchDownCalendar;
	FartAsyncTask fartAsyncTask;
	MediaPlayer mediaPlayer;
	Date date = new Date();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Kontrolle über das Soundvolumen übernehmen
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        videoView = (VideoView)findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bomb));
        videoView.setOnTouchListener(this);
        layoutVideoView = (LinearLayout)findViewById(R.id.layout_VideoView);
        progressBar = (SeekBar)findViewById(R.id.seekBar);
        
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        
        imageView = (ImageView)findViewById(R.id.imageView); 
        imageView.setOnTouchListener(this);
    }
    
    @Override
    public void onStart()
    {
      super.onStart();
      // The analytics session opened here is ended in onStop.
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); 
    }

    @Override
    public void onStop()
    {
      super.onStop();
      FlurryAgent.onEndSession(this);
	  if(mediaPlayer != null)            // sind wir am werkeln?
      {
	       mediaPlayer.reset();           // abbrechen!
           mediaPlayer.release();         // freigeben für andere
           mediaPlayer = null;
      }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == imageView)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// A press while a task is still counting is consumed and ignored, so only one task
				// counts at a time.
				if(fartAsyncTask != null && fartAsyncTask.isStarted)
					return true;
				
				fartAsyncTask = new FartAsyncTask();
				fartAsyncTask.execute();
				return true;
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				touchedUp = true;
				return true;
			}
		}
		else if(v == videoView)
			return true;
		return false;
	}

	private void fart(Float ms) {
		// Each 400 ms held moves to the next sound, rounded: 1000 ms gives 2.5, rounded to 3, so
		// fart_3. Under 200 ms rounds to 0 and is raised to 1, and 2200 ms or more rounds to 6,
		// which plays the video instead.
		int fart_number = Math.round(ms / 400);
		if(fart_number < 1) fart_number = 1;
		if(fart_number < 6)
		{
			String fart_name = "fart_" + fart_number;
			playSound(fart_name);
		}else {
			videoPlayer();
		}
		// Empties the bar that onProgressUpdate filled during the hold.
		progressBar.setProgress(0);
	}
    
    public void playSound(String name)
    {
    	if((new Date().getTime() - date.getTime()) > 500)	// höchstens ein Sound alle 500 ms
    	{
	    	// The timestamp is renewed before the resource check, so even a name with no resource
	    	// starts a new 500 ms window.
	    	date = new Date();
			// Looks the raw resource up by name, which lets fart build the names fart_1 to fart_5
			// at run time.
			int id = getResources().getIdentifier(name.toLowerCase(), "raw", getPackageName());
	        if (id != 0) // nur wenn die Ressource existiert
	        {  
	        	if(mediaPlayer != null)            // sind wir am werkeln?
                {
	               mediaPlayer.reset();           // abbrechen!
	               mediaPlayer.release();         // freigeben für andere
                }
		        mediaPlayer = MediaPlayer.create(getBaseContext(), id);
		        mediaPlayer.start();
	        }
    	}
    }
    
    public void videoPlayer()
    {
    	layoutVideoView.setVisibility(View.VISIBLE);
    	imageView.setVisibility(View.GONE);
    	videoView.requestFocus();
    	videoView.start();
    	// Swaps the views back when the video ends, undoing the visibility change above.
    	videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				layoutVideoView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
    	});
    }
    
    private void vibrate()
    {
    	hasVibrate = true;
    	vibrator.vibrate(2000);
    }
    
   
    private class FartAsyncTask extends AsyncTask<Void, Float, Void>
    {
    	/**
    	 * True from onPreExecute until onPostExecute; onTouch checks it to refuse a second task.
    	 */
    	public boolean isStarted;
    	
    	public float ms;
    	
    	@Override
    	protected void onPreExecute()
    	{
    		isStarted = true;
    		ms = 0;
    		hasVibrate = false;
    		touchDownCalendar = Calendar.getInstance();
    		imageView.setImageResource(R.drawable.box_pressed);
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			while(!touchedUp)
			{
				try 
				{
					Thread.sleep(20);
					// ms is a counter raised by 20 each pass, while this compares it with real
					// time since touch-down, so progress is only published once the clock has
					// passed the counter.
					if(Calendar.getInstance().getTimeInMillis() - touchDownCalendar.getTimeInMillis() > ms)
						publishProgress(ms);
				} catch (InterruptedException e) {
				}
				ms += 20;
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Float... progress)
		{
			super.onProgressUpdate(progress);
			// Scales milliseconds to bar units: 2400 ms gives 96.
			progressBar.setProgress((int) (progress[0] / 25));
			// hasVibrate, cleared in onPreExecute, limits this to one 2-second vibration per hold.
			if(progress[0] > 2400 && !hasVibrate)
				vibrate();
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			fart(ms);
			isStarted = false;
			// Clearing the flag lets the next task's loop run until its own release.
			touchedUp = false;
			imageView.setImageResource(R.drawable.box);		
		}
    }
}

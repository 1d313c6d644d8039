package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.model.Player;
import com.lannoria.whocantdraw.view.CustomDialogClass;
import com.lannoria.whocantdraw.view.DrawingView;
import com.lannoria.whocantdraw.view.ProgressWheel;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * One player's turn at drawing the word. The player is the index stored under "Current Player",
 * looked up in the list loaded from save.bin. When time runs out or the player taps done, it saves
 * the image path and hands over to the next screen.
 */
public class DrawingActivity extends Activity {
	// Fields
	private TextView countdownText;
	private DrawingView drawView;
	ImageButton currentIB;
	private boolean doubleBackToExitPressedOnce;
	// Timers
	public MyDrawingTimer drawingTimer;
	CountDownTimer drawingCountDownTimer;
	// ProgressWheel
	private ProgressWheel progressWheel;
	protected int progress;
	protected boolean running;
	public Thread drawingThread;
	private Runnable drawingRunnable;
	// Shared Pref
	SharedPreferences sharedPref;
	Context context;
	File mydir;
	ArrayList<Player> listPlayers = new ArrayList<Player>();
	// SFX
	private MediaPlayer mp;
	int tempDrawingTime = 0;
	// Whether the pause dialog is up, so that a return to the app leaves the timer stopped
	private boolean paused = false;
	// Whether the drawing has already been saved
	private boolean saved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawing);
		
		// Basic Settings
		context = this;
		sharedPref = getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);
		mydir = this.getDir("mydir", Context.MODE_PRIVATE);

		// Reference Textfield
		countdownText = (TextView) findViewById(R.id.PlayerCount);
		drawView = (DrawingView) findViewById(R.id.drawingView1);
		
		// Load Data
		try {
			listPlayers = IO.loadQueue(new File(mydir.getPath() + "/save.bin"));
		} catch (Exception e) {
		}
		// "Current Player" is a list index, but the border colour comes from the player's sequence
		// number.
		int truePlayerNum = listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber;

		// Set BG according to player number
		findViewById(R.id.backgroundBorderDrawingPage).setBackgroundColor(IO.getColor(context, truePlayerNum));

		// Colour Palette Selected
		ImageButton bb = (ImageButton) findViewById(R.id.blackPaint);
		bb.setImageResource(R.drawable.colorselected2x);
		currentIB = bb;

		// >>>> COLOUR PALETTE FUNCITON START <<<<
		checkColorStatus();
		
		// Run blinking
		drawingCountDownTimer = new MyCountDownTimer(2000, 300);
		// Blinks the start text for 2 s: a tick every 300 ms flips its alpha between 0.6 and 0.3,
		// and onFinish hides it.
		drawingCountDownTimer.start();
		
		// >>>> TIMER FUNCTION START <<<<
		// If first player show get ready dialog, else start timer immediately
		if (sharedPref.getInt("Current Player", 0) == 0){
			showDrawThisMsg();
		} else {
			setDrawingTimer();
		}

	}

	// Show Draw This Message
	private void showDrawThisMsg() {
		// Custom Dialog view
		LayoutInflater li1 = LayoutInflater.from(this);
		View promptView1 = li1.inflate(R.layout.readytodraw, null);
		// Emoji words are shown as they are. Other words are stored as colon-separated
		// alternatives, and only the first is shown, in upper case.
		if (sharedPref.getString("The Category", "").equals("Emoji")) {

			String emoji = sharedPref.getString("The Word", "");
			((EmojiconTextView) promptView1.findViewById(R.id.textViewTheWord)).setText(emoji);
		} else {
			String[] altWords = sharedPref.getString("The Word", "").split(":");

			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ADAM.otf");

			((EmojiconTextView) promptView1.findViewById(R.id.textViewTheWord)).setTypeface(font);
			((EmojiconTextView) promptView1.findViewById(R.id.textViewTheWord)).setText(altWords[0].toUpperCase());
		}
		final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);
		promptView1.findViewById(R.id.backgroundgetready).setBackgroundColor(IO.getColor(context, listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber));
		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cdd.show();
		cdd.setCanceledOnTouchOutside(false);
		cdd.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The dialog can only be closed with its button, which is also what starts the timer.
		cdd.setCancelable(false);
		promptView1.findViewById(R.id.rulesbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cdd.cancel();
				setDrawingTimer();
			}
		});
	}
	
	
	// Function to check whether colour palette is unlocked 
	private void checkColorStatus() {
		if (sharedPref.getBoolean("Colour", false)) {
			((LinearLayout) findViewById(R.id.topPalette)).setAlpha(1F);
			((View) findViewById(R.id.unlockMs)).setVisibility(View.GONE);
		}
		if (!sharedPref.getBoolean("ColourPurchased", false)) {	
			((ImageView) findViewById(R.id.unlockbar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving for the catalog pauses the timer. The seconds shown are kept so that
					// onResume can restart from the same number.
					if (drawingTimer !=null){
						drawingTimer.cancel();
						drawingTimer = null;
						tempDrawingTime = Integer.parseInt((String) countdownText.getText());
					}

					Intent intent = new Intent(DrawingActivity.this, CatalogActivity.class);
					DrawingActivity.this.startActivityForResult(intent, 1);

				}
			});
		}
	}

	// Function to start timer
	private void setDrawingTimer() {
		// Define Runnable for animation of progress wheel
		drawingRunnable = new Runnable() {

			@Override
			public void run() {

				running = true;
				// Steps 0, 6, ..., 360 make 61 increments at 15 ms each, about 915 ms. So one
				// sweep fits inside each 1 s timer tick. The running flag stops a tick from
				// starting a second thread during a sweep.
				while (progress < 361) {
					progressWheel.incrementProgress();
					progress += 6;
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						break;
					}
				}

				running = false;
			
			}
		};
		
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		progressWheel.setVisibility(View.VISIBLE);
		// Start timer
		if (drawingTimer == null){
			// Two extra seconds cover the "- 1" in onTick and the final second. For example,
			// DrawTime 30 gives 32000 ms, and the first tick shows 31 - 1 = 30.
			drawingTimer = new MyDrawingTimer((sharedPref.getInt("DrawTime", 0) + 2) * 1000, 1000);
			findViewById(R.id.btnDoneDrawing).setVisibility(View.VISIBLE);
			drawingTimer.start();
		}
		
		
		
	}
	
	/**
	 * Count Down Timer for drawing
	 * and the progress wheel animation
	 * Saves progress if timer runs out
	 * **/
	public class MyDrawingTimer extends CountDownTimer {
		public MyDrawingTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Do nothing
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countdownText.setText("" + (millisUntilFinished / 1000 - 1));
		
			// Progress wheel
			if (!running) {
				progress = 0;
                progressWheel.resetCount();
				drawingThread = new Thread(drawingRunnable);
				drawingThread.start();
			}
			// Logic if 5 secs left, fade out colour palette
			if (millisUntilFinished / 1000 - 1 == 5) {
				if (!sharedPref.getBoolean("Colour", false) && !sharedPref.getBoolean("ColourPurchased", false)) {

					((LinearLayout) findViewById(R.id.topPalette)).setAlpha(0.5F);

				}
			// Logic if 4 secs left, play ticking sounds
			} else if (millisUntilFinished / 1000 - 1 == 4) {
				
				// The null check plays the ticking only once. The done button is hidden from this
				// point on.
				if (mp == null) {
					findViewById(R.id.btnDoneDrawing).setVisibility(View.INVISIBLE);
					mp = MediaPlayer.create(context, R.raw.ticktocktick);
					mp.start();
				}
			// If time runs out save canvas
			} else if (millisUntilFinished / 1000 - 1 == 0) {
				if (mp != null) {
					mp.stop();
					mp.release();
					mp = null;
				}
				// Bigga sound
				mp = MediaPlayer.create(context, R.raw.teh);
				mp.start();
				progressWheel.setProgress(360);
				drawView.finalStroke();
				countdownText.setText("1");
				drawView.onOffCanvas(true);
				
				// Save drawing
				saveDrawing();
			}
		}
	}

	public void paintOnTouch(View view) {
		// Colour changes only take effect while getCanvasStatus is false. Both end paths call
		// onOffCanvas(true) first.
		if (!drawView.getCanvasStatus()) {
			// Deselect prv button
			currentIB.setImageResource(0);
			// Select current button
			currentIB = (ImageButton) view;
			currentIB.setImageResource(R.drawable.colorselected2x);
			// update paint brush color
			drawView.setPaintBrushColor(view.getTag().toString());
		}

	}

	// Functions when drawing completes
	public void drawingDone(View v) {
		v.setVisibility(View.INVISIBLE);
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		mp = MediaPlayer.create(context, R.raw.teh);
		mp.start();
		progressWheel.setProgress(360);
		drawView.finalStroke();
		progressWheel.setVisibility(View.INVISIBLE);
		countdownText.setText("");
		drawView.onOffCanvas(true);
		drawingTimer.cancel();

		saveDrawing();

	}
	
	// Save drawing
	public void saveDrawing(){
		//if not saved
		if (!saved){
			
			// The flag is set first so that the done button and the zero tick save at most once
			// between them.
			saved = true;
		
			// Save canvas
			drawView.setDrawingCacheEnabled(true);
			// Return image path
			File pictureFile = IO.storeImage(drawView.getDrawingCache(), this.getDir("mydir", Context.MODE_PRIVATE));
	
			// Save image file URI into player object & Save data, quit DrawingActivity
			Player currentP = listPlayers.get(sharedPref.getInt("Current Player", 0));
			// This uses set rather than add, so drawingImgURI must already have an entry at the
			// "Current Round" index.
			currentP.drawingImgURI.set(sharedPref.getInt("Current Round", 0), pictureFile.getPath());
			IO.saveQueue(new File(mydir.getPath() + "/save.bin"), listPlayers);
			
			// Clear for memory
			drawView.destroyDrawingCache();
			// The player list is saved before the index moves on. From here, "Current Player"
			// refers to the next player.
			nextPlayer();
		
			// Go next
			if (listPlayers.get(sharedPref.getInt("Current Player", 0)).faceImgURI.equals("")) {
				
				Intent intent = new Intent(this, CameraActivity.class);
				startActivity(intent);
				finish();
			} else {
				// If last player go to killerword
				if (sharedPref.getInt("Current Player", 0) == listPlayers.size() - 1) {
					Intent intent = new Intent(this, WordActivity.class);
					intent.putExtra("view", "2");
					startActivity(intent);
					finish();
				}
				// If not last, just go for next word
				else {
					Intent intent = new Intent(this, WordActivity.class);
					intent.putExtra("view", "1");
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
	/**
	 * Set next player
	 * **/
	private void nextPlayer() {
		// The end sound still playing releases itself when done.
		if (mp != null) mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer done) { done.release(); }
		});
		mp = MediaPlayer.create(context, R.raw.clicking);
		mp.start();
		int nextPlayer = sharedPref.getInt("Current Player", 0) + 1;
		// commit writes synchronously, so the next activity reads the new index.
		sharedPref.edit().putInt("Current Player", nextPlayer).commit();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * onBackPressed run the handler and match it with boolean 
	 * doubleBackToExitPressedOnce - so that handler can then change it to false
	 * after 2 secs 
	 *  **/
	@Override
	public void onBackPressed(){
	// A second BACK within 2 s clears the temporary images and ends the whole process.
	if (doubleBackToExitPressedOnce) {
		super.onBackPressed();
		IO.clearTempImage(mydir);
		android.os.Process.killProcess(android.os.Process.myPid());
	    return;
	}
	this.doubleBackToExitPressedOnce = true;
	Toast.makeText(this, "Please tap BACK again to exit", Toast.LENGTH_SHORT).show();
	new Handler().postDelayed(new Runnable() {
	@Override
	public void run() {
		doubleBackToExitPressedOnce=false;   
		}
	}, 2000);
	}
	/**
	 * Pause button for the drawing process
	 * **/
	public void onClickMenu(View v) {
		drawingTimer.cancel();
		drawingTimer = null;
		paused = true;
		// Pause keeps the number shown. Resuming adds 2 again, so if 12 was shown, the timer
		// restarts at 14000 ms and shows 12 again.
		tempDrawingTime = Integer.parseInt((String) countdownText.getText());
		LayoutInflater li1 = LayoutInflater.from(this);
		View promptView1 = li1.inflate(R.layout.pause, null);
		final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);

		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cdd.show();
		cdd.setCanceledOnTouchOutside(false);
		cdd.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cdd.setCancelable(false);
		promptView1.findViewById(R.id.resumebuttonpause).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				paused = false;
				drawingTimer = new MyDrawingTimer((tempDrawingTime + 2) * 1000, 1000);
				drawingTimer.start();

				cdd.dismiss();
			}

		});
		promptView1.findViewById(R.id.restartbuttonpause).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(DrawingActivity.this, MainActivity.class);
				DrawingActivity.this.startActivity(intent);
				DrawingActivity.this.finish();
			}

		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// If resume from another activity does not call timer again
		// While paused, the dialog's resume button restarts it instead.
		if (tempDrawingTime != 0 && drawingTimer == null && !paused){
		drawingTimer = new MyDrawingTimer((tempDrawingTime + 2) * 1000, 1000);
		drawingTimer.start();
		}

	}
	/**
	 * Check for unlocked colours
	 * **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the catalog launched from the unlock bar.
		if (requestCode == 1) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {	
				checkColorStatus();

			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	
	}

	/**
	 * Count Down Timer for blinking the start drawing
	 * text
	 * **/
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {

			findViewById(R.id.startDrawingText).setVisibility(View.GONE);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The text does not start at 0.6, so the first tick sets it to 0.6.
			if (findViewById(R.id.startDrawingText).getAlpha() == 0.6F) {
				findViewById(R.id.startDrawingText).setAlpha(0.3F);
			} else {
				findViewById(R.id.startDrawingText).setAlpha(0.6F);
			}

		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
				}
		if (drawingTimer !=null){
			drawingTimer.cancel();
			}
		if (drawingThread != null){
			drawingThread.interrupt();
			}
		
	}
}

/*
 * Shows one player's face at the end of a round. It loads the player list from save.bin in the
 * app's private directory and reads the round and the RoundLoser index from the PlayerSetting
 * preferences. It then shows that player's stored face image in a square sized from the screen
 * width, and switches to the best-drawer icons and title when the Answer preference is true. The
 * next-round button plays a click and moves on to PreviewActivity. Pressing back twice within two
 * seconds clears the temporary images and ends the process.
 */
package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.model.Player;

import java.io.File;
import java.util.ArrayList;

public class LoserActivity extends Activity {
	
	// Fields
	private File mydir;
	ArrayList<Player> listPlayers = new ArrayList<Player>();
	SharedPreferences sharedPref;
	private int playerNum;
	private boolean doubleBackToExitPressedOnce;
	private MediaPlayer mp;
	boolean returnFromView =false;
	private int round;
	protected boolean ad;
	
	// Largest power of two not above the ratio, at least 1
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// Floors the ratio and keeps only its highest set bit, so 5.7 floors to 5 and gives 4. Any
		// ratio below 1 floors to 0, which has no set bit, so 1 is returned.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_loser);
		// Load Data
		mydir = this.getDir("mydir", Context.MODE_PRIVATE);
		sharedPref = getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);
		// A failed load is swallowed, and the list stays as the empty one created with the field.
		try {
			listPlayers = IO.loadQueue(new File(mydir.getPath()+"/save.bin"));
		} catch (Exception e) {
		}
		//Rounds and player
		round = sharedPref.getInt("Current Round", 0);
		// RoundLoser defaults to -1 when it was never stored, and displayPlayerFace uses this
		// value directly as a list index.
		playerNum = sharedPref.getInt("RoundLoser", -1);
		
		
		
		// Set up UI
        setUpUI(playerNum);
        
	}

	// Set up UI
	private void setUpUI(int playerNum1) {
		if (round >= listPlayers.size() -1){
			// Check if anyone shitted
			if (checkAnyOneShitted()){
				displayPlayerFace(playerNum1);
				}
			else{
				displayPlayerFace(playerNum1);
			}
			
		}
		else if (round != listPlayers.size() -1){
			// Display Face
			displayPlayerFace(playerNum1);
		}
		
	}
	// Function check anyone shitted or not
	private boolean checkAnyOneShitted(){ 
		boolean shitted = false;
		for (int i =0; i < listPlayers.size(); i++){
			// Any player with a positive count makes this true, and an empty list gives false.
			if (listPlayers.get(i).shittedTimes > 0){
				shitted = true;
				break;
			}
		}
		return shitted;
	}
	    

	
	// Display Player Face
	private void displayPlayerFace(int playerNum1) {

		ImageView imgFace = (ImageView) findViewById(R.id.PlayerFace);
		
		Display display = getWindowManager().getDefaultDisplay();
		  Point size1 = new Point();
		  display.getSize(size1);
		
		  int width1 = size1.x;
		// Resize photo to fit ratio; 
		  android.view.ViewGroup.LayoutParams layout1 = imgFace.getLayoutParams();
		  // Height and width both take 80% of the screen width, so the face is square: a 1080 px
		  // wide screen gives 864 by 864.
		  layout1.height = (int)(width1*0.8);
		  layout1.width = (int)(width1*0.8);
		  imgFace.setLayoutParams(layout1);
		if (sharedPref.getBoolean("Answer", false)) {
			((ImageView) findViewById(R.id.emoIcon)).setImageResource(R.drawable.kingwho);
			((ImageView) findViewById(R.id.statusFace)).setImageResource(R.drawable.win);
			((TextView) findViewById(R.id.titleBar)).setText("BEST DRAWER");
		}
		
		Uri myUri = Uri.parse(listPlayers.get(playerNum1).faceImgURI);
		imgFace.setImageURI(myUri);
		
	}
	
	// Function for next round button
	public void OnClickNextRound(View v) {
		// Each tap creates a new MediaPlayer, and only the last one stays in mp to be released in
		// onDestroy.
		mp = MediaPlayer.create(this, R.raw.clicking);
		mp.start();
		// Goto next round
		goPreview();

	}
	
	// Go Preview
	private void goPreview(){
		Intent intent = new Intent(this, PreviewActivity.class);
		startActivity(intent);		
		overridePendingTransition(R.anim.right_slide_in,
				  R.anim.left_slide_out);
		// Finishing here takes this screen off the back stack, so the preview does not return to
		// it.
		finish();
	}
	
		@Override 
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		}
	
	@Override
	public void onResume(){
		super.onResume();
				
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) mp.release();
	}
	
	@Override
	public void onBackPressed() {
		// A second press within two seconds of the first clears the temporary images in mydir and
		// kills the whole process, not just this screen.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			IO.clearTempImage(mydir);
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Please tap BACK again to exit",
				Toast.LENGTH_SHORT).show();
		// The delayed task clears the flag after 2000 ms, so presses further apart each only show
		// the toast again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
				
			}
		}, 2000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loser, menu);
		return true;
	}
}

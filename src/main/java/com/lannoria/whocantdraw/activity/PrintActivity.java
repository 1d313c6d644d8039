/*
 * Builds a shareable summary picture of a finished round and passes it to the next screen.
 * onCreate loads the saved player list. printDrawingImg then fills the layout with each player's
 * drawing and face, the round's word, the guess and a win or lose badge, and returns the view to
 * capture. A one-shot layout listener waits for real sizes and widens the top row to fit its
 * visible drawings. saveView then renders that view to a PNG in the app's private directory,
 * stores the file path in the "PlayerSetting" preferences and starts LoserActivity.
 */
package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.model.Player;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrintActivity extends Activity {

	 /**
	  * Filled from save.bin; if loading throws, it stays this empty list. Order matters: the last
	  * entry is the guesser, and the others fill the drawing slots from index 0 up.
	  */
	 ArrayList<Player> listPlayers = new ArrayList<Player>();
	int requestCode = 0;
	/**
	 * App-private directory that holds save.bin and the exported PNGs; it is set in onCreate
	 * before any other method uses it.
	 */
	private File mydir;
	SharedPreferences sharedPref;
	/**
	 * Counts which of imageView01 to imageView03 are not GONE. It is only incremented inside the
	 * one-shot layout listener, so it reaches at most 3.
	 */
	int topImageCount = 0;
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce;
    protected Object viewHeight;
    protected Object viewWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);
		// getDir creates the directory if it does not exist yet.
		mydir = this.getDir("mydir", Context.MODE_PRIVATE); //Creating an internal dir;
        sharedPref = getSharedPreferences("PlayerSetting",Context.MODE_PRIVATE);
	    try{
	    // On failure the exception is swallowed and the field keeps its earlier value.
	    listPlayers = IO.loadQueue(new File(mydir.getPath() + "/save.bin"));
	    }
	    catch (Exception e){
	    	 
	     }
	    
	    // The views are filled before the listener is attached, so the first layout pass measures
	    // the final content.
	    final View v = printDrawingImg();
        ViewTreeObserver vto = v.getViewTreeObserver(); 
        // Widths read as zero until layout has run, so sizing and capture wait for the first
        // global layout.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
                // The listener removes itself at once so it fires only once. The removal method
                // was renamed at JELLY_BEAN, hence the version check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                     v.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                } else {
                     v.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
                }
                
                
                // One top-row slot is a drawing plus half a face; for example, a 200 px drawing
                // and an 80 px face give 240 px.
                int slotWidth = findViewById(R.id.imageView01).getWidth()+ findViewById(R.id.Playerface01).getWidth()/2;
                
                
                // Only the three top-row drawings are counted, since GONE slots take no width
                // while INVISIBLE or VISIBLE ones do.
                if(findViewById(R.id.imageView01).getVisibility() != View.GONE){
                	topImageCount++;
                }
                if(findViewById(R.id.imageView02).getVisibility() != View.GONE){
                	topImageCount++;
                }
                if(findViewById(R.id.imageView03).getVisibility() != View.GONE){
                	topImageCount++;
                }
                
                // A single visible drawing needs no resizing, so the view is captured straight
                // away.
                if(topImageCount==1){
                	saveView(v);
                }
                else{
                	// Widen the top row to fit the visible drawings, then save once laid out again
                	RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams) findViewById(R.id.linearLayoutB).getLayoutParams();
                    // For example, three visible drawings at 240 px each set the row to 720 px.
                    rll.width = topImageCount*slotWidth;
                    findViewById(R.id.linearLayoutB).setLayoutParams(rll);
                    // setLayoutParams triggers a new layout, and saving waits for it so the
                    // capture shows the widened row.
                    ViewTreeObserver vto = v.getViewTreeObserver(); 
                    vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
                        @Override 
                        public void onGlobalLayout() { 
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                 v.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                            } else {
                                 v.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
                            }

                            saveView(v);
                        }
                    } 
                    ); 
                }
                
            } 
        } 
        ); 
        
	   
	}
	/**
	 * The drawing cache yields a bitmap of v as it is currently laid out.
	 */
	private void saveView(View v){
		v.setDrawingCacheEnabled(true);
		Bitmap b = v.getDrawingCache(true);
		String path = SaveImage(b);
		Intent intent = new Intent(this, LoserActivity.class);
		// commit writes synchronously, so LoserActivity can read "SocialImg" as soon as it starts.
		// The path is "" when SaveImage failed.
		sharedPref.edit().putString("SocialImg", path).commit();
		startActivity(intent);
		// finish removes this screen, so going back from LoserActivity does not return here.
		finish();

	}
	private View printDrawingImg(){
		View v = findViewById(R.id.layoutC);
		// Index of the round's loser in listPlayers, or -1 when unset.
		int guy = sharedPref.getInt("RoundLoser", -1);
		ImageView playerFace = (ImageView) findViewById(R.id.exportPlayerFace);
		Uri myUrif = Uri.parse(listPlayers.get(guy).faceImgURI);
		playerFace.setImageURI(myUrif);
		
		TextView deviceTag = (TextView) findViewById(R.id.deviceTag);
		deviceTag.setText("Played on: "+getDeviceName()+"\nDownload from Play Store now!");
		
		ImageView playerStatus = (ImageView) findViewById(R.id.exportStatusFace);
		boolean answer = false;
		String answerTextLong = sharedPref.getString("The Word", "");
		// "The Word" holds accepted answers separated by colons. The guess wins if it equals any
		// of them, ignoring case; only the guess is trimmed. For example, "Cat:kitty" with the
		// guess " KITTY " is a win.
		String[] answerArray = answerTextLong.split(":");
		for(String temp: answerArray){
			if(temp.equalsIgnoreCase(this.getIntent().getExtras().getString("GuessWord","").trim()))
				answer = true;
		}
		if(!answer){
			playerStatus.setImageResource(R.drawable.lose);
		}
		else{
			playerStatus.setImageResource(R.drawable.win);
		}
		ImageView guessFace = (ImageView) findViewById(R.id.PlayerGuessface);
		// The last player is the guesser and appears only in this separate face, never in a
		// drawing slot.
		guessFace.setImageURI(Uri.parse(listPlayers.get(listPlayers.size()-1).faceImgURI));
		
		guessFace.setBackgroundColor(IO.getColor(this, listPlayers.size()-1));
		
		TextView text = (TextView) findViewById(R.id.TheActualWordTextView);
        // Only the first listed answer is displayed, taken via IO.getFirstWord.
        text.setText( IO.getFirstWord(sharedPref.getString("The Word", "")));
        
        TextView textGuess = (TextView) findViewById(R.id.guessWordTextView);
        // The guess is shown untrimmed, exactly as it arrived in the intent.
        textGuess.setText( this.getIntent().getExtras().getString("GuessWord",""));
        
		ImageView drawView = (ImageView) findViewById(R.id.imageView01);
		ImageView faceView = (ImageView) findViewById(R.id.Playerface01);
		// Slot 1 always shows player 0's drawing for the round stored under "Current Round", which
		// defaults to 0.
		Uri myUri = Uri.parse(listPlayers.get(0).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
	    drawView.setImageURI(myUri);
	    faceView.setImageURI(Uri.parse(listPlayers.get(0).faceImgURI));
	    faceView.setBackgroundColor(IO.getColor(this,0));
	    
	    View top = findViewById(R.id.top);
	    
	    ImageView drawView2 = (ImageView) findViewById(R.id.imageView02);
		ImageView faceView2 = (ImageView) findViewById(R.id.Playerface02);
		ImageView arrow2 = (ImageView) findViewById(R.id.arrow02);
		
		ImageView drawView3 = (ImageView) findViewById(R.id.imageView03);
		ImageView faceView3 = (ImageView) findViewById(R.id.Playerface03);
		ImageView arrow3 = (ImageView) findViewById(R.id.arrow03);
		
		ImageView drawView4 = (ImageView) findViewById(R.id.imageView04);
		ImageView faceView4 = (ImageView) findViewById(R.id.Playerface04);
		ImageView arrow4 = (ImageView) findViewById(R.id.arrow04);
		
		ImageView drawView5 = (ImageView) findViewById(R.id.imageView05);
		ImageView faceView5 = (ImageView) findViewById(R.id.Playerface05);
		
		ImageView drawView6 = (ImageView) findViewById(R.id.imageView06);
		ImageView faceView6 = (ImageView) findViewById(R.id.Playerface06);
		
		ImageView drawView7 = (ImageView) findViewById(R.id.imageView07);
		ImageView faceView7 = (ImageView) findViewById(R.id.Playerface07);
		ImageView arrow7 = (ImageView) findViewById(R.id.arrow07);
		
		ImageView downArrow1 = (ImageView) findViewById(R.id.arrowdown01);
	    ImageView downArrow2 = (ImageView) findViewById(R.id.arrowdown02);
	    
	    // Slots hold every player except the last. With two players only slot 1 is used, so slots
	    // 2 and 3, their arrows and both down arrows are hidden.
	    if(listPlayers.size()==2){
			
			drawView2.setVisibility(View.GONE);
			faceView2.setVisibility(View.GONE);
			arrow2.setVisibility(View.GONE);
			drawView3.setVisibility(View.GONE);
			faceView3.setVisibility(View.GONE);
			arrow3.setVisibility(View.GONE);
			downArrow1.setVisibility(View.GONE);
		    downArrow2.setVisibility(View.GONE);
		    // With 2 to 4 players only the top row is captured, so it gets the app background to
		    // give the export one.
		    top.setBackgroundResource(R.drawable.app_background);
		    
		}
	    else if(listPlayers.size()==3){
			

			Uri myUri2 = Uri.parse(listPlayers.get(1).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView2.setImageURI(myUri2);
			faceView2.setImageURI(Uri.parse(listPlayers.get(1).faceImgURI));
			faceView2.setBackgroundColor(IO.getColor(this, 1));
			
			drawView3.setVisibility(View.GONE);
			faceView3.setVisibility(View.GONE);
			arrow3.setVisibility(View.GONE);
			
			downArrow1.setVisibility(View.GONE);
		    downArrow2.setVisibility(View.GONE);
		    top.setBackgroundResource(R.drawable.app_background);
		}
	    
	    else if(listPlayers.size()==4){

			Uri myUri2 = Uri.parse(listPlayers.get(1).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView2.setImageURI(myUri2);
			faceView2.setImageURI(Uri.parse(listPlayers.get(1).faceImgURI));
			faceView2.setBackgroundColor(IO.getColor(this, 1));
			
			Uri myUri3 = Uri.parse(listPlayers.get(2).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView3.setImageURI(myUri3);
			faceView3.setImageURI(Uri.parse(listPlayers.get(2).faceImgURI));
			faceView3.setBackgroundColor(IO.getColor(this, 2));
			
			downArrow1.setVisibility(View.GONE);
		    downArrow2.setVisibility(View.GONE);
		    top.setBackgroundResource(R.drawable.app_background);
		}
	    else {
	    // From five players the drawings wrap onto a second row. After the top slots, the next
	    // players go into slots 7, 6, 5, 4 in that order, starting from the first one shown. With
	    // five players, player 2 goes in slot 6 and player 3 in slot 5.
	    if(listPlayers.size()==5){

			Uri myUri2 = Uri.parse(listPlayers.get(1).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView2.setImageURI(myUri2);
			faceView2.setImageURI(Uri.parse(listPlayers.get(1).faceImgURI));
			faceView2.setBackgroundColor(IO.getColor(this, 1));
			
			Uri myUri5 = Uri.parse(listPlayers.get(3).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView5.setImageURI(myUri5);
			faceView5.setImageURI(Uri.parse(listPlayers.get(3).faceImgURI));
			faceView5.setBackgroundColor(IO.getColor(this, 3));
			
			Uri myUri6 = Uri.parse(listPlayers.get(2).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView6.setImageURI(myUri6);
			faceView6.setImageURI(Uri.parse(listPlayers.get(2).faceImgURI));
			faceView6.setBackgroundColor(IO.getColor(this, 2));
			
			drawView3.setVisibility(View.GONE);
			faceView3.setVisibility(View.GONE);
			arrow3.setVisibility(View.GONE);
			// INVISIBLE, unlike GONE, keeps the slot's space in the layout while showing nothing.
			drawView4.setVisibility(View.INVISIBLE);
			faceView4.setVisibility(View.INVISIBLE);
			arrow4.setVisibility(View.GONE);
			drawView7.setVisibility(View.GONE);
			faceView7.setVisibility(View.GONE);
			arrow7.setVisibility(View.GONE);
			
			// One down arrow remains to lead into the second row. downArrow1 stays with 5 or 6
			// players; downArrow2 stays with 7 or 8, when slot 3 is in use.
			downArrow2.setVisibility(View.GONE);
		}
	    else if(listPlayers.size()==6){
			

			Uri myUri2 = Uri.parse(listPlayers.get(1).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView2.setImageURI(myUri2);
			faceView2.setImageURI(Uri.parse(listPlayers.get(1).faceImgURI));
			faceView2.setBackgroundColor(IO.getColor(this, 1));
			
			Uri myUri4 = Uri.parse(listPlayers.get(4).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView4.setImageURI(myUri4);
			faceView4.setImageURI(Uri.parse(listPlayers.get(4).faceImgURI));
			faceView4.setBackgroundColor(IO.getColor(this, 4));
			
			Uri myUri5 = Uri.parse(listPlayers.get(3).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView5.setImageURI(myUri5);
			faceView5.setImageURI(Uri.parse(listPlayers.get(3).faceImgURI));
			faceView5.setBackgroundColor(IO.getColor(this, 3));
			
			Uri myUri6 = Uri.parse(listPlayers.get(2).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView6.setImageURI(myUri6);
			faceView6.setImageURI(Uri.parse(listPlayers.get(2).faceImgURI));
			faceView6.setBackgroundColor(IO.getColor(this, 2));
			
			drawView3.setVisibility(View.GONE);
			faceView3.setVisibility(View.GONE);
			arrow3.setVisibility(View.GONE);
			drawView7.setVisibility(View.GONE);
			faceView7.setVisibility(View.GONE);
			arrow7.setVisibility(View.GONE);
			
			downArrow2.setVisibility(View.GONE);
		}
	    else if(listPlayers.size()==7){
			

	    	Uri myUri2 = Uri.parse(listPlayers.get(1).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView2.setImageURI(myUri2);
			faceView2.setImageURI(Uri.parse(listPlayers.get(1).faceImgURI));
			faceView2.setBackgroundColor(IO.getColor(this, 1));
			
			Uri myUri3 = Uri.parse(listPlayers.get(2).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView3.setImageURI(myUri3);
			faceView3.setImageURI(Uri.parse(listPlayers.get(2).faceImgURI));
			faceView3.setBackgroundColor(IO.getColor(this, 2));
			
			Uri myUri5 = Uri.parse(listPlayers.get(5).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView5.setImageURI(myUri5);
			faceView5.setImageURI(Uri.parse(listPlayers.get(5).faceImgURI));
			faceView5.setBackgroundColor(IO.getColor(this, 5));
			
			Uri myUri6 = Uri.parse(listPlayers.get(4).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView6.setImageURI(myUri6);
			faceView6.setImageURI(Uri.parse(listPlayers.get(4).faceImgURI));
			faceView6.setBackgroundColor(IO.getColor(this, 4));
			
			Uri myUri7 = Uri.parse(listPlayers.get(3).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView7.setImageURI(myUri7);
			faceView7.setImageURI(Uri.parse(listPlayers.get(3).faceImgURI));
			faceView7.setBackgroundColor(IO.getColor(this, 3));
			
			drawView4.setVisibility(View.INVISIBLE);
			faceView4.setVisibility(View.INVISIBLE);
			arrow4.setVisibility(View.GONE);
			
			downArrow1.setVisibility(View.GONE);
		}
	    else if(listPlayers.size()==8){

			Uri myUri2 = Uri.parse(listPlayers.get(1).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView2.setImageURI(myUri2);
			faceView2.setImageURI(Uri.parse(listPlayers.get(1).faceImgURI));
			faceView2.setBackgroundColor(IO.getColor(this, 1));
			
			Uri myUri3 = Uri.parse(listPlayers.get(2).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView3.setImageURI(myUri3);
			faceView3.setImageURI(Uri.parse(listPlayers.get(2).faceImgURI));
			faceView3.setBackgroundColor(IO.getColor(this, 2));
			
			Uri myUri4 = Uri.parse(listPlayers.get(6).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView4.setImageURI(myUri4);
			faceView4.setImageURI(Uri.parse(listPlayers.get(6).faceImgURI));
			faceView4.setBackgroundColor(IO.getColor(this, 6));
			
			Uri myUri5 = Uri.parse(listPlayers.get(5).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView5.setImageURI(myUri5);
			faceView5.setImageURI(Uri.parse(listPlayers.get(5).faceImgURI));
			faceView5.setBackgroundColor(IO.getColor(this, 5));
			
			Uri myUri6 = Uri.parse(listPlayers.get(4).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView6.setImageURI(myUri6);
			faceView6.setImageURI(Uri.parse(listPlayers.get(4).faceImgURI));
			faceView6.setBackgroundColor(IO.getColor(this, 4));
			
			Uri myUri7 = Uri.parse(listPlayers.get(3).drawingImgURI.get(sharedPref.getInt("Current Round",0)));
			drawView7.setImageURI(myUri7);
			faceView7.setImageURI(Uri.parse(listPlayers.get(3).faceImgURI));
			faceView7.setBackgroundColor(IO.getColor(this, 3));
			
			downArrow1.setVisibility(View.GONE);
		}
	    // Larger groups use the whole layout for the exported image
	    top = v;
	    }
	    
		// Returns the top row for 2 to 4 players, and the whole layoutC for any other count.
		return top;
		
	}

	private String SaveImage(Bitmap finalBitmap) {
		// The timestamp has one-second resolution, so two saves in the same second share a name
		// and the older file is deleted first.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		
        String fname = "You Can't Draw-"+ timeStamp +".png";
        File file = new File (mydir.getPath(), fname);
        if (file.exists ()) file.delete (); 
        try {
               FileOutputStream out = new FileOutputStream(file);
               // PNG is lossless, so the quality argument 100 has no effect.
               finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
               out.flush();
               out.close();

        } catch (Exception e) {
               // No picture: "" as when a round has none yet.
               return "";
        }
        // This absolute path is what saveView stores under "SocialImg".
        return file.getAbsolutePath();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.print, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
        // A second press within the window finishes normally, deletes the temporary images from
        // mydir, then ends the whole process.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            IO.clearTempImage(mydir);
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please tap BACK again to exit", Toast.LENGTH_SHORT).show();

        // The handler is bound to the main thread's looper and clears the flag after 2000 ms, so a
        // later press starts over.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
	/**
	 * Builds the device label for the exported picture. Manufacturer "acme" with model "X1" gives
	 * "Acme X1". Model "acme X1" starts with the manufacturer, so it gives "Acme X1" without
	 * repeating the name.
	 */
	public String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	}


	/**
	 * Upper-cases only the first character. Null or empty input gives "", and a string whose first
	 * letter is already upper case is returned unchanged.
	 */
	private String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  } 
	}

}

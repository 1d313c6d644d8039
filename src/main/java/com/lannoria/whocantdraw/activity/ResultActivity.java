/*
 * Shows the end-of-round screen: it loads the saved player list, plays a cheer or a boo depending
 * on the boolean ANSWER extra, and opens a dialog that asks for the best or the worst drawing. The
 * round's drawings are shown in a ViewPager, and the player face above it follows the selected
 * page. The shared preferences file "PlayerSetting" supplies the word, the current player and the
 * current round. Tapping the choose button changes the chosen player's shittedTimes, saves the
 * list, records that page as RoundLoser and opens PrintActivity.
 */
package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.iab.GoogleAnalyticsApp;
import com.lannoria.whocantdraw.model.Player;
import com.lannoria.whocantdraw.view.CustomDialogClass;

import java.io.File;
import java.util.ArrayList;

public class ResultActivity extends Activity{
	Context c;
	private MediaPlayer mp; 
	private boolean doubleBackToExitPressedOnce;
	SharedPreferences sharedPref;
	ArrayList<Player> listPlayers = new ArrayList<Player>();
	ViewPager viewPager ;
	/**
	 * Index of the page on show. It stays 0 until the user swipes. OnClickCantDraw and
	 * LongOperation read it to pick the chosen player.
	 */
	int currentScrollingPage = 0;
	private File mydir;
	/**
	 * Makes a canvas 100 px wider and taller than pic, stretches bg to fill it, and draws pic at
	 * (50, 50), leaving a 50 px border on each side. For example, a 400x300 pic gives a 500x400
	 * result in pic's own bitmap config.
	 */
	public static Bitmap overlayStretchBG(Bitmap bg,Bitmap pic) {
		
		Bitmap bmOverlay = Bitmap.createBitmap(pic.getWidth()+100, pic.getHeight()+100, pic.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(Bitmap.createScaledBitmap(bg, pic.getWidth()+100, pic.getHeight()+100, false), new Matrix(), null);
        canvas.drawBitmap(pic, 50, 50, null);
        return bmOverlay;
	}
	/**
	 * Returns an ARGB_8888 bitmap the size of bg. pic is scaled to bg's width with its aspect
	 * ratio kept and drawn at the top-left over bg. For example, with bg 800 wide and pic 400x300,
	 * oldRatio is 0.5 and newHeight is 600. Any part taller than bg is clipped.
	 */
	public static Bitmap overlay(Bitmap bg,Bitmap pic) {
		
		Bitmap scaledBitmap = Bitmap.createBitmap(bg.getWidth(),bg.getHeight(), 
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(bg,0,0,null);
        double oldRatio = (double)pic.getWidth()/(double)bg.getWidth();
        /*Scale old height by ratio and calculate new height*/
        int newHeight = (int) Math.round((double)pic.getHeight()/oldRatio);
        canvas.drawBitmap(Bitmap.createScaledBitmap(pic,
        		bg.getWidth(), newHeight, false), new Matrix(), new Paint(Paint.FILTER_BITMAP_FLAG));
        
        
		return scaledBitmap;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		c=this;
		
		mydir = this.getDir("mydir", Context.MODE_PRIVATE); 
		sharedPref = getSharedPreferences(
				"PlayerSetting", Context.MODE_PRIVATE);
		
		try{
		// If loading fails, the exception is ignored and listPlayers keeps its empty initial list.
		listPlayers = IO.loadQueue(new File(mydir.getPath()+ "/save.bin"));
		}catch(Exception e){}
		
		// The boolean ANSWER extra chooses the sound here, the dialog's text and image, and the
		// direction of the score change in OnClickCantDraw.
		if(getIntent().getExtras().getBoolean("ANSWER", false)){
			mp = MediaPlayer.create(this,R.raw.cheer);
			mp.start();
			
			
		}else{
			mp = MediaPlayer.create(this,R.raw.booing);
			
			mp.start();
			
		}
		
		// Must run after listPlayers is loaded, because the dialog's background colour comes from
		// the current player's entry.
		showSelectDrawingMsg();
		
		Typeface font =Typeface.createFromAsset(getAssets(), "fonts/ADAM.otf");
		TextView tv = ((TextView)findViewById(R.id.answerTextView));
		// Only the first word of the stored "The Word" is shown, in upper case. An empty string is
		// used when the key is missing.
		tv.setText(IO.getFirstWord(sharedPref.getString("The Word", "")).toUpperCase( ));
		tv.setTypeface(font, Typeface.BOLD);
		((TextView)findViewById(R.id.textViewEmpty)).setTypeface(font, Typeface.BOLD);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(listPlayers);
		viewPager.setAdapter(adapter);
		// Keeps up to three pages on each side alive, so drawings already decoded are not reloaded
		// while swiping.
		viewPager.setOffscreenPageLimit(3);
		int screenWidth = IO.getScreenSize(getWindowManager().getDefaultDisplay()).x;
		int offset = screenWidth/5;
		// A negative margin of a fifth of the screen width makes neighbouring pages overlap the
		// current one. On a 1080 px wide screen the margin is -216.
		viewPager.setPageMargin(-offset);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {
		    
		    }

		    @Override
		    public void onPageSelected(int position) {
		    	
		    
		    	// Stores the new index and refreshes the face image, and its colour from the
		    	// player's sequence number, for the player on that page.
		    	currentScrollingPage = position;
		    	ImageView faceView = ((ImageView)findViewById(R.id.playerFace));
		    	Uri uri = Uri.parse(listPlayers.get(position).faceImgURI);
		    	faceView.setImageURI(uri);
		    	int playerSquenceNumber = listPlayers.get(position).playerSequenceNumber; 	
		    	faceView.setBackgroundColor(IO.getColor(c,playerSquenceNumber));
		    	
		    }

	
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		  });
		
		// The screen background uses the colour of the player whose index is stored under "Current
		// Player".
		findViewById(R.id.backgroundcolorresult).setBackgroundColor(IO.getColor(c,
				listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber));
		
	}
	
		
	
	
	/**
	 * Builds and shows a modal dialog with the "SELECT BEST/WORST DRAWING" prompt and a king or
	 * loser image, over the current player's colour.
	 */
	private void showSelectDrawingMsg() {
					
		 View promptView1 = LayoutInflater.from(ResultActivity.this).inflate(R.layout.selectdrawing, null);
		
		 final CustomDialogClass cdd = new CustomDialogClass(this,promptView1);
		 
			promptView1.findViewById(R.id.backgroundgetready).setBackgroundColor(IO.getColor(c,
			listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber));
		
		
		
		
		 String bestOrWorst ="";
		 if(!getIntent().getExtras().getBoolean("ANSWER", false)){
			 bestOrWorst = "WORST";
			 ((ImageView)promptView1.findViewById(R.id.imageKingOrLoser)).setImageResource(R.drawable.loser);
			}else{
				bestOrWorst ="BEST";
				((ImageView)promptView1.findViewById(R.id.imageKingOrLoser)).setImageResource(R.drawable.kingwho);
			}
			
  
          
          ((TextView)promptView1.findViewById(R.id.TextViewSelectionDrawing)).setText("SELECT"+"\n"+bestOrWorst+"\n"+"DRAWING");
          
          // A transparent window lets the inflated layout's own background show. The full-width
          // layout is applied after show().
          cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          
          cdd.show();
          cdd.setCanceledOnTouchOutside(false);
          cdd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        
          // Back and outside taps cannot close the dialog, so only rulesbtn dismisses it.
          cdd.setCancelable(false);
          
          promptView1.findViewById(R.id.rulesbtn).setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
        	  
        	  cdd.cancel();

          }
        });
		
	}
	
	
	

	
	
	/**
	 * Supplies one page per player, each showing that player's drawing for the current round over
	 * a paper background image.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		
		ArrayList<Player> listPlayers = new ArrayList<Player>();
		
		public ImagePagerAdapter(ArrayList<Player> listPlayers ) {
			this.listPlayers = listPlayers;
		}
		
		@Override
		public int getCount() {
			// Returns one less than the list size, so the last player in the list gets no page.
			// Four players give three pages.
			return listPlayers.size()-1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = ResultActivity.this;
			ImageView imageView = new ImageView(context);
			int padding_in_px = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
			imageView.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			ImageView image = new ImageView(context);
			
			// The drawing is chosen from the player's drawingImgURI list by the index stored under
			// "Current Round".
			Uri myUri = Uri.parse(listPlayers.get(position).drawingImgURI.get(sharedPref.getInt("Current Round", 0)));

			
			// This ImageView is never shown. It only loads the URI so the decoded bitmap's pixel
			// size can be read for the layout size below.
			image.setImageURI(myUri);
		
			BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
			Bitmap bm2 = drawable.getBitmap();
			
			// The drawing and the paper background share these params, so the paper is exactly the
			// drawing's size in pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bm2.getWidth(),bm2.getHeight());
			imageView.setLayoutParams(lp);
			imageView.setImageURI(myUri);
			
			ImageView bg = new ImageView(context);
			bg.setLayoutParams(lp);
			
			bg.setImageResource(R.drawable.paperback);
			
			RelativeLayout page = new RelativeLayout(context);
			
			// The paper is added first, so it is drawn beneath the drawing.
			page.addView(bg);
			page.addView(imageView);
			
			container.addView(page, 0);
			
			//set the circle face image view 
		    
		    	if(position==0){
		    		ImageView faceView = ((ImageView)findViewById(R.id.playerFace));
		    		Uri uri = Uri.parse(listPlayers.get(position).faceImgURI);
			    	faceView.setImageURI(uri);
			    	int playerSquenceNumber = listPlayers.get(position).playerSequenceNumber; 	
			    	faceView.setBackgroundColor(IO.getColor(c,playerSquenceNumber));
		    	}
		
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
	
	

	@Override
	public void onStart() {
		super.onStart();
		
	
	}
	
	

	@Override
	public void onStop() {
		super.onStop();
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.result, menu);
		return true;
	}
	
	/**
	 * The button handler: it releases the sound player, plays a click and disables the button so a
	 * second tap cannot count twice. If ANSWER is true, shittedTimes for the player on the current
	 * page goes down by one; otherwise it goes up by one. The list is saved before LongOperation
	 * moves to PrintActivity.
	 */
	public void OnClickCantDraw (View v)  {
		if (mp != null) mp.release();
		mp = MediaPlayer.create(this,R.raw.clicking);
		mp.start();
		v.setEnabled(false);
		final Player currentP =  listPlayers.get(currentScrollingPage);
		// Passes ANSWER on under the "Answer" key for later screens to read.
		sharedPref.edit().putBoolean("Answer", getIntent().getExtras().getBoolean("ANSWER", false)).commit();
		if(getIntent().getExtras().getBoolean("ANSWER", false)){
			
			currentP.shittedTimes--;
		
		}else{
			currentP.shittedTimes++;
		}
		IO.saveQueue(new File(mydir.getPath()+ "/save.bin"), listPlayers);
		new LongOperation().execute();
		findViewById(R.id.progressBarGenerating).setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public void onBackPressed() {
	    // A second back press within 2000 ms ends the screen, clears temporary images and kills
	    // the whole process. A first press only sets the flag and shows a toast.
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
	@Override 
	 protected void onDestroy() {
	  super.onDestroy();
	   if (mp != null) {
	    mp.stop();
	    mp.release();
	    mp = null;
	   }
	}
	
	
	/**
	 * Reports a "Result Screen" view to the analytics tracker each time the activity resumes.
	 */
	@Override
	  protected void onResume() {
	      // google analytics
	      Tracker t = ((GoogleAnalyticsApp) this.getApplication()).getTracker(
	              GoogleAnalyticsApp.TrackerName.APP_TRACKER);
	      t.setScreenName("Result Screen");
	      t.send(new HitBuilders.ScreenViewBuilder().build());
		    
	      super.onResume();
	    

	}

	/**
	 * Runs in the background: it stores currentScrollingPage as "RoundLoser", starts PrintActivity
	 * with the GuessWord extra passed on, and finishes this activity. The returned "done" is not
	 * used by onPostExecute.
	 */
	private class LongOperation  extends AsyncTask<String, Void, String> {
		
		
		  @Override
		  protected String doInBackground(String... params) {
			  
			  Intent i = new Intent(ResultActivity.this, PrintActivity.class);
				
			  // set the round loser
			  sharedPref.edit().putInt("RoundLoser", currentScrollingPage).commit();
			
			  i.putExtra("GuessWord", getIntent().getExtras().getString("GuessWord",""));
			  startActivity(i);
			 
			  finish();
			  
			  return "done";
			  
		  }

		  @Override
		  protected void onPostExecute(final String result) {
		
		  }

		  @Override
		  protected void onPreExecute() {}

		  @Override
		  protected void onProgressUpdate(Void... values) {}
		}
	
}

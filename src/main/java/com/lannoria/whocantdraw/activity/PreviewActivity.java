/*
 * Shows the drawing saved for the finished round, whose file path is stored under "SocialImg" in
 * the "PlayerSetting" preferences, and lets players open it full screen with drag, pinch and
 * double-tap zoom. Players can also copy it to external storage or post it to Twitter or Facebook.
 * Each successful post raises a share counter, and reaching 3 and 10 shares sets milestone flags.
 * The forward button deletes the image, then reads the saved player queue and the round counter to
 * start the next round, add an extra round, or show the forfeit dialog for the player with the
 * most losses. State passes between these paths through the preferences and through save.bin in
 * the private "mydir" directory, which onCreate loads and the round methods rewrite.
 */
package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.helper.TwitterClass;
import com.lannoria.whocantdraw.iab.GoogleAnalyticsApp;
import com.lannoria.whocantdraw.model.Player;
import com.lannoria.whocantdraw.view.CustomDialogClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The activity is its own touch listener so it can be attached to the full-screen image view that
 * is built when the thumbnail is tapped.
 */
public class PreviewActivity extends Activity implements View.OnTouchListener {
	private String path;
	/**
	 * Live transform of the full-screen image; every touch event ends by pushing it to the view.
	 */
	Matrix matrix = new Matrix(); 
	private Point point;
	/**
	 * Fit-centre transform computed when the full view opens; a double tap out and resetImage both
	 * restore matrix to it.
	 */
	Matrix defaultMatrix = new Matrix(); 
	/**
	 * Snapshot of matrix taken when a drag or pinch starts, so each move rebuilds from it instead
	 * of piling up deltas.
	 */
	Matrix savedMatrix = new Matrix();
	Matrix tapMatrix = new Matrix();
	PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	/**
	 * Gesture state: DRAG after one finger goes down, ZOOM after a second finger lands far enough
	 * away, NONE after a finger lifts.
	 */
	int mode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	Point p;
	ImageView bigView;
	private SharedPreferences sharedPref;
	/**
	 * clickCount, startTime and duration together detect a double tap: the press times of two taps
	 * are summed and compared with MAX_DURATION in milliseconds.
	 */
	int clickCount = 0;
	static final int MAX_DURATION = 200;
	long startTime;
	long duration;
	private Context c;
	private MediaPlayer mp;
	private File mydir;
	private ArrayList<Player> listPlayers;
	private Activity context;
	protected Dialog cdd;
	boolean doubleBackToExitPressedOnce;
	/**
	 * Used both when asking Twitter for a request token and in onResume to recognise the browser
	 * redirect that returns here.
	 */
	private String callbackUrl = "oauth://com.lannoria.Twitter";
	boolean pendingPublishReauthorization = false;
	private AlertDialog ad;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	CallbackManager callbackManager;
	/**
	 * True while the full-screen image is showing, so the back button closes it instead of
	 * counting toward exit.
	 */
	private boolean viewMode;
	/**
	 * True while the image is enlarged; it switches a one-finger drag from swing-to-dismiss into
	 * panning.
	 */
	private boolean zoom = false;
	/**
	 * Rotation in degrees from the latest unzoomed drag, equal to the horizontal finger offset
	 * divided by 5; past plus or minus 70 the full view closes on release.
	 */
	float degree = 0; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_preview);
		c = this;
		mydir = this.getDir("mydir", Context.MODE_PRIVATE);
		sharedPref = getSharedPreferences("PlayerSetting",Context.MODE_PRIVATE); 
		try{
			// If loading throws, the exception is dropped and listPlayers stays null.
			listPlayers = IO.loadQueue(new File(mydir.getPath()+"/save.bin"));
		}catch(Exception ex){
			
		}
		p = IO.getScreenSize(getWindowManager().getDefaultDisplay());
		context = this;
		point = IO.getScreenSize(getWindowManager().getDefaultDisplay());
		// This path is shown here and later saved, posted and finally deleted by moveOn.
		path = sharedPref.getString("SocialImg", "");
		ImageView iv = (ImageView) findViewById(R.id.imagePicture);
		iv.setImageURI(Uri.parse(path));
		
		// The share menu starts hidden and appears only when the share button is pressed.
		findViewById(R.id.slideSocialMenu).setVisibility(View.GONE);
		
		ImageButton iB=(ImageButton)findViewById(R.id.shareBigButton);
	    iB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.slideSocialMenu).setVisibility(View.VISIBLE);
			}
        });
	    
	    ImageView btn = (ImageView) findViewById(R.id.forwardBtn);
	    btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releasing the previous player first keeps repeated taps from holding several
				// MediaPlayer instances.
				if (mp != null) mp.release();
				mp = MediaPlayer.create( c, R.raw.clicking );
				mp.start();
				moveOn();
				
			}
        });
	    
	    ImageView iView = (ImageView) findViewById(R.id.imagePicture);
	    // Tapping the thumbnail lays a translucent full-screen copy over the layout with a matrix
	    // scale type, so the touch handler can move and scale it freely.
	    iView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.slideSocialMenu).setVisibility(View.GONE);
				viewMode = true;
				degree = 0;
				bigView = new ImageView(c);
				bigView.setScaleType(ImageView.ScaleType.MATRIX);
				bigView.setBackgroundColor(0xA0D3D3D3);
				bigView.setImageURI(Uri.parse(sharedPref.getString("SocialImg", "")));
				bigView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				RelativeLayout previewTop=(RelativeLayout) findViewById(R.id.PreviewTop);
				previewTop.addView(bigView);
				// Example: an 800x600 drawable on a 1080x1920 screen gets scale min(1080/800,
				// 1920/600) = 1.35, giving 1080x810, with a vertical offset of (1920-810)/2 = 555
				// to centre it.
				RectF drawableRect = new RectF(0, 0, bigView.getDrawable().getIntrinsicWidth(), bigView.getDrawable().getIntrinsicHeight());
				RectF viewRect = new RectF(0, 0, point.x, point.y);
				matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
				// The same fit is kept separately so zoom-out and resetImage can return to it.
				defaultMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
				bigView.setImageMatrix(matrix);

				bigView.setOnTouchListener(PreviewActivity.this);
			}
        });	
	    
	    updateSharingRatio();
		showSocial();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preview, menu);
		return true;
	}


	// drag, pinch zoom and double tap zoom on the full size image; swiping it far enough closes it
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
	    // Masking strips the pointer index so second-finger down and up events match their cases.
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	        // Each touch gesture starts from a copy of the current transform, with the press time
	        // recorded for double-tap timing.
	        savedMatrix.set(matrix);
	        start.set(event.getX(), event.getY());
	        mode = DRAG;
	        startTime = System.currentTimeMillis();
	        ++clickCount;
	        break;
	    case MotionEvent.ACTION_POINTER_DOWN:
	        oldDist = spacing(event);
	        // Fingers closer than 10 px are ignored, which also keeps the later newDist / oldDist
	        // ratio from dividing by a tiny number.
	        if (oldDist > 10f) {
	            savedMatrix.set(matrix);
	            midPoint(mid, event);
	            mode = ZOOM;
	        }
	        break;
	    case MotionEvent.ACTION_UP:
	        long time = System.currentTimeMillis() - startTime;
	        // Press times add up across taps: presses of 80 ms and 90 ms give 170, which is within
	        // 200 and counts as a double tap; 150 and 100 give 250 and only reset the counters.
	        duration = duration + time;

	        if(clickCount == 2){
		       if(duration<= MAX_DURATION)
		       {
					// A double tap toggles: when zoomed it snaps back to the fit, otherwise it
					// doubles the scale around the tap point.
					if(zoom){
						matrix.set(defaultMatrix); 
						tap = false;
						zoom = false;
						clickCount = 0;
					}else{
						tapMatrix.set(matrix);
						matrix.postScale(2f, 2f, event.getX(), event.getY());  
						tap = true;
						zoom = true;
						clickCount = 0;
					}
			   }
		       clickCount = 0;
		       duration = 0;
	        }
	        else 
	           {
	                // A single press longer than 200 ms cannot begin a double tap, so its count is
	                // dropped; resetImage then snaps back any image shrunk below the fit.
	                if(time>MAX_DURATION){
	                    clickCount=0;
	                    duration = 0;
	                }
		    	   resetImage();
	           }
	        // The clamping below reads the transform as it stood before any correction made in
	        // this event.
	        float[] values = new float[9];
	        matrix.getValues(values);
	        if(zoom){
	        	// When zoomed, a gap at the left edge is removed by shifting the image left by its
	        	// positive x offset.
	        	if(values[Matrix.MTRANS_X] > 0){
	        		matrix.postTranslate(-values[Matrix.MTRANS_X], 0);
	        	}
	        	
	        	// Scaled width is the intrinsic width times the vertical scale; for example, width
	        	// 800 at scale 2.7 is 2160, and an offset of -1200 leaves the right edge at 960,
	        	// so on a 1080-wide screen it shifts right by 120.
	        	if(values[Matrix.MTRANS_X] + (view.getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_Y]) < point.x){
	        		matrix.postTranslate(point.x - (values[Matrix.MTRANS_X] + (view.getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_Y])), 0);
	        	}
	        }else{
	        	// An unzoomed drag past 70 degrees, that is more than 350 px sideways, hides the
	        	// full view and leaves view mode.
	        	if( degree > 70 )
	    		{
	    		 v.setVisibility(View.GONE);
	    		 viewMode = false;
	    		}
	    		if( degree < -70 )
	    		{
	    		 v.setVisibility(View.GONE); 
	    		 viewMode = false;
	    		}
	        	// Otherwise the image is pulled back horizontally so it does not stay partly off
	        	// either side of the screen.
	        	if(values[Matrix.MTRANS_X] < 0){
	        		matrix.postTranslate(-values[Matrix.MTRANS_X], 0);
	        	}
	        	
	        	if(values[Matrix.MTRANS_X] + (view.getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_Y]) > point.x){
	        		matrix.postTranslate(-(values[Matrix.MTRANS_X] + (view.getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_Y]) - point.x), 0);
	        	}
	        }
	        
	        break;
	    case MotionEvent.ACTION_POINTER_UP:
	        // Lifting one of two fingers ends the pinch; a pinch that left the image smaller than
	        // the fit is snapped back.
	        mode = NONE;
	        resetImage();
	        break;
	    case MotionEvent.ACTION_MOVE:
	        if (mode == DRAG && zoom) {
	            // Panning moves by the total offset from the start point applied to the saved
	            // transform, not by per-event deltas.
	            matrix.set(savedMatrix);
	            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
	        } else if (mode == DRAG && !zoom){
	        	 matrix.set(savedMatrix);
	        	 float[] value = new float[9];
	        	 matrix.getValues(value);
	        	 // Example: a 100 px drag to the right gives 20 degrees of clockwise swing.
	        	 degree = ( (event.getX() - start.x) / 5 ); 
	        	 // The pivot is the centre of the scaled image, computed from the saved
	        	 // transform's scale and offset so it stays fixed during the gesture.
	        	 matrix.postRotate((event.getX() - start.x) / 5, ((view.getDrawable().getIntrinsicWidth() * value[Matrix.MSCALE_Y])/2) + value[Matrix.MTRANS_X], (((view.getDrawable().getIntrinsicHeight() * value[Matrix.MSCALE_Y]))/2) + value[Matrix.MTRANS_Y]);
	        	 matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
	        	
	         }else if (mode == ZOOM) {
	            float newDist = spacing(event);
	            if (newDist > 10f) {
	                matrix.set(savedMatrix);
	                // The ratio is taken against the spacing at second-finger down; fingers moving
	                // from 200 px to 300 px apart give scale 1.5 on the saved transform.
	                float scale = (newDist / oldDist);
	                matrix.postScale(scale, scale, mid.x, mid.y);
	                // Any pinch marks the image as zoomed, even a shrinking one; resetImage on
	                // release undoes a shrink below the fit.
	                zoom = true;
	            } 
	        }
	        break;
	    }

	    view.setImageMatrix(matrix);
	    // Returning true consumes the down event, which is what keeps the following move and up
	    // events coming to this listener.
	    return true; 
	}

	/**
	 * Only a vertical scale below the fit counts as too small; equal or larger scales are left
	 * alone.
	 */
	private void resetImage(){
		float[] values = new float[9];
		float[] dValues = new float[9];
		matrix.getValues(values);
		defaultMatrix.getValues(dValues);
		
		if(dValues[Matrix.MSCALE_Y] > values[Matrix.MSCALE_Y]){
			zoom=false;
			matrix.set(defaultMatrix);
		}
	}
	
	/**
	 * Straight-line distance between the first two pointers.
	 */
	private float spacing(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float)Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Writes into the passed point rather than returning a new one, so the mid field is reused
	 * across gestures.
	 */
	private void midPoint(PointF point, MotionEvent event) {
	    float x = event.getX(0) + event.getX(1);
	    float y = event.getY(0) + event.getY(1);
	    point.set(x / 2, y / 2);
	}

	
	boolean tap = false;
	/**
	 * Builds the post dialog with an editable default message built from the first word of "The
	 * Word" plus the drawing thumbnail, and stores it in the ad field, which the Twitter code
	 * later reads for the text and the Post button.
	 */
	private void showPostDialog(final String platform){
		LayoutInflater li = LayoutInflater.from(this);
		View promptView1 = li.inflate(R.layout.post, null);
		String defaultMsg = "does this look like "+IO.getFirstWord(sharedPref.getString("The Word", ""))+"?! #WhoCantDraw http://share.example/app";
		((EditText) promptView1.findViewById(R.id.editTextComment)).setText(defaultMsg);
		((ImageView) promptView1.findViewById(R.id.imageViewSmallPreview)).setImageURI(Uri.parse(path));
		((ImageView) promptView1.findViewById(R.id.imageViewSmallPreview)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The Post listener given here does nothing; the Twitter share handler attaches the real
		// one through getButton after the dialog is shown.
		ad = new AlertDialog.Builder(this, R.style.whiteDialog)
		.setTitle("Post to "+platform)
		.setView(promptView1)
		
		.setPositiveButton("Post", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		    }
		})
		.setNegativeButton("Later", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		    	ad.dismiss();
		    }
		})
		.setCancelable(true)
		.create();
		ad.show();
	}
	
	private void showSocial(){
		// Wires the save, Twitter, Facebook and skip controls of the share menu.
		findViewById(R.id.saveLocalShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp != null) mp.release();
				mp = MediaPlayer.create( c, R.raw.clicking );
				mp.start();
				String state = Environment.getExternalStorageState();
				// The copy goes to a WhoCantDraw folder on external storage and keeps the source
				// file name; mkdirs is harmless if the folder already exists.
				if ( Environment.MEDIA_MOUNTED.equals(state) ) {
					File distFile = new File(Environment.getExternalStorageDirectory()+"/WhoCantDraw");
					distFile.mkdirs();
					File sourceFile = new File(path);
					try {
						distFile = new File(distFile.getPath()+"/"+sourceFile.getName());
						copy(sourceFile,distFile);
						Toast.makeText(context, "Successfully saved to gallery!", Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(context, "Could not save to gallery!", Toast.LENGTH_SHORT).show();
						// Returning here skips the media scan when the copy failed.
						return;
					}
					
					// The scanner broadcast lets gallery apps list the new file.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(distFile);
					mediaScanIntent.setData(contentUri);
					context.sendBroadcast(mediaScanIntent);
				} else {
					Toast.makeText(context, "No storage available!", Toast.LENGTH_SHORT).show();
				}
			}
        });
		
		findViewById(R.id.twitShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp != null) mp.release();
				mp = MediaPlayer.create( c, R.raw.clicking );
				mp.start();
				
				ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			
				// A null NetworkInfo means no active network, which leads to the same prompt as a
				// disconnected one.
				if(networkInfo != null && networkInfo.isConnected()) {
					showPostDialog("Twitter");
					// The button only exists once showPostDialog has shown the dialog.
					ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    // The button is disabled to block repeat posts until a failed tweet
						    // enables it again, and the typed note is saved because authorization
						    // may leave for the browser and onResume restores it from "Note".
						    startTwitter();
						    v.setEnabled(false);		    
						    sharedPref.edit().putString("Note",((EditText) ad.getWindow().findViewById(R.id.editTextComment)).getText().toString()).commit();
						}
				    });
				}else{
					promptInternetSetting();
				}
			}
        });
		
		findViewById(R.id.fbShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp != null) mp.release();
				mp = MediaPlayer.create( c, R.raw.clicking );
				mp.start();
				ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if(networkInfo != null && networkInfo.isConnected()) {
					// Facebook has no Post dialog of its own here; its share UI comes from the
					// SDK.
					OnFB();
				}else{
					promptInternetSetting();
				}
			}
        });

		TextView txt=(TextView)findViewById(R.id.skipBtn);
	    txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.slideSocialMenu).setVisibility(View.GONE);
			}
        });
	}
	
	private void updateSharingRatio(){
		// Example: 5 shares with "2Milestone" unset shows "5 of 10"; once 3 or more shares are
		// reached and "2Milestone" is set, or the count reaches 10 without it, the line is hidden.
		if(sharedPref.getInt("Sharing", 0)<3){
			((TextView) findViewById(R.id.textViewSharing)).setText("You have "+sharedPref.getInt("Sharing", 0) +" of 3 share to unlock Movie pack");
		}else if(sharedPref.getInt("Sharing", 0)<10 && sharedPref.getInt("Sharing", 0)>=3 && !sharedPref.getBoolean("2Milestone", false)){
			((TextView) findViewById(R.id.textViewSharing)).setText("You have "+sharedPref.getInt("Sharing", 0) +" of 10 share to unlock Cartoon pack");
		}else if (sharedPref.getInt("Sharing", 0)>= 3 && sharedPref.getBoolean("2Milestone", false)){
			findViewById(R.id.textViewSharing).setVisibility(View.GONE);
		}else{
			findViewById(R.id.textViewSharing).setVisibility(View.GONE);
		}
	}
	
	public void OnFB() {
		startFB();
    }
	
	
	/**
	 * Runs startTwitter on a new thread and drops anything it throws.
	 */
	public void OnTwit() throws TwitterException{
		Thread thread = new Thread(new Runnable(){
		    @Override
		    public void run() {
		        try {
		        	startTwitter();
		        } catch (Exception e) {
		        }
		    }
		});

		thread.start();
    }
	
	/**
	 * An empty stored token starts browser authorization; otherwise the stored token is checked by
	 * passing an empty verifier to TwitterGetAccessTokenTask.
	 */
	private void startTwitter(){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String access_token = sharedPreferences.getString("PREFERENCE_TWITTER_OAUTH_TOKEN", "");
		
		if (access_token.equals("")){
			// authorize
			new TwitterAuthenticateTask().execute();
		}else{
			// authorized
			new TwitterGetAccessTokenTask().execute("");
		}
	}
	
	/**
	 * Reads whatever text the current post dialog holds at the time the token check succeeds.
	 */
	private void twitStory(){
		String msg = ((EditText) ad.getWindow().findViewById(R.id.editTextComment)).getText().toString();
		new TwitterUpdateStatusTask().execute(msg);
	}
	
	
	 /** 
	  * Async Task to Authenticate the App
	  */ 
	 class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken>{
		 @Override
		 protected RequestToken doInBackground(String... params){
			 return TwitterClass.getInstance().getRequestToken(callbackUrl); 
		}
		
		@Override
		protected void onPostExecute(RequestToken requestToken) {
			// Opening the authorization URL leaves the app; Twitter then redirects to callbackUrl,
			// which brings the user back through onResume.
			Toast.makeText(context, "Who Can't Draw requires Twitter permission", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
			startActivity(intent);
		}
	 }
	 
	 /** 
	  * Async Task to get and store the Access Token
	  */
	 class TwitterGetAccessTokenTask extends AsyncTask<String, String, String>{
		 
		 @Override
		 protected String doInBackground(String... params){
			 Twitter twitter = TwitterClass.getInstance().getTwitter();
			 RequestToken requestToken = TwitterClass.getInstance().getRequestToken(callbackUrl);
			 
			 if(!params[0].equals("")){
				 try {
					 AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
					 
					 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					 SharedPreferences.Editor editor = sharedPreferences.edit();
					 editor.putString("PREFERENCE_TWITTER_OAUTH_TOKEN", accessToken.getToken());
					 editor.putString("PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET", accessToken.getTokenSecret());
					 editor.putBoolean("PREFERENCE_TWITTER_IS_LOGGED_IN", true);
					 editor.commit();
					 
					 return twitter.showUser(accessToken.getUserId()).getName();
					 
				 } catch (TwitterException e) {
				 }
			 }else{
				// get access token
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String access_token = sharedPreferences.getString("PREFERENCE_TWITTER_OAUTH_TOKEN", "");
				String access_token_secret = sharedPreferences.getString("PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET", "");
				AccessToken accessToken = new AccessToken(access_token, access_token_secret);
				try {
					TwitterClass.getInstance().setTwitterFactory(accessToken);
					return TwitterClass.getInstance().getTwitter().showUser(accessToken.getUserId()).getName();
				} catch (TwitterException e) {
				}
			 }
			 return null;
		 }
		 
		 @Override
		 protected void onPostExecute(String result){
			// A name means the credentials work, so the tweet is sent; null clears the stored
			// credentials and starts authorization again.
			if(result != null){
				Toast.makeText(context, "Welcome " + result + ", posting to twitter",
				          Toast.LENGTH_LONG).show();

				twitStory();
			}else{
				// reset the stored credentials and authenticate again
				TwitterClass.reset();
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("PREFERENCE_TWITTER_OAUTH_TOKEN", "");
				editor.putString("PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET", "");
				editor.putBoolean("PREFERENCE_TWITTER_IS_LOGGED_IN", false);
				editor.commit();
				
				new TwitterAuthenticateTask().execute();
			}
		 }
	 }
	 
	 
	 /**
		 * Function to update status
		 * */
		class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean>{
			
			@Override
			protected Boolean doInBackground(String... params) {
				
				try {
					// Get the access token
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String access_token = sharedPreferences.getString("PREFERENCE_TWITTER_OAUTH_TOKEN", "");
					String access_token_secret = sharedPreferences.getString("PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET", "");
					if(!access_token.equals("") && !access_token_secret.equals("")){
						AccessToken accessToken = new AccessToken(access_token, access_token_secret);
						
						StatusUpdate status = new StatusUpdate(params[0]);
						InputStream is  = new FileInputStream(path); 
				        status.setMedia("pic", is);
						
						// Update status
						try {
							TwitterClass.getInstance().getTwitterFactory().getInstance(accessToken).updateStatus(status);
						} finally {
							try { is.close(); } catch (IOException e) {}
						}
						
					}
				} catch (TwitterException e) {
					// A Twitter failure and a missing image file both report false, so the Post
					// button is enabled again.
					return false;
				} catch (FileNotFoundException e) {
					return false;
				}
				return true;
			}
			
			/**
			 * Counts the share and closes the post dialog on success
			 * **/
			@Override
			protected void onPostExecute(Boolean result){
				// Success records an analytics social hit, counts the share and refreshes the
				// progress line before closing the dialog.
				if(result){
					Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.SocialBuilder().setNetwork("Twitter").setAction("Tweet-export").setTarget(null).build());
					plusToken();
					updateSharingRatio();
					ad.dismiss();
				}else{
					Toast.makeText(getApplicationContext(), "Tweet failed",
							  Toast.LENGTH_SHORT).show();
					ad.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}
		}
		
		/**
		 * A fresh CallbackManager is made on every share, and onActivityResult forwards to it so
		 * the share and login callbacks fire.
		 */
		private void startFB(){
			FacebookSdk.sdkInitialize(getApplicationContext());
			callbackManager = CallbackManager.Factory.create();
			publishStory();
		}
		
		/**
		 * Tries the SDK share dialog with the decoded drawing; if it cannot show photo content, it
		 * logs in and uploads the photo to me/photos through the Graph API. Both success paths
		 * count the share in the same way.
		 */
		private void publishStory(){
			Bitmap image = BitmapFactory.decodeFile(path);
		    SharePhoto photo = new SharePhoto.Builder()
		        .setBitmap(image) 
		        .build();
		    SharePhotoContent content = new SharePhotoContent.Builder()
		        .addPhoto(photo)
		        .build();
			ShareDialog shareDialog = new ShareDialog(this);
			
			shareDialog.registerCallback(
				    callbackManager,
				    new FacebookCallback<Sharer.Result>() {
				        @Override
				        public void onSuccess(Sharer.Result result) {
				        	Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
				        	t.send(new HitBuilders.SocialBuilder().setNetwork("Facebook").setAction("Wall Post-export").setTarget(null).build());
				            plusToken();
				            updateSharingRatio();
				        }

				        @Override
				        public void onCancel() {
				        	Toast.makeText(c, "Share Cancelled", Toast.LENGTH_SHORT).show();
				        }

				        @Override
				        public void onError(FacebookException error) {
				        	Toast.makeText(c, error.getMessage(), Toast.LENGTH_LONG).show();
				        }
				    });
			
			
			
			if(ShareDialog.canShow(SharePhotoContent.class))
		    	{ 
		    		shareDialog.show(content);
		    	} else {
		    		// no share dialog available, log in and post the photo through the Graph API
		    		LoginManager.getInstance().logInWithReadPermissions(
		    			    this, 
		    			    Arrays.asList("public_profile", "user_friends", "email"));
		    		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		    			@Override
		    			public void onSuccess(LoginResult loginResult) {
		    				GraphRequest request = GraphRequest.newPostRequest(
		    		        		  loginResult.getAccessToken(),
		    		        		  "me/photos",
		    		        		  null, 
		    		        		  new GraphRequest.Callback() {
		    						@Override
		    						public void onCompleted(GraphResponse response) {
		    							Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		    				        	t.send(new HitBuilders.SocialBuilder().setNetwork("Facebook").setAction("Wall Post-export").setTarget(null).build());
		    				            plusToken();
		    				            updateSharingRatio();
		    						}});
		    				
		    				
	    				    // The photo and caption are added to the request's parameters after it
	    				    // is built and before it is sent; PNG is lossless, so the quality
	    				    // value has no effect.
	    				    Bundle params = request.getParameters();
	    				    Bitmap bi = BitmapFactory.decodeFile(path);
	    				    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
							bi.compress(Bitmap.CompressFormat.PNG, 100, baos);  
							byte[] data = baos.toByteArray(); 
	    			        params.putByteArray("picture", data);
	    			        params.putString("caption", "does this look like "+IO.getFirstWord(sharedPref.getString("The Word", ""))+"?! #WhoCantDraw http://share.example/app");
	    			        request.setParameters(params);
	    			        request.executeAsync();
		    			}
	    				
						@Override
		    			public void onCancel() {
		    			}
		    			@Override
		    			public void onError(FacebookException exception) {
		    			}
		    		});
		    	}
		}
		
		/**
		 * The counter is raised before showUnlockMsg runs, so that method sees the new total;
		 * going from 2 to 3 brings up the Movie message.
		 */
		private void plusToken(){
			Toast.makeText(getApplicationContext(), "Thanks for sharing!", Toast.LENGTH_SHORT).show();
			sharedPref.edit().putInt("Sharing", sharedPref.getInt("Sharing", 0)+1).commit();
			showUnlockMsg();
		}

		/**
		 * Branch order matters: exactly 3 and exactly 10 show unlock messages first, then counts
		 * below 3, then an early return once "2Milestone" is set, then progress toward 10.
		 */
		private void showUnlockMsg(){	
			Toast t = null;
			TextView tv = (TextView) findViewById(R.id.textViewSharing);
			String dText = tv.getText().toString();
			if(sharedPref.getInt("Sharing", 0)==3){
				t = Toast.makeText(this, "Congratulation! Movie pack unlock!", Toast.LENGTH_SHORT);	
				tv.setText("Congratulation! Movie pack unlock! " +dText);
				Spannable span = new SpannableString(tv.getText());
				// The red span covers characters 16 to 21, the word "Movie"; in the Cartoon case
				// below it covers 16 to 23.
				span.setSpan(new ForegroundColorSpan(Color.RED), "Congratulation! ".length(), "Congratulation! Movie".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.setText(span);
				sharedPref.edit().putBoolean("1Milestone", true).commit();
			}else if(sharedPref.getInt("Sharing", 0)==10 && !sharedPref.getBoolean("2Milestone", false)){
				t = Toast.makeText(this, "Congratulation! Cartoon pack unlock!", Toast.LENGTH_SHORT);
				tv.setText("Congratulation! Cartoon pack unlock! " +dText);
				Spannable span = new SpannableString(tv.getText());
				span.setSpan(new ForegroundColorSpan(Color.RED), "Congratulation! ".length(), "Congratulation! Cartoon".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.setText(span);
				sharedPref.edit().putBoolean("2Milestone", true).commit();
			}else if(sharedPref.getInt("Sharing", 0)<3){
				t = Toast.makeText(this, "You have "+sharedPref.getInt("Sharing", 0) +" of 3 share to unlock Movie pack", Toast.LENGTH_LONG);
			}else if(sharedPref.getBoolean("2Milestone", false) ){
				return;
			}else if(sharedPref.getInt("Sharing", 0)<10 && sharedPref.getInt("Sharing", 0)>=3 ){
				t = Toast.makeText(this, "You have "+sharedPref.getInt("Sharing", 0) +" of 10 share to unlock Cartoon pack", Toast.LENGTH_LONG);
			}
			
			// The toast is restyled with a blue background and white message text before it is
			// shown.
			View v = t.getView();
			v.setBackgroundColor( Color.parseColor("#009ACD"));
			TextView tv2 = (TextView)v.findViewById( android.R.id.message );

			tv2.setTextColor( Color.WHITE );
			t.show();
		}
		
		private void promptInternetSetting(){
			// This local dialog shadows the ad field, so the Twitter post dialog kept there is
			// untouched.
			AlertDialog ad = new AlertDialog.Builder(this, R.style.whiteDialog)
			.setMessage("Please enable Internet to Share. Cheers!")
			.setTitle("Connection Error")
			.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			       dialog.dismiss();
			    }
			})
			.setCancelable(false)
			.create();
			ad.show();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Passes login and share results to the Facebook SDK callbacks registered in
			// publishStory.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		
		@Override
		public void onResume(){
			super.onResume();
			
			// The intent data is the Twitter redirect when the browser hands control back to this
			// activity.
			Uri uri = getIntent().getData();
			
			// returning from the Twitter authorization callback
	        if (uri != null && uri.toString().startsWith(callbackUrl)) {
	        	String verifier = uri.getQueryParameter("oauth_verifier"); 
	        	// The verifier is good for one trade, so a later resume must not trade it again.
	        	getIntent().setData(null);
	        	new TwitterGetAccessTokenTask().execute(verifier);
	        	 // A new post dialog is shown with the saved note, and its Post button is disabled
	        	 // because twitStory posts its text on its own once the token task succeeds.
	        	 showPostDialog("Twitter");
	        	 ((EditText) ad.getWindow().findViewById(R.id.editTextComment)).setText(sharedPref.getString("Note", ""));
	        	 ad.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	        }
		}
		
		
		
		/**
		 * The interstitial is shown only once per activity instance.
		 */
		boolean shownAds; 
		

		@Override
		protected void onStart()
		{
		    super.onStart();

		    if(!shownAds){
		    	 Chartboost.onStart(this);

			  		ChartboostDelegate delegate = new ChartboostDelegate() {
					    
					    @Override
					    public void didCloseInterstitial(String location) {
					    	super.didCloseInterstitial(location);
					    }
					};
					Chartboost.setDelegate(delegate);
					Chartboost.showInterstitial("Game Over");
					shownAds = true;
		    }
		   
		}

		@Override 
		protected void onStop()
		{
		    super.onStop();
		    Chartboost.onStop(this);
		}

		@Override
		protected void onDestroy()
		{
		    // The click player is released here so it does not outlive the activity.
		    Chartboost.onDestroy(this);
		    if (mp != null) mp.release();

		    super.onDestroy();
		}
		
		
		/**
		 * Copies through a 1 KB buffer until read reports end of stream, then closes both streams
		 * in finally.
		 */
		public void copy(File src, File dst) throws IOException {
			  InputStream in = new FileInputStream(src);
			  OutputStream out = new FileOutputStream(dst);

			  // Transfer bytes from in to out
			  byte[] buf = new byte[1024];
			  int len;
			  try {
			    while ((len = in.read(buf)) > 0) {
			      out.write(buf, 0, len);
			    }
			  } finally {
			    in.close();
			    out.close();
			  }
			}
		
		/**
		 * The image file is deleted first, then the round outcome is chosen. With two players on
		 * the last round or later, equal losses add an extra round and unequal ones end the game
		 * with the forfeit dialog. With more than two, any loss ends it and no loss extends it.
		 * Before the last round, play moves to the next round.
		 */
		public void moveOn(){
			File file = new File(path); 
		    file.delete();
		    
		    if(listPlayers.size()==2 && sharedPref.getInt("Current Round", 0)==listPlayers.size()-1){
		    	if(listPlayers.get(0).shittedTimes ==  listPlayers.get(1).shittedTimes){
			    	timeExtension();
			    }else{
				    showThankYouMsg();
			    }
		    }else if(listPlayers.size()==2 && sharedPref.getInt("Current Round", 0)>listPlayers.size()-1){

			     if(listPlayers.get(0).shittedTimes !=  listPlayers.get(1).shittedTimes){
				    showThankYouMsg();
			     }else{
				     timeExtension();
			     }
		    	

		    }else if(listPlayers.size()>2 && sharedPref.getInt("Current Round", 0)>=listPlayers.size()-1){
		    	if(checkAnyOneShitted()){
		    		showThankYouMsg();
		    	}else{
		    		timeExtension();
		    	}
		    	
		    }else if(sharedPref.getInt("Current Round", 0)!=listPlayers.size()-1){
		    	resetRound();
		    	Intent intent = new Intent(this, DifficultyActivity.class);
		    	startActivity(intent);
		    	overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		    	finish();
		    }
			
		}
		
		public void timeExtension(){
			// An empty drawing slot is added for every player before advancing, giving the extra
			// round somewhere to store drawings.
			addRound();
			resetRound();
	    	Intent intent = new Intent(this, DifficultyActivity.class);
	    	startActivity(intent);
	    	overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	    	finish();
		}
		
		/**
		 * Rotates the queue so the first player moves to the end, for example A,B,C becomes B,C,A,
		 * then saves it and clears the per-round preferences while raising "Current Round" by one.
		 */
		private void resetRound(){
			 listPlayers.add(listPlayers.remove(0));
			 IO.saveQueue(new File(mydir.getPath()+"/save.bin"), listPlayers);
			 sharedPref.edit().putInt("Current Round", sharedPref.getInt("Current Round", 0)+1).commit();
			 sharedPref.edit().putInt("Current Player", 0).commit();
			 sharedPref.edit().putString("SocialImg", "").commit();
			 sharedPref.edit().putInt("RoundLoser", -1).commit();
			 sharedPref.edit().putBoolean("Answer", false).commit();
			 sharedPref.edit().putString("The Word", "").commit();
		}
		
		private void addRound(){
			for(int s = 0; s < listPlayers.size() ; s++){
				listPlayers.get(s).drawingImgURI.add("");
			}
		}
		
		/**
		 * Stops at the first player with any loss.
		 */
		private boolean checkAnyOneShitted(){
			boolean shitted = false;
			for(int s = 0; s < listPlayers.size() ; s++){
				if(listPlayers.get(s).shittedTimes>0){
					shitted = true;
					break;
				}
			}
			return shitted;
		}

		@Override
		public void onBackPressed() {
			// The ad SDK gets the back press first; the full-screen image closes next, and
			// otherwise a second press within 2000 ms clears temporary images and ends the
			// process.
			if(!Chartboost.onBackPressed()) {
				if(viewMode){
					bigView.setVisibility(View.GONE);
					viewMode = false;
				}else{
					if (doubleBackToExitPressedOnce) {
						super.onBackPressed();
						IO.clearTempImage(mydir);
						android.os.Process.killProcess(android.os.Process.myPid());
						
					}else{
						this.doubleBackToExitPressedOnce = true;
						Toast.makeText(this, "Please tap BACK again to exit", Toast.LENGTH_SHORT).show();
				
						new Handler().postDelayed(new Runnable() {
				 			@Override
							public void run() {
								doubleBackToExitPressedOnce=false;
				        	}
				        }, 2000);
					}
				}
			}
			
		}
		
		/**
		 * With a network, tries the Facebook app link and falls back to the web page if starting
		 * it throws.
		 */
		public void fbSNW(){
			ConnectivityManager connectivityManager= (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isConnected()) {
				try{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000001"));
					startActivity(i);
					} catch (Exception e) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplegamepage"));
					startActivity(i);
				}
				
			}else{
				promptInternetSetting();
			}
			
		}
		
		public void endGame(){
			// Only when the last round is reached does this reset the game and return to the main
			// screen.
			if(sharedPref.getInt("Current Round", 0)>=listPlayers.size()-1){
				restartNewGame();
				Intent intent = new Intent(c, MainActivity.class); 
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				finish();
			}
		}
		
		
		/**
		 * Like resetRound it rotates the queue, but it sets the round back to 0, raises "Current
		 * Game", zeroes every player's losses and then saves the queue.
		 */
		private void restartNewGame(){
			 listPlayers.add(listPlayers.remove(0));
			 sharedPref.edit().putInt("Current Round", 0).commit();
			 sharedPref.edit().putInt("Current Player", 0).commit();
			 sharedPref.edit().putInt("Current Game", sharedPref.getInt("Current Game", 0)+1).commit();
			 sharedPref.edit().putString("SocialImg", "").commit();
			 sharedPref.edit().putInt("RoundLoser", -1).commit();
			 sharedPref.edit().putBoolean("Answer", false).commit();
			 sharedPref.edit().putString("The Word", "").commit();
			 for(int s = 0; s < listPlayers.size() ; s++){
				 listPlayers.get(s).shittedTimes = 0;
			 }
			 IO.saveQueue(new File(mydir.getPath()+"/save.bin"), listPlayers);
			 
		}
		
		/**
		 * Shows a non-cancelable forfeit dialog with the face of the player who lost most and
		 * records a screen view; its button ends the game and closes the dialog.
		 */
		public void showThankYouMsg(){
			LayoutInflater li = LayoutInflater.from(this);
			
			View playerImg = li.inflate(R.layout.forfeit, null);
			cdd = new CustomDialogClass(this, playerImg);
			int guy = getShittedMostGuy();
			String uri = listPlayers.get(guy).faceImgURI;
			Uri u = Uri.parse(uri);
			((ImageView) playerImg.findViewById(R.id.playerFaceFinal)).setImageURI(u);
			cdd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			cdd.show();
			cdd.setCanceledOnTouchOutside(false);
			cdd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cdd.setCancelable(false);
			
	    	Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
			t.setScreenName("Forfeit Screen");
			t.send(new HitBuilders.ScreenViewBuilder().build());
			
			ImageButton btn=(ImageButton)playerImg.findViewById(R.id.rulesbtn);
		    btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					endGame();
					cdd.dismiss();
				}
	        });
		}
		
		// index of the player with the most losses, ties broken at random
		private int getShittedMostGuy(){
			// The first pass finds the highest loss count; the second pass gathers every index
			// that has it.
			int highest = listPlayers.get(0).shittedTimes;
			int highestIndex = 0; 
			for(int s = 0; s < listPlayers.size() ; s++){
				int curValue = listPlayers.get(s).shittedTimes;
				if(curValue>highest){
					highest = curValue;
					highestIndex = s;
				}
			}

			List<Integer> intList = new ArrayList<Integer>();
			for(int s = 0; s < listPlayers.size() ; s++){
				if(listPlayers.get(s).shittedTimes==highest){
					intList.add(s);
				}
			}
			
			// Example: losses 2,3,3 give ties at indexes 1 and 2, and one is picked at random; a
			// single top player keeps its index.
			if(intList.size()!=1){
				Random r = new Random();
				highestIndex = intList.get(r.nextInt(intList.size()));
			}
		
			
			return highestIndex;
		}
		
		
}

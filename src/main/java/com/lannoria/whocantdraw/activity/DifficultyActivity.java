/*
 * Runs the category-choice step of a drawing round: it restores the saved player queue and the
 * "PlayerSetting" preferences, then turns a tapped category tag into a random word read from an
 * XML asset and shows it in a dialog before moving to the camera or drawing screen. Locked packs
 * go through prompts that count shares, start a Google Play purchase through IabHelper, or show a
 * Chartboost ad. For ads, the chosen category is parked in currentAdsCat until a delegate callback
 * resumes the round through startGameAfterAds. Purchase and inventory callbacks write unlock flags
 * into the preferences, and OnClickDiff reads those flags to decide what stays locked. The chance
 * counter limits word changes, and mLastClickTime debounces taps.
 */
package com.lannoria.whocantdraw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.iab.GoogleAnalyticsApp;
import com.lannoria.whocantdraw.iab.IabHelper;
import com.lannoria.whocantdraw.iab.IabResult;
import com.lannoria.whocantdraw.iab.Inventory;
import com.lannoria.whocantdraw.iab.Purchase;
import com.lannoria.whocantdraw.model.Player;
import com.lannoria.whocantdraw.view.AutofitHelper;
import com.lannoria.whocantdraw.view.CustomDialogClass;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.emoji.Nature;
import com.rockerhieu.emojicon.emoji.Objects;
import com.rockerhieu.emojicon.emoji.People;
import com.rockerhieu.emojicon.emoji.Places;
import com.rockerhieu.emojicon.emoji.Symbols;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DifficultyActivity extends Activity 
{
	/**
	 * Set to this activity in onCreate, so anonymous listeners can cast it to Activity for
	 * findViewById and for launching the purchase flow.
	 */
	private Context c;
	/**
	 * Set by the first back press and cleared by a Handler 2000 ms later, so only a second press
	 * inside that window exits.
	 */
	boolean doubleBackToExitPressedOnce;
	private IabHelper mHelper;
	/**
	 * The single sound player: every place that plays a sound releases the previous instance
	 * before creating the next.
	 */
	private MediaPlayer mp;
	/**
	 * Elapsed-realtime stamp of the last accepted category tap or word popup; taps less than 1000
	 * ms after it are ignored.
	 */
	private long mLastClickTime;

	SharedPreferences sharedPref;
	/**
	 * Private app directory that holds save.bin; its temporary images are cleared when the app
	 * exits by double back.
	 */
	File mydir;	
	/**
	 * Player queue loaded from save.bin and indexed by the "Current Player" preference, so that
	 * index must fall inside the loaded list.
	 */
	ArrayList<Player> listPlayers = new ArrayList<Player>();
	
	/**
	 * Category waiting for an ad to end. NULL means nothing is pending, so ad callbacks that
	 * arrive without a prompt start no round.
	 */
	private ADSCAT currentAdsCat = ADSCAT.NULL;

	/**
	 * Entries parsed from the category XML, as "word,category" or "word,category,picture".
	 * createRandomWords removes each entry it picks.
	 */
	ArrayList<String> wordList = new ArrayList<String>();
	/**
	 * Remaining word changes, loaded from the "Chance" preference. It sets how many words are
	 * drawn and which one is shown.
	 */
	int chance = 0;

	/**
	 * Categories that an ad unlocks, plus NULL for no pending category.
	 */
	enum ADSCAT
	{
		POKEMON,
		STARWARS,
		SUPERHERO,
		NULL
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		// On success, sets one preference flag to true for each owned SKU it knows. A failed query
		// changes nothing, and no flag is ever cleared here.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			if (!result.isFailure())
			{
				if(inventory.hasPurchase("wcd_expert"))
				{
					sharedPref.edit().putBoolean("ExpertPurchased", true).commit();
				}

				if(inventory.hasPurchase("wcd_character_pack"))
				{
					sharedPref.edit().putBoolean("2Milestone", true).commit();
				}
				if(inventory.hasPurchase("wcd_pokemon"))
				{
					sharedPref.edit().putBoolean("PokemonPurchased", true).commit();
				}
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			// An "already owned" failure triggers an inventory query, so the owned item still gets
			// its flag through mReceivedInventoryListener; every other failure is dropped.
			if (result.isFailure())
			{
				// 7: item already owned
				if(result.getResponse() == 7)
				{
					requestRestorePurchase();
				}
				return;
			}
			else if (purchase.getSku().equals("wcd_expert")) 
			{
				// Only the expert pack and the character pack are reported to analytics; the
				// Pokémon branch only stores its flag.
				sharedPref.edit().putBoolean("ExpertPurchased", true).commit();
				trackEcommerce(purchase);
				

			} 
			else if (purchase.getSku().equals("wcd_character_pack")) 
			{
				sharedPref.edit().putBoolean("2Milestone", true).commit();
				((Activity)c).findViewById(R.id.movieTextView).setVisibility(View.GONE);
				trackEcommerce(purchase);

			}			
			else if (purchase.getSku().equals("wcd_pokemon"))
			{
				sharedPref.edit().putBoolean("PokemonPurchased", true).commit();
			}
		}
	};

	/**
	 * True once billing setup has succeeded. Buy buttons check it and, if it is false, run setup
	 * again and launch the purchase from that callback.
	 */
	private boolean iabhelperSetup = false;

	/////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////

	private ChartboostDelegate delegate = new ChartboostDelegate()
	{
		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			startGameAfterAds();
			super.didFailToLoadInterstitial(location, error);
		}

		@Override
		public void didFailToLoadRewardedVideo(String location,
				CBError.CBImpressionError error) {
			startGameAfterAds();
			super.didFailToLoadRewardedVideo(location, error);
		}

		@Override
		public void didCloseInterstitial(String location) {
			startGameAfterAds();
			super.didCloseInterstitial(location);
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			startGameAfterAds();
			super.didCompleteRewardedVideo(location, reward);
		}
	};

	/**
	 * Maps the pending category to its word-list tag and starts it. The category is then reset to
	 * NULL, so a later callback with nothing pending does nothing.
	 */
	private void startGameAfterAds(){
		if(currentAdsCat == ADSCAT.POKEMON){
			startWord("pokemon");
		}else if(currentAdsCat == ADSCAT.STARWARS){
			startWord("starwars");
		}else if(currentAdsCat == ADSCAT.SUPERHERO){
			startWord("superhero");
		}
		currentAdsCat = ADSCAT.NULL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_difficulty);
		c=this;

		// Preferences shared by the game screens: unlock flags, share count, chances, current
		// player and round.
		sharedPref = getSharedPreferences("PlayerSetting", Activity.MODE_PRIVATE);
		mydir = getDir("mydir", Context.MODE_PRIVATE);

		// If loading fails, the error is ignored and listPlayers stays the empty list it was
		// initialised with.
		try{
			listPlayers = IO.loadQueue(new File(mydir.getPath() + "/save.bin"));
		}catch(Exception e){

		}

		((TextView) findViewById(R.id.movieTextView)).setText(sharedPref.getInt("Sharing", 0) + " / 3 Share to unlock");
		chance = sharedPref.getInt("Chance", 0);

		// The Movie pack counts as unlocked after 3 shares or once "1Milestone" is set, so its
		// lock text and dark backing are hidden.
		if(sharedPref.getInt("Sharing", 0) >= 3 || sharedPref.getBoolean("1Milestone", false)){
			((TextView) findViewById(R.id.movieTextView)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.blackbacking1)).setVisibility(View.GONE);
		}
		if(sharedPref.getInt("Sharing", 0) < 10 && sharedPref.getBoolean("2Milestone", false)){
		}

		// Mid-game (a non-zero round) with more than two players, a pass-device dialog appears
		// before the category choice.
		if(sharedPref.getInt("Current Round", 0) != 0 && listPlayers.size() > 2){
			nextPlayerWithFace();
		}

		// Set background colour
		findViewById(R.id.backgroundBorder).setBackgroundColor(IO.getColor(c, listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber));

		String base64EncodedPublicKey = c.getResources().getString(R.string.public_key);
		try{
			mHelper = new IabHelper(this, base64EncodedPublicKey);

			// Setup is asynchronous. On success it first queries owned items and then marks setup
			// done. Any exception here is swallowed, so the screen still opens without billing.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					if (result.isSuccess())
					{
						requestRestorePurchase();
						iabhelperSetup = true;
					}
				}
			});
		} catch( Exception e){}

		// Starting the debounce clock at creation means category taps in the first second are
		// ignored.
		mLastClickTime = SystemClock.elapsedRealtime();
		onRenderFinished();
	}

	/**
	 * Defers loading the category images until the first layout pass of the border view, so the
	 * screen frame shows first. The listener removes itself, so this runs once; the API check
	 * picks the removal method each Android version offers.
	 */
	private void onRenderFinished(){
		final View par = findViewById(R.id.backgroundBorder);
		par.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() 
				{
					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
					public void onGlobalLayout() 
					{
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							par.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							par.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}	

						// The worker thread only posts back to the UI thread, so every Picasso
						// call and view change below runs on the main thread.
						Thread decodeBitmap = new Thread(new Runnable(){
							@Override
							public void run() 
							{
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										Picasso.with(c).load(R.drawable.emoji).into(((ImageView)findViewById(R.id.emojiBtn)));
										Picasso.with(c).load(R.drawable.onethemenu).into(((ImageView)findViewById(R.id.onTheMenuBtn)));
										Picasso.with(c).load(R.drawable.pokemon).into(((ImageView)findViewById(R.id.pokemonbtn)));
										Picasso.with(c).load(R.drawable.animalkingdom).into(((ImageView)findViewById(R.id.animalBtn)));
										Picasso.with(c).load(R.drawable.bigscreen).into(((ImageView)findViewById(R.id.moviebtn)));
										Picasso.with(c).load(R.drawable.phrases).into(((ImageView)findViewById(R.id.phrasesBtn)));
										Picasso.with(c).load(R.drawable.christmas).into(((ImageView)findViewById(R.id.xmasBtn)));
										Picasso.with(c).load(R.drawable.occupation).into(((ImageView)findViewById(R.id.occupationBtn)));
										Picasso.with(c).load(R.drawable.starwars).into(((ImageView)findViewById(R.id.starwarsBtn)));
										Picasso.with(c).load(R.drawable.superhero).into(((ImageView)findViewById(R.id.superheroBtn)));

										// The scroll text and movie lock overlay are revealed only
										// after the images have been requested.
										findViewById(R.id.scrollText).setVisibility(View.VISIBLE);
										findViewById(R.id.layoutMovieLock).setVisibility(View.VISIBLE);

									}
								});
							}
						});
						decodeBitmap.start();
					}
				});

	}

	@SuppressLint("InflateParams")
	private void nextPlayerWithFace(){
		View promptView1 = LayoutInflater.from(this).inflate(R.layout.nextplayer, null);

		final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);

		TextView tv = (TextView) promptView1.findViewById(R.id.TextViewPassDevice);
		int player = sharedPref.getInt("Current Player", 0);
		tv.setText("PASS DEVICE\nTO PLAYER " + (listPlayers.get(player).playerSequenceNumber+1));

		ImageView faceView = (ImageView) promptView1.findViewById(R.id.playerFacePreview);
		Uri myUri = Uri.parse(listPlayers.get(sharedPref.getInt("Current Player", 0)).faceImgURI);
		faceView.setImageURI(myUri);

		promptView1.findViewById(R.id.backgroundgetready).setBackgroundColor(IO.getColor(c, listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber));

		(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		cdd.show();
		cdd.setCanceledOnTouchOutside(false);
		cdd.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cdd.setCancelable(false);

		promptView1.findViewById(R.id.rulesbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cdd.dismiss();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.difficulty, menu);
		return true;
	}

	/**
	 * Opens the catalog with request code 1; onActivityResult restarts this screen when that
	 * request returns RESULT_OK.
	 */
	private void goPurchase(){
		Intent intent = new Intent(this, CatalogActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Blocking notice shown when a buy button is tapped with no connected network; its only button
	 * dismisses it.
	 */
	private void promptInternetSetting(){
		AlertDialog ad = new AlertDialog.Builder(this, R.style.whiteDialog)
		.setMessage("Please enable Internet to make purchases. Cheers!")
		.setTitle("Connection Error").setPositiveButton("Okay", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
			}
		}).setCancelable(false)
		.create();
		ad.show();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	@ TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("NewApi")
	protected void requestRestorePurchase()
	{
		List<String> productIDs = Arrays.asList("wcd_colours_and_chances", "wcd_drawing_and_viewing_time", "wcd_expert", "wcd_character_pack", "wcd_pokemon");

		mHelper.queryInventoryAsync(true, productIDs, mReceivedInventoryListener);	
	}

	@SuppressLint("InflateParams")
	private void showSharePrompt(String packName, int numUnlock, String sku){
		View promptView1 = LayoutInflater.from(this).inflate(R.layout.purchasealert, null);

		final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);

		(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		cdd.show();

		// Dialog width is 90% of the screen width, rounded; a 1080-pixel screen gives 972.
		int width = (int) Math.round(IO.getScreenSize(getWindowManager().getDefaultDisplay()).x * 0.9);

		cdd.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		cdd.setCancelable(false);

		((TextView)promptView1.findViewById(R.id.textViewTitle)).setText("Share image "  + sharedPref.getInt("Sharing", 0) + "/" + numUnlock);
		((TextView)promptView1.findViewById(R.id.textViewSharing)).setText("Share your drawing at the end of the round to unlock " + packName + " pack");

		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/ADAM.otf");
		((Button)promptView1.findViewById(R.id.btnOkay)).setTypeface(font);

		if(sku.equals("")){
			promptView1.findViewById(R.id.btnBuy).setVisibility(View.GONE);
		}else{
			((Button)promptView1.findViewById(R.id.btnBuy)).setTypeface(font);
			// Buying needs a connected network. Request code 10001 lets onActivityResult hand the
			// result to mHelper, which then calls mPurchaseFinishedListener.
			promptView1.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
					if ( activeNetInfo != null && activeNetInfo.isConnected() ){

						if(iabhelperSetup) 
						{
							mHelper.launchPurchaseFlow((Activity) c, sku, 10001, mPurchaseFinishedListener, "");
							cdd.dismiss();
						}else{
							// When setup has not yet succeeded, it is retried and the purchase
							// starts from its callback. This dialog stays open on that path.
							mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
							{
								public void onIabSetupFinished(IabResult result)
								{
									if (result.isSuccess())
									{
										mHelper.launchPurchaseFlow((Activity) c, sku, 10001, mPurchaseFinishedListener, "");
										iabhelperSetup = true;
									}
								}
							});
						}
					}else{
						promptInternetSetting();
					}
				}
			});
		}
		promptView1.findViewById(R.id.btnOkay).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				cdd.dismiss();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showStarwarsPrompt(){
		View promptView1 = LayoutInflater.from(this).inflate(R.layout.purchasealert, null);

		final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);

		(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		cdd.show();

		int width = (int) Math.round(IO.getScreenSize(getWindowManager().getDefaultDisplay()).x * 0.9);

		cdd.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		cdd.setCancelable(false);

		((TextView)promptView1.findViewById(R.id.textViewTitle)).setText("May the force be with you");
		((TextView)promptView1.findViewById(R.id.textViewSharing)).setText("Watch an Advertisement to open a path to the Force and become a Jedi Artist");

		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/ADAM.otf");
		((Button)promptView1.findViewById(R.id.btnOkay)).setTypeface(font);
		((Button)promptView1.findViewById(R.id.btnOkay)).setText("No");
		promptView1.findViewById(R.id.btnOkay).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				cdd.dismiss();
			}
		});

		((Button)promptView1.findViewById(R.id.btnBuy)).setTypeface(font);
		((Button)promptView1.findViewById(R.id.btnBuy)).setText("Watch");
		promptView1.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showAds(ADSCAT.STARWARS);
				cdd.dismiss();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showSuperheroPrompt(){
		View promptView1 = LayoutInflater.from(this).inflate(R.layout.purchasealert, null);

		final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);

		(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		cdd.show();

		int width = (int) Math.round(IO.getScreenSize(getWindowManager().getDefaultDisplay()).x * 0.9);

		cdd.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		cdd.setCancelable(false);

		((TextView)promptView1.findViewById(R.id.textViewTitle)).setText("Heroes never die");
		((TextView)promptView1.findViewById(R.id.textViewSharing)).setText("Watch an Advertisement to be extraordinary!");

		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/ADAM.otf");
		((Button)promptView1.findViewById(R.id.btnOkay)).setTypeface(font);
		((Button)promptView1.findViewById(R.id.btnOkay)).setText("No");
		promptView1.findViewById(R.id.btnOkay).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				cdd.dismiss();
			}
		});

		((Button)promptView1.findViewById(R.id.btnBuy)).setTypeface(font);
		((Button)promptView1.findViewById(R.id.btnBuy)).setText("Watch");
		promptView1.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showAds(ADSCAT.SUPERHERO);
				cdd.dismiss();
			}
		});
	}


	@SuppressLint("InflateParams")
	private void showPokemonPrompt(){
		View promptView1 = LayoutInflater.from(this).inflate(R.layout.purchasealert, null);

		final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);

		(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		cdd.show();

		int width = (int) Math.round(IO.getScreenSize(getWindowManager().getDefaultDisplay()).x * 0.9);

		cdd.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		cdd.setCancelable(false);

		((TextView)promptView1.findViewById(R.id.textViewTitle)).setText("Gotta Catch 'Em All");
		((TextView)promptView1.findViewById(R.id.textViewSharing)).setText("Watch an Advertisement or purchase to unlock Pok\u00e9mon pack");

		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/ADAM.otf");
		((Button)promptView1.findViewById(R.id.btnOkay)).setTypeface(font);
		((Button)promptView1.findViewById(R.id.btnOkay)).setText("Watch");

		((Button)promptView1.findViewById(R.id.btnBuy)).setTypeface(font);
		promptView1.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if ( activeNetInfo != null && activeNetInfo.isConnected() ){

					if(iabhelperSetup) 
					{
						mHelper.launchPurchaseFlow((Activity) c, "wcd_pokemon", 10001, mPurchaseFinishedListener, "");
						cdd.dismiss();
					}else{
						mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
						{
							public void onIabSetupFinished(IabResult result)
							{
								if (result.isSuccess())
								{
									mHelper.launchPurchaseFlow((Activity) c, "wcd_pokemon", 10001, mPurchaseFinishedListener,"");
									iabhelperSetup = true;
								}
							}
						});
					}
				}else{
					promptInternetSetting();
				}
			}
		});
		promptView1.findViewById(R.id.btnOkay).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showAds(ADSCAT.POKEMON);
				cdd.dismiss();
			}
		});
	}

	/**
	 * The category is stored before the ad is shown, because the delegate reads it when the ad
	 * ends or fails. A cached rewarded video is preferred; otherwise one is requested for next
	 * time and an interstitial is shown now.
	 */
	private void showAds(ADSCAT cat){

		currentAdsCat = cat;

		if(Chartboost.hasRewardedVideo("Default")){
			Chartboost.showRewardedVideo("Default");
		}else{
			Chartboost.cacheRewardedVideo("Default");
			Chartboost.showInterstitial("Default");
		}
	}

	/**
	 * Sends one screen-view hit named "transaction" that carries a purchase action. It uses the
	 * order ID as transaction ID, the package name as product name and the SKU as variant, with a
	 * fixed price and revenue of 0.99 and quantity 1.
	 */
	private void trackEcommerce(Purchase p){
		Product product = new Product()
		.setName(p.getPackageName())
		.setVariant(p.getSku())
		.setCategory("In-App Purchase")
		.setPrice(.99)
		.setQuantity(1);

		ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
		.setTransactionId(p.getOrderId())
		.setTransactionAffiliation("App Store")
		.setTransactionRevenue(.99)
		.setTransactionTax(0)
		.setTransactionShipping(0);

		HitBuilders.ScreenViewBuilder builder =
				new HitBuilders.ScreenViewBuilder()
		.addProduct(product)
		.setProductAction(productAction);

		Tracker t = ((GoogleAnalyticsApp)this.getApplication())
				.getTracker(com.lannoria.whocantdraw.iab.GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("transaction");
		t.send(builder.build());
	}

	// OnClick when choosing difficulty/category
	public void OnClickDiff(View v) 
	{
		// Debounce: with the last accepted tap at 4500 ms, a tap at 5000 ms is dropped and one at
		// 5600 ms goes through. Views without a tag do nothing.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		// Locked packs show a prompt, the rest start the round
		if(v.getTag() != null){
			// Movie stays locked until three shares are counted or the first milestone is reached,
			// as its overlay shows. Its prompt passes an empty SKU, which hides the buy button.
			if(sharedPref.getInt("Sharing", 0) < 3 && !sharedPref.getBoolean("1Milestone", false) && v.getTag().equals("movie")){
				showSharePrompt("Movie", 3, "");
			}
			else if(!sharedPref.getBoolean("2Milestone", false) && v.getTag().equals("cartoon")){
				showSharePrompt("Cartoon", 10, "wcd_character_pack");
			}else if(v.getTag().equals("starwars")){
				showStarwarsPrompt();
			}else if(v.getTag().equals("superhero")){
				showSuperheroPrompt();
			}else{
				startWord(v.getTag().toString());
			}
		}
	}
	
	/**
	 * Logs an analytics event with the tag as both category and label, then loads and shows a word
	 * for that tag.
	 */
	private void startWord(String tag){
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		t.send(new HitBuilders.EventBuilder()
		.setCategory(tag)
		.setAction("button_press")
		.setLabel(tag)
		.build());

		generateWord(tag);
	}

	/**
	 * Draws chance+1 distinct entries by removing each pick: with chance 2 and 10 words, it
	 * returns 3 words and leaves 7. The list must hold more than chance entries. Rerolls reuse the
	 * shrunken list, so words already drawn do not come back.
	 */
	private ArrayList<String> createRandomWords(){

		ArrayList<String> randomWords = new ArrayList<String>();

		// Picked words are removed from the list to prevent repetition
		for(int j = 0; j <= chance; j++)
		{
			Random r = new Random();
			int randomNum = r.nextInt(wordList.size());
			String word = wordList.get(randomNum);
			randomWords.add(word);
			wordList.remove(randomNum);
		}
		return randomWords;
	}

	/**
	 * Maps a category tag to its XML asset and clears the "SNW" flag first. "emoji" skips the XML
	 * and shows an emoji instead. An unknown tag shows an error toast, and with no stream opened
	 * no word popup follows.
	 */
	private void generateWord(String difficulty){

		AssetManager assetManager = getAssets();
		InputStream inputStream = null;
		sharedPref.edit().putBoolean("SNW", false).commit();

		try
		{
			if(difficulty.equals("animalkingdom"))
			{
				inputStream = assetManager.open("Animal.xml");
			}
			else if(difficulty.equals("onthemenu"))
			{
				inputStream = assetManager.open("Food.xml");
			}
			else if(difficulty.equals("superhero"))
			{
				inputStream = assetManager.open("Superhero.xml");
			}
			else if(difficulty.equals("pokemon"))
			{
				inputStream = assetManager.open("Pokemon.xml");
			}
			else if(difficulty.equals("movie"))
			{
				inputStream = assetManager.open("Movies.xml");
			}
			else if(difficulty.equals("xmas"))
			{
				inputStream = assetManager.open("Xmas.xml");
			}
			else if(difficulty.equals("occupation"))
			{
				inputStream = assetManager.open("Occupation.xml");
			}
			else if(difficulty.equals("starwars"))
			{
				inputStream = assetManager.open("Starwars.xml");
			}
			else if(difficulty.equals("phrases"))
			{
				inputStream = assetManager.open("Phrases.xml");
			}
			else if(difficulty.equals("emoji"))
			{
				showWordPopout(true);
				return;
			}
			else
			{
				Toast.makeText(c, "Error has occurred", Toast.LENGTH_SHORT).show();
			}
		}
		catch (IOException e) {}

		try
		{
			// Each item must have word and category children with text, or the exception ends
			// parsing silently with no popup. A word containing a comma would shift the fields
			// split later.
			wordList.clear();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(inputStream);
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("item");

			for (int i = 0; i < nodeList.getLength(); i++) 
			{
				Node node = nodeList.item(i);
				Element fstElmnt = (Element) node;

				NodeList wList = fstElmnt.getElementsByTagName("word");
				Element wElement = (Element) wList.item(0);
				wList = wElement.getChildNodes();
				String word = wList.item(0).getNodeValue();

				NodeList cList = fstElmnt.getElementsByTagName("category");
				Element cElement = (Element) cList.item(0);
				cList = cElement.getChildNodes();
				String cat = cList.item(0).getNodeValue();

				// Only for the "snw" tag is a picture name added as a third field; showWordPopout
				// looks it up as a drawable.
				if(difficulty.equals("snw"))
				{
					NodeList iList = fstElmnt.getElementsByTagName("picture");
					Element iElement = (Element) iList.item(0);
					iList = iElement.getChildNodes();
					String image = iList.item(0).getNodeValue();

					wordList.add(word + "," + cat + "," + image);
				}
				else
				{
					wordList.add(word + "," + cat);
				}
			}


			showWordPopout(false);
		} 
		catch (Exception e) 
		{
		}
		finally
		{
			// Any failure while closing is ignored, including a stream that was never opened.
			try { inputStream.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Plays a click sound, then asks for confirmation before returning to MainActivity with a
	 * slide animation and finishing this screen.
	 */
	public void OnClickHome(View v){
		if (mp != null) mp.release();
		mp = MediaPlayer.create(c, R.raw.clicking);
		mp.start();

		AlertDialog ad = new AlertDialog.Builder(this, R.style.whiteDialog)
		.setMessage("Game progress will be lost if you proceed!")
		.setTitle("Caution").setPositiveButton("Okay", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				Intent intent = new Intent(DifficultyActivity.this, MainActivity.class);

				// Start new activity and finish this activity
				startActivity(intent);
				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);

				finish();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		}).setCancelable(false)
		.create();
		ad.show();
	}
	
	/**
	 * Picks one of five emoji groups evenly, then one emoji in it evenly, so emoji in smaller
	 * groups come up more often than those in larger ones. nextInt(5) only yields 0 to 4, so the
	 * default case is never reached.
	 */
	private String getRandomEmoji(){
		
		String emoji = "";
		int index;
		switch(new Random().nextInt(5))
		{
		case 0: index = new Random().nextInt(Nature.DATA.length);
			 emoji = Nature.DATA[index].getEmoji();
			break;
		case 1: index = new Random().nextInt(Objects.DATA.length);
			 emoji = Objects.DATA[index].getEmoji();
			break;
		case 2:  index = new Random().nextInt(People.DATA.length);
			 emoji = People.DATA[index].getEmoji();
			break;
		case 3:  index = new Random().nextInt(Places.DATA.length);
			 emoji = Places.DATA[index].getEmoji();
			break;
		case 4:  index = new Random().nextInt(Symbols.DATA.length);
			 emoji = Symbols.DATA[index].getEmoji();
			break;
		default:
		}
		return emoji;
	}
	

	@SuppressLint("InflateParams")
	private void showWordPopout(boolean isEmoji)
	{
		String chosenEmoji = "";
		String chosenWord = "";
		String[] splitWord = null;
		String[] altWords = null;
		if(isEmoji){
			chosenEmoji = getRandomEmoji();
			sharedPref.edit().putString("The Word", chosenEmoji).commit();
			sharedPref.edit().putString("The Category", "Emoji").commit();
		}else{
			
			ArrayList<String> randomWords = createRandomWords();
			// The shown word is the last of the chance+1 picks.
			chosenWord = randomWords.get(chance);
			splitWord = chosenWord.split(",");

			altWords = splitWord[0].split(":"); // alternate words

			sharedPref.edit().putString("The Word", splitWord[0]).commit();
			sharedPref.edit().putString("The Category", splitWord[1]).commit();
		}

		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/ADAM.otf");
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View promptView = layoutInflater.inflate(R.layout.prompts, null);

		final CustomDialogClass cdd = new CustomDialogClass(this, promptView);

		final ImageButton change = (ImageButton) promptView.findViewById(R.id.btnChange);
		// The change button is hidden only when no changes are left and "ColourPurchased" is set;
		// at zero changes without that flag it opens the catalog instead.
		if(chance == 0 && sharedPref.getBoolean("ColourPurchased", false))
		{
			change.setVisibility(View.GONE);
		}

		// An image appears only for entries with a third field. Emoji and two-field entries throw
		// here; the fallback hides the image and gives its layout weight to the word text, so
		// weights 1 and 2 make the text 3.
		try{
			Resources res = getResources();
			int resID = res.getIdentifier(splitWord[2] , "drawable", getPackageName());
			Drawable drawable = res.getDrawable(resID );

			((ImageView)promptView.findViewById(R.id.productImage)).setImageDrawable(drawable);
		}catch(Exception e){
			TextView tv = (TextView) promptView.findViewById(R.id.theWord);
			LinearLayout.LayoutParams glp = (LinearLayout.LayoutParams) promptView.findViewById(R.id.productImage).getLayoutParams();

			promptView.findViewById(R.id.productImage).setVisibility(View.GONE);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			lp.weight = glp.weight + lp.weight;
		}

		int color = IO.getColor(c, listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber);

		TextView title = ((TextView)promptView.findViewById(R.id.textDraw));
		title.setTypeface(font, Typeface.BOLD);
		title.setTextColor(color);

		TextView msg = ((TextView)promptView.findViewById(R.id.textHintMsg));
		msg.setTypeface(font, Typeface.NORMAL);
		msg.setTextColor(color);

		promptView.findViewById(R.id.backgroundborder).setBackgroundColor(color);

		EmojiconTextView tv = (EmojiconTextView) promptView.findViewById(R.id.theWord);

		if(isEmoji){
			tv.setText(chosenEmoji);
		}else{
			tv.setTypeface(font, Typeface.NORMAL);
			tv.setTextColor(color);
			tv.setText(altWords[0]);
			AutofitHelper.create(tv).setMaxLines(1);
		}

		cdd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		promptView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				nextPage();
			}
		});

		// Ignored within 1000 ms of the popup opening. With changes left, it spends one, closes
		// this dialog and opens a new one with a fresh draw.
		promptView.findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000)
				{
					if(chance > 0)
					{
						chance = chance-1;

						cdd.dismiss();
						showWordPopout(isEmoji);
					}
					else
					{
						goPurchase();
					}
				}
			}
		});


		if (mp != null) mp.release();
		mp = MediaPlayer.create(this, R.raw.stapler);
		mp.start();

		(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		cdd.show();
		cdd.setCanceledOnTouchOutside(false);
		cdd.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cdd.setCancelable(false);

		// Restamped when the popup is shown, so its change button cannot fire in the first second.
		mLastClickTime = SystemClock.elapsedRealtime();
	}

	/**
	 * A player with an empty face URI goes to the camera first; otherwise the drawing screen
	 * opens. This screen finishes in both cases.
	 */
	protected void nextPage()
	{
		if (mp != null) mp.release();
		mp = MediaPlayer.create(this, R.raw.paper);
		mp.start();

		int player = sharedPref.getInt("Current Player", 0);

		if(listPlayers.get(player).faceImgURI.equals("")){
			Intent intent = new Intent(this, CameraActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);

			finish();
		}else{
			Intent intent = new Intent(this, DrawingActivity.class);
			startActivity(intent);

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();

			IO.clearTempImage(mydir);
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{ 
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please tap BACK again to exit", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;                       
				}
			}, 2000);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		if (mp != null) mp.release();

		System.gc();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Override event functions
	@Override
	protected void onStart() {
		// The Chartboost delegate is registered on every start, so ad callbacks reach this
		// instance's startGameAfterAds.
		super.onStart();

		Chartboost.onStart(this);
		Chartboost.setDelegate(delegate);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}

		if(requestCode == 1)
		{
			if(resultCode == RESULT_OK)
			{
				Intent intent = new Intent(this, DifficultyActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}




}

/*
 * Runs the game's settings screen. onCreate reads draw time, view time, chance count and the
 * colour switch from the "PlayerSetting" preferences into text views, and those text views then
 * hold the working values until onBack parses them and writes them back. Arrow handlers step each
 * number within its bounds. Two premium sections stay disabled behind lock images until IabHelper
 * reports a purchase or a restored purchase, which hides the lock, re-enables the section and
 * stores a flag. mHelper is created in onCreate, receives purchase results through
 * onActivityResult, and is disposed in onDestroy.
 */
package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lannoria.whocantdraw.view.CustomDialogClass;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class SettingActivity extends Activity {

	/**
	 * Player for the click sound. Each handler releases the previous player before creating a new
	 * one, so at most one is held at a time; onDestroy releases the last one.
	 */
	private MediaPlayer mp;
	/**
	 * The activity itself, set in onCreate. It is used both as a Context and, by casting, as the
	 * Activity for dialogs and the purchase flow.
	 */
	private Context c;
	/**
	 * Assigned only in requestRestorePurchase, and hidden again by mReceivedInventoryListener when
	 * the query returns.
	 */
	protected ProgressBar purchaseBar;
	SharedPreferences sharedPref;
	/**
	 * Created in googleIAP, then disposed and set to null in onDestroy.
	 */
	IabHelper mHelper;
	/**
	 * Inclusive bounds checked by the arrow handlers and checkifmaxsetting: draw time 5..60, view
	 * time 3..20, chance 0..5.
	 */
	private int maxDrawTime = 60;
	private int minDrawTime = 5;
	private int maxViewTime = 20;
	private int minViewTime = 3;
	private int minChance = 0;
	private int maxChance = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must be set before googleIAP, which reads resources through c.
		c = this;

		googleIAP();

		String color = "OFF";
		// Keys that are absent read as false or 0, so a fresh install shows 0 in all three number
		// fields and colour OFF.
		sharedPref = this.getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);
		if (sharedPref.getBoolean("Colour", false))
			color = "ON";

		TextView viewT = (TextView) findViewById(R.id.ViewTimeTextView);
		viewT.setText(Integer.toString(sharedPref.getInt("ViewTime", 0)));
		TextView drawT = (TextView) findViewById(R.id.DrawTimeTextView);
		drawT.setText(Integer.toString(sharedPref.getInt("DrawTime", 0)));
		TextView chance = (TextView) findViewById(R.id.ChanceTextView);
		chance.setText(Integer.toString(sharedPref.getInt("Chance", 0)));
		TextView colourT = (TextView) findViewById(R.id.colorSettingTextView);
		colourT.setText(color);

		// Must run after the three text views are filled, because it parses their text to decide
		// which arrows to grey out.
		checkifmaxsetting();

		TextView restore = (TextView) findViewById(R.id.restoreBtn);
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releasing first keeps repeated taps from leaving earlier players undisposed.
				if (mp != null) mp.release();
				mp = MediaPlayer.create(c, R.raw.clicking);
				mp.start();
				// Restoring needs a live connection; with no active network, or one that is not
				// connected, only the explanatory dialog is shown.
				ConnectivityManager mgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = mgr.getActiveNetworkInfo();
				if ((info != null) && (info.isConnected()))
					requestRestorePurchase();
				else
					promptInternetSetting();
			}
		});

		ImageView colourLock = (ImageView) findViewById(R.id.colorLock);
		colourLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp != null) mp.release();
				mp = MediaPlayer.create(c, R.raw.clicking);
				mp.start();

				LayoutInflater li = LayoutInflater.from(c);
				View promptsView = li.inflate(R.layout.purchasealert, null);
				// Builds the purchase prompt around the inflated layout and sizes it to 90% of the
				// screen width, so a 1080 px wide display gives a 972 px dialog.
				final CustomDialogClass cdd = new CustomDialogClass((Activity) c, promptsView);
				cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				cdd.show();
				double width_size = 0.9;
				int width = (int) Math.round(IO.getScreenSize(getWindowManager().getDefaultDisplay()).x * width_size);
				cdd.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
				// Not cancelable, so only the two buttons can close the prompt.
				cdd.setCancelable(false);

				TextView textTitle = (TextView) promptsView.findViewById(R.id.textViewTitle);
				textTitle.setText("Unlock Colour Palette");

				TextView textSharing = (TextView) promptsView.findViewById(R.id.textViewSharing);
				textSharing.setText("Tap on Buy to unlock 6 colourful brushes to express your creativity!");

				Typeface adamFont = Typeface.createFromAsset(c.getAssets(), "fonts/ADAM.otf");

				// In this layout btnOkay is the button that just dismisses; btnBuy starts the
				// purchase.
				Button cancel = (Button) promptsView.findViewById(R.id.btnOkay);
				cancel.setTypeface(adamFont);

				Button okay = (Button) promptsView.findViewById(R.id.btnBuy);
				okay.setTypeface(adamFont);

				okay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mp != null) mp.release();
						mp = MediaPlayer.create(c, R.raw.clicking);
						mp.start();
						// The result of the purchase arrives later in mPurchaseFinishedListener,
						// not here.
						makePurchase("wcd_colours_and_chances");
						cdd.dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mp != null) mp.release();
						mp = MediaPlayer.create(c, R.raw.clicking);
						mp.start();
						cdd.dismiss();
					}
				});
			}
		});

		// Same prompt as the colour lock, but it sells the drawing and viewing time product.
		ImageView timeLock = (ImageView) findViewById(R.id.viewTimeLock);
		timeLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp != null) mp.release();
				mp = MediaPlayer.create(c, R.raw.clicking);
				mp.start();
				LayoutInflater li = LayoutInflater.from(c);
				View promptsView = li.inflate(R.layout.purchasealert, null);
				final CustomDialogClass cdd = new CustomDialogClass((Activity) c, promptsView);
				cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				cdd.show();
				double width_size = 0.9;
				int width = (int) Math.round(IO.getScreenSize(getWindowManager().getDefaultDisplay()).x * width_size);
				cdd.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
				cdd.setCancelable(false);

				TextView textTitle = (TextView) promptsView.findViewById(R.id.textViewTitle);
				textTitle.setText("Unlock Drawing Time");

				TextView textSharing = (TextView) promptsView.findViewById(R.id.textViewSharing);
				textSharing.setText("Tap on Buy to unlock more Drawing Time");
				Typeface adamFont = Typeface.createFromAsset(c.getAssets(), "fonts/ADAM.otf");
				Button cancel = (Button) promptsView.findViewById(R.id.btnOkay);
				cancel.setTypeface(adamFont);
				Button okay = (Button) promptsView.findViewById(R.id.btnBuy);
				okay.setTypeface(adamFont);

				okay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mp != null) mp.release();
						mp = MediaPlayer.create(c, R.raw.clicking);
						mp.start();
						makePurchase("wcd_drawing_and_viewing_time");
						cdd.dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mp != null) mp.release();
						mp = MediaPlayer.create(c, R.raw.clicking);
						mp.start();
						cdd.dismiss();
					}
				});
			}
		});

		// Unpurchased sections keep the lock image visible and have every descendant view
		// disabled. This runs after checkifmaxsetting, so those sections' arrows are disabled
		// whatever their values are.
		if (sharedPref.getBoolean("ColourPurchased", false)) {
			ImageView li = (ImageView) findViewById(R.id.colorLock);
			li.setVisibility(View.GONE);
		} else {
			ImageView li = (ImageView) findViewById(R.id.colorLock);
			li.setVisibility(View.VISIBLE);
			LinearLayout ll = (LinearLayout) findViewById(R.id.colourLayoutLock);
			disableEnableControls(false, ll);
		}
		if (sharedPref.getBoolean("DrawViewTime", false)) {
			ImageView li = (ImageView) findViewById(R.id.viewTimeLock);
			li.setVisibility(View.GONE);
		} else {
			ImageView li = (ImageView) findViewById(R.id.viewTimeLock);
			li.setVisibility(View.VISIBLE);
			LinearLayout ll = (LinearLayout) findViewById(R.id.DrawingLayoutLock);
			disableEnableControls(false, ll);
		}

		// Picasso loads the lock artwork into the same ImageViews whose visibility was just set.
		Picasso.with(c).load(R.drawable.buycolor).into(((ImageView) findViewById(R.id.colorLock)));
		Picasso.with(c).load(R.drawable.buytime).into(((ImageView) findViewById(R.id.viewTimeLock)));
	}

	/**
	 * Builds the helper with the public key from the string resources and starts its asynchronous
	 * setup. The setup listener receives the only report of whether setup succeeded.
	 */
	private void googleIAP() {
		String base64EncodedPublicKey = c.getResources().getString(R.string.public_key);
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
				}
			}
		});
	}

	/**
	 * Recursively sets the enabled state of every descendant of vg, but not of vg itself. For
	 * example, a row nested inside the layout is changed, and so are the arrow buttons inside that
	 * row.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			child.setEnabled(enable);
			if (child instanceof ViewGroup) {
				disableEnableControls(enable, (ViewGroup) child);
			}
		}
	}

	/**
	 * Queries ownership of all five products, including three that this screen only records as
	 * preference flags. The progress bar is shown right after the query is started and hidden by
	 * the inventory listener.
	 */
	protected void requestRestorePurchase() {
		List<String> additionalSkuList = Arrays.asList("wcd_colours_and_chances", "wcd_drawing_and_viewing_time", "wcd_expert", "wcd_character_pack", "wcd_pokemon");
		mHelper.queryInventoryAsync(true, additionalSkuList, mReceivedInventoryListener);
		purchaseBar = (ProgressBar) findViewById(R.id.progressBarInApp);
		purchaseBar.setVisibility(View.VISIBLE);
	}

	/**
	 * A non-cancelable dialog whose single button only dismisses it.
	 */
	private void promptInternetSetting() {
		AlertDialog ad = new AlertDialog.Builder(this, R.style.whiteDialog).setMessage("Please enable Internet to unlock purchases. Cheers!").setTitle("Connection Error")
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).setCancelable(false).create();
		ad.show();
	}

	/**
	 * On failure, only response code 7 leads to anything, a full restore query; every other
	 * failure ends here with no message. On success, the SKU decides which section is unlocked and
	 * which purchase is reported to analytics.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				if (result.getResponse() == 7) {
					requestRestorePurchase();
				}
			} else if (purchase.getSku().equals("wcd_colours_and_chances")) {
				restoreColoursChances();
				// restoreColoursChances has already copied the stored Chance into the view, so
				// this write and the "3" that follows are what remain on screen and in
				// preferences.
				sharedPref.edit().putInt("Chance", 3).commit();
				TextView chance = (TextView) findViewById(R.id.ChanceTextView);
				chance.setText("3");
				trackEcommerce(purchase);
			} else if (purchase.getSku().equals("wcd_drawing_and_viewing_time")) {
				restoreDrawViewingTime();
				trackEcommerce(purchase);
			}
		}
	};

	/**
	 * Hides the progress bar first so it disappears on both success and failure, then unlocks each
	 * owned section.
	 */
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			purchaseBar.setVisibility(View.GONE);
			if (result.isFailure()) {
				Toast.makeText(c, "An error has occurred, please try again later", Toast.LENGTH_SHORT).show();
			} else {
				if (inv.hasPurchase("wcd_colours_and_chances")) {
					restoreColoursChances();
				}
				if (inv.hasPurchase("wcd_drawing_and_viewing_time")) {
					restoreDrawViewingTime();
				}
				// unlocking enabled every arrow, also one at its bound
				checkifmaxsetting();
				// These three products only set preference flags; no view on this screen changes
				// for them.
				if (inv.hasPurchase("wcd_expert")) {
					sharedPref.edit().putBoolean("ExpertPurchased", true).commit();
				}
				if (inv.hasPurchase("wcd_character_pack")) {
					sharedPref.edit().putBoolean("2Milestone", true).commit();
				}
				if (inv.hasPurchase("wcd_pokemon")) {
					sharedPref.edit().putBoolean("PokemonPurchased", true).commit();
				}
			}
		}
	};

	/**
	 * Reports the purchase as a screen-view hit with a product action. Price and revenue are fixed
	 * at 0.99 for every SKU, and the order id becomes the transaction id.
	 */
	private void trackEcommerce(Purchase purchase) {
		Product product = new Product()
				.setName(purchase.getPackageName())
				.setVariant(purchase.getSku())
				.setCategory("In-App Purchase")
				.setPrice(0.99)
				.setQuantity(1);
		ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
				.setTransactionId(purchase.getOrderId())
				.setTransactionAffiliation("App Store")
				.setTransactionRevenue(0.99)
				.setTransactionTax(0.0)
				.setTransactionShipping(0.0);
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
				.addProduct(product)
				.setProductAction(productAction);
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// The screen name is set on the shared tracker, so it stays until onResume sets "Settings
		// Screen" again.
		t.setScreenName("transaction");
		t.send(builder.build());
	}

	/**
	 * For each value, the minus arrow is greyed out when the value equals its minimum, otherwise
	 * the plus arrow when it equals its maximum. The comparisons are exact and nothing is
	 * re-enabled here; a value between the bounds changes no arrow. Text that is not a number
	 * throws NumberFormatException.
	 */
	private void checkifmaxsetting() {

		//draw time
		final TextView buttond = (TextView) findViewById(R.id.DrawTimeTextView);
		if (Integer.parseInt(buttond.getText().toString()) == minDrawTime) {
			ImageButton tb = (ImageButton) findViewById(R.id.drawtimeminus);
			tb.setEnabled(false);
			tb.setImageResource(R.drawable.leftarrow2xlite);
		} else if (Integer.parseInt(buttond.getText().toString()) == maxDrawTime) {
			ImageButton tb = (ImageButton) findViewById(R.id.drawtimeplus);
			tb.setEnabled(false);
			tb.setImageResource(R.drawable.rightarrow2xlite);
		}

		//view time
		final TextView buttonv = (TextView) findViewById(R.id.ViewTimeTextView);
		if (Integer.parseInt(buttonv.getText().toString()) == minViewTime) {
			ImageButton tb = (ImageButton) findViewById(R.id.viewtimeminus);
			tb.setEnabled(false);
			tb.setImageResource(R.drawable.leftarrow2xlite);
		} else if (Integer.parseInt(buttonv.getText().toString()) == maxViewTime) {
			ImageButton tb = (ImageButton) findViewById(R.id.viewtimeplus);
			tb.setEnabled(false);
			tb.setImageResource(R.drawable.rightarrow2xlite);
		}

		//chance
		final TextView buttonswap = (TextView) findViewById(R.id.ChanceTextView);
		if (Integer.parseInt(buttonswap.getText().toString()) == minChance) {
			ImageButton tb = (ImageButton) findViewById(R.id.chanceminus);
			tb.setEnabled(false);
			tb.setImageResource(R.drawable.leftarrow2xlite);
		} else if (Integer.parseInt(buttonswap.getText().toString()) == maxChance) {
			ImageButton tb = (ImageButton) findViewById(R.id.chanceplus);
			tb.setEnabled(false);
			tb.setImageResource(R.drawable.rightarrow2xlite);
		}
	}

	/**
	 * Undoes the lock on the colour section and stores both the purchase flag and colour ON, so
	 * the colour switch is on right after unlocking.
	 */
	protected void restoreColoursChances() {
		ImageView li = (ImageView) findViewById(R.id.colorLock);
		li.setVisibility(View.GONE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.colourLayoutLock);
		disableEnableControls(true, ll);
		sharedPref.edit().putBoolean("ColourPurchased", true).commit();
		sharedPref.edit().putBoolean("Colour", true).commit();
		TextView colourP = (TextView) findViewById(R.id.colorSettingTextView);
		colourP.setText("ON");
		TextView chance = (TextView) findViewById(R.id.ChanceTextView);
		chance.setText(Integer.toString(sharedPref.getInt("Chance", 0)));
	}

	/**
	 * Unlocks the time section and stores its flag; the draw and view values themselves are left
	 * as they were.
	 */
	protected void restoreDrawViewingTime() {
		ImageView li = (ImageView) findViewById(R.id.viewTimeLock);
		li.setVisibility(View.GONE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.DrawingLayoutLock);
		disableEnableControls(true, ll);
		sharedPref.edit().putBoolean("DrawViewTime", true).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the result first, because the purchase flow was started with request
		// code 10001; only results it does not claim go to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Without a connection the purchase flow is never launched. The developer payload passed is an
	 * empty string.
	 */
	public void makePurchase(String id) {
		ConnectivityManager mgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if ((info != null) && (info.isConnected()))
			mHelper.launchPurchaseFlow((Activity) c, id, 10001, mPurchaseFinishedListener, "");
		else
			promptInternetSetting();
	}

	/**
	 * Both arrows are re-enabled first, then at most one is greyed out for the new value. A view
	 * whose tag is "minus" decrements and any other tag increments. For example, at 6 a minus tap
	 * gives 5, and 5 <= 5 greys out minus while plus stays enabled.
	 */
	public void OnClickDrawTime(View v) {
		//reset
		ImageButton tb = (ImageButton) findViewById(R.id.drawtimeminus);
		tb.setEnabled(true);
		tb.setImageResource(R.drawable.leftarrow2x);
		ImageButton tb2 = (ImageButton) findViewById(R.id.drawtimeplus);
		tb2.setEnabled(true);
		tb2.setImageResource(R.drawable.rightarrow2x);

		TextView buttonL = (TextView) findViewById(R.id.DrawTimeTextView);
		int value;
		if (v.getTag().toString().equals("minus")) {
			value = -1;
		} else
			value = 1;

		// The result is written back even past a bound; staying in range relies on the greyed
		// arrow having been disabled.
		value += Integer.parseInt(buttonL.getText().toString());
		if (value <= minDrawTime) {
			tb.setImageResource(R.drawable.leftarrow2xlite);
			tb.setEnabled(false);
		} else if (value >= maxDrawTime) {
			tb2.setImageResource(R.drawable.rightarrow2xlite);
			tb2.setEnabled(false);
		}

		buttonL.setText(Integer.toString(value));
	}

	/**
	 * Same steps as OnClickDrawTime for view time, so at 19 a plus tap gives 20 and disables plus.
	 */
	public void OnClickViewTime(View v) {
		//reset
		ImageButton tb = (ImageButton) findViewById(R.id.viewtimeminus);
		tb.setEnabled(true);
		tb.setImageResource(R.drawable.leftarrow2x);
		ImageButton tb2 = (ImageButton) findViewById(R.id.viewtimeplus);
		tb2.setEnabled(true);
		tb2.setImageResource(R.drawable.rightarrow2x);

		TextView buttonL = (TextView) findViewById(R.id.ViewTimeTextView);
		int value;
		if (v.getTag().toString().equals("minus"))
			value = -1;
		else
			value = 1;

		value += Integer.parseInt(buttonL.getText().toString());
		if (value <= minViewTime) {
			tb.setImageResource(R.drawable.leftarrow2xlite);
			tb.setEnabled(false);
		} else if (value >= maxViewTime) {
			tb2.setImageResource(R.drawable.rightarrow2xlite);
			tb2.setEnabled(false);
		}

		buttonL.setText(Integer.toString(value));
	}

	/**
	 * Same steps for chance within 0..5, so at 1 a minus tap gives 0 and disables minus.
	 */
	public void OnClickChance(View v) {
		//reset
		ImageButton tb = (ImageButton) findViewById(R.id.chanceminus);
		tb.setEnabled(true);
		tb.setImageResource(R.drawable.leftarrow2x);
		ImageButton tb2 = (ImageButton) findViewById(R.id.chanceplus);
		tb2.setEnabled(true);
		tb2.setImageResource(R.drawable.rightarrow2x);

		TextView buttonL = (TextView) findViewById(R.id.ChanceTextView);
		int value;
		if (v.getTag().toString().equals("minus"))
			value = -1;
		else
			value = 1;

		value += Integer.parseInt(buttonL.getText().toString());

		if (value <= minChance) {
			tb.setImageResource(R.drawable.leftarrow2xlite);
			tb.setEnabled(false);
		} else if (value >= maxChance) {
			tb2.setImageResource(R.drawable.rightarrow2xlite);
			tb2.setEnabled(false);
		}

		buttonL.setText(Integer.toString(value));
	}

	/**
	 * Only flips the label between ON and OFF. The value is stored when onBack reads this label.
	 */
	public void OnClickColour(View v) {
		TextView buttonL = (TextView) findViewById(R.id.colorSettingTextView);
		String onoff;
		if (buttonL.getText().toString().equals("ON"))
			onoff = "OFF";
		else
			onoff = "ON";
		buttonL.setText(onoff);
	}

	public void OnClickBack(View v) {
		// Disabling the tapped view stops a second tap from running onBack again before the
		// activity finishes.
		v.setEnabled(false);
		onBack();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Parses the three number labels and the colour label into preferences. Each put is followed
	 * by a commit on the same editor, so the final commit contains all four values. It then opens
	 * MainActivity with a slide animation and finishes this screen.
	 */
	public void onBack() {
		final SharedPreferences.Editor editor = sharedPref.edit();

		String color = ((TextView) findViewById(R.id.colorSettingTextView)).getText().toString();
		Boolean colourB = false;

		if (color.equals("ON"))
			colourB = true;

		editor.putInt("DrawTime", Integer.parseInt(((TextView) findViewById(R.id.DrawTimeTextView)).getText().toString())).commit();
		editor.putInt("ViewTime", Integer.parseInt(((TextView) findViewById(R.id.ViewTimeTextView)).getText().toString())).commit();
		editor.putInt("Chance", Integer.parseInt(((TextView) findViewById(R.id.ChanceTextView)).getText().toString())).commit();
		editor.putBoolean("Colour", colourB).commit();

		Intent intent = new Intent(this, MainActivity.class);

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	@Override
	protected void onResume() {
		// Sends a screen-view hit each time the screen returns to the foreground.
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Settings Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		// The helper is disposed and set to null, and the last click player is released, so no
		// billing connection or player outlives the activity.
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		if (mp != null) mp.release();
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through onBack, so leaving this way also saves the settings.
		onBack();
	}
}

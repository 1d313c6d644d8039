/*
 * Shows the store screen for a single in-app product and records the result in the "PlayerSetting"
 * preferences. An IabHelper is set up asynchronously in onCreate. The purchase button checks
 * connectivity, then launches the purchase flow with request code 10001. onActivityResult forwards
 * results to the helper, which reports back through mPurchaseFinishedListener. A successful or
 * already-owned colours purchase sets Chance to 3 and turns on both colour flags, then closes the
 * screen with result 5. Completed purchases also send an ecommerce hit to the analytics tracker.
 */
package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.iab.GoogleAnalyticsApp;
import com.lannoria.whocantdraw.iab.IabHelper;
import com.lannoria.whocantdraw.iab.IabResult;
import com.lannoria.whocantdraw.iab.Purchase;
import com.lannoria.whocantdraw.view.AutofitHelper;

public class CatalogActivity extends Activity {

	/**
	 * Created in onCreate and disposed and nulled in onDestroy; onActivityResult relies on it
	 * being non-null.
	 */
	private IabHelper mHelper;
    private MediaPlayer mp;

	private SharedPreferences sharedPref;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);
		sharedPref = getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);
		context = this;
		String base64EncodedPublicKey = context.getResources().getString(
				R.string.public_key);
		TextView tc = (TextView) findViewById(R.id.tagline);
		AutofitHelper.create(tc).setMaxLines(1);

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					return;
				}
			}
		});

		ImageButton imgPurchase = (ImageButton) findViewById(R.id.imgPurchase);
		imgPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The previous click sound is released before a new player is created for each
                // tap.
                if (mp != null) mp.release();
                mp = MediaPlayer.create(context, R.raw.clicking);

                mp.start();
				boolean haveInternet = false;
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();

				// A purchase is attempted only when an active network reports it is connected;
				// otherwise the user gets an error dialog.
				if ((networkInfo != null) && (networkInfo.isConnected()))
					haveInternet = true;
				if (haveInternet)
					mHelper.launchPurchaseFlow((Activity) context,
							"wcd_colours_and_chances", 10001,
							mPurchaseFinishedListener, "");
				else
					promptInternetSetting();
			}
		});
	}

	/**
	 * Non-cancelable dialog, so it closes only through "Okay".
	 */
	private void promptInternetSetting() {
		AlertDialog ad = new AlertDialog.Builder(this, R.style.whiteDialog)

				.setMessage("Please enable Internet to make purchases. Cheers!")
				.setTitle("Connection Error")
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				}).setCancelable(false).create();
		ad.show();
	}

	// Handles the result of the purchase flow
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {

				// Response 7: the item is already owned
				if (result.getResponse() == 7) {
					// Grants the same preferences as a new colours purchase, without an analytics
					// hit, and returns 5 to the caller. Other failures change nothing and leave
					// the screen open.
					sharedPref.edit().putInt("Chance", 3).commit();
					sharedPref.edit().putBoolean("ColourPurchased", true)
							.commit();
					sharedPref.edit().putBoolean("Colour", true).commit();
					returnValue(5);
				}

			} else {
				// The colours SKU is matched case-sensitively; the pokemon SKU below ignores case.
				if (purchase.getSku().equals("wcd_colours_and_chances")) {
					sharedPref.edit().putInt("Chance", 3).commit();
					sharedPref.edit().putBoolean("ColourPurchased", true)
							.commit();
					sharedPref.edit().putBoolean("Colour", true).commit();
					trackEcommerce(purchase);
					returnValue(5);

				} else if (purchase.getSku().equalsIgnoreCase("wcd_pokemon")) {
					// Pokemon only sets Chance and its own flag and does not call returnValue, so
					// the screen stays open.
					sharedPref.edit().putInt("Chance", 3).commit();
					sharedPref.edit().putBoolean("PokemonPurchased", true)
							.commit();
					trackEcommerce(purchase);
				}
			}
		}
	};

	/**
	 * Hands the value to the caller under "result" with RESULT_OK, then closes.
	 */
	private void returnValue(int value) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", value);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	// Google Analytics additions
	private void trackEcommerce(Purchase p) {
		// Price, revenue and category are fixed values, and the order id becomes the transaction
		// id.
		Product product = new Product().setName(p.getPackageName())
				.setVariant(p.getSku()).setCategory("In-App Purchase")
				.setPrice(0.99d).setQuantity(1);

		ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
				.setTransactionId(p.getOrderId()).setTransactionAffiliation("App Store")
				.setTransactionRevenue(0.99d).setTransactionTax(0d)
				.setTransactionShipping(0d);

		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(
				product).setProductAction(productAction);

		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		Tracker t = application
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// this should appear as the screen name within the Google Analytics.
		t.setScreenName("transaction");
		t.send(builder.build());
	}

	// End of Google Analytics additions

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.catalog, menu);
		return true;
	}

	/**
	 * Bound from the layout; plays a click and closes without setting a result.
	 */
	public void onCancel(View v) {
        if (mp != null) mp.release();
        mp = MediaPlayer.create(context, R.raw.clicking);

        mp.start();
		finish();
	}

	/**
	 * Must forward to the helper so the purchase flow started with 10001 can reach its listener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends a "Sales Screen" view hit each time the screen resumes, not only when it is first
	 * created.
	 */
	@Override
	protected void onResume() {
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		Tracker t = application
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// this should appear as the screen name within the Google Analytics.
		t.setScreenName("Sales Screen");
		// this builds and sends the Analytics Screen View hit
		t.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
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
	protected void onDestroy() {
		// The helper is disposed and cleared, and the click sound player is stopped and released.
		super.onDestroy();

		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
	}

}

// Stand-in for Google Play billing's IabHelper: no store here; answers unpaid.
// Setup succeeds, the inventory owns nothing and a purchase flow ends "user cancelled"
// (response 1). Only a test may mark a SKU owned (setOwnedForTest); the inventory then lists
// it, the first purchase flow for it succeeds and later ones answer 7 "already owned".
// Results reach the listeners later, posted to the main thread, as with the real helper.
package com.lannoria.whocantdraw.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

    // SKUs a test marked owned, and those of them already bought through a purchase flow.
    // Static, so they outlive helpers and activities; tests reset them with clearOwned().
    private static final Set<String> owned = new HashSet<String>();
    private static final Set<String> bought = new HashSet<String>();
    private static int orderCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private boolean disposed;
    private boolean flowStarted;
    private int flowRequestCode;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        packageName = ctx.getPackageName();
    }

    /** Test only: the account owns sku (listed by the inventory; a first flow for it succeeds). */
    public static void setOwnedForTest(String sku) {
        owned.add(sku);
    }

    /** Test only: back to an account that owns nothing. */
    public static void clearOwned() {
        owned.clear();
        bought.clear();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult result = new IabResult(RESPONSE_OK, "Setup successful.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(new ArrayList<String>(owned));
        final IabResult result = new IabResult(RESPONSE_OK, "Inventory refresh successful.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        flowStarted = true;
        flowRequestCode = requestCode;
        final IabResult result;
        Purchase purchase = null;
        if (bought.contains(sku)) {
            result = new IabResult(RESPONSE_ITEM_ALREADY_OWNED, "Item already owned.");
        } else if (owned.contains(sku)) {
            bought.add(sku);
            orderCount++;
            purchase = new Purchase(packageName, sku, "STANDIN." + orderCount);
            result = new IabResult(RESPONSE_OK, "Success.");
        } else {
            result = new IabResult(RESPONSE_USER_CANCELED, "User cancelled.");
        }
        final Purchase info = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, info);
            }
        });
    }

    /** True when requestCode is that of a purchase flow this helper started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return !disposed && flowStarted && requestCode == flowRequestCode;
    }

    /** After dispose no pending result reaches its listener. */
    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(final Runnable delivery) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    delivery.run();
                }
            }
        });
    }
}

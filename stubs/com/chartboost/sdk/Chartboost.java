// Stand-in for the Chartboost ads SDK: no ad network here, so nothing is ever cached and every
// show reports "failed to load", later on the main thread, to the delegate set when it was asked.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {

    private static final CBError.CBImpressionError NO_AD = CBError.CBImpressionError.NO_AD_FOUND;

    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** No ad is ever on screen, so the back press is never taken. */
    public static boolean onBackPressed() {
        return false;
    }

    public static boolean hasRewardedVideo(String location) {
        return false;
    }

    /** Nothing to fetch the video from; it stays uncached. */
    public static void cacheRewardedVideo(String location) {
    }

    public static void showRewardedVideo(final String location) {
        final ChartboostDelegate listener = delegate;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didFailToLoadRewardedVideo(location, NO_AD);
                }
            }
        });
    }

    public static void showInterstitial(final String location) {
        final ChartboostDelegate listener = delegate;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didFailToLoadInterstitial(location, NO_AD);
                }
            }
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

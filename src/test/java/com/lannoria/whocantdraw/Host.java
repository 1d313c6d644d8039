package com.lannoria.whocantdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.iab.IabHelper;
import com.lannoria.whocantdraw.model.Player;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The host's side of the tests: what a phone would give, starting screens, and the clock. */
public final class Host {

    private Host() {
    }

    /** A phone with sound and nothing bought; call from @Before. */
    public static void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        IabHelper.clearOwned();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);
    }

    public static ArrayList<Player> players() throws Exception {
        return IO.loadQueue(new File(context().getDir("mydir", Context.MODE_PRIVATE), "save.bin"));
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen that from asked for, as the system would, checking its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
        }
        return (T) Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Moves the main clock on by ms, running what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves the clock and lets worker threads (Picasso, AsyncTask) run until done holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    // issue6
    private static com.lannoria.whocantdraw.stub.TwitterService twitter;

    /** Twitter's stand-in, started once; twitter4j's own configuration points at it before its first use. */
    public static com.lannoria.whocantdraw.stub.TwitterService twitter() throws java.io.IOException {
        if (twitter == null) {
            twitter = new com.lannoria.whocantdraw.stub.TwitterService();
            String url = twitter.url();
            System.setProperty("twitter4j.oauth.consumerKey", twitter.consumerKey);
            System.setProperty("twitter4j.oauth.consumerSecret", twitter.consumerSecret);
            System.setProperty("twitter4j.restBaseURL", url + "1.1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", url + "oauth/request_token");
            System.setProperty("twitter4j.oauth.accessTokenURL", url + "oauth/access_token");
            System.setProperty("twitter4j.oauth.authorizationURL", url + "oauth/authorize");
            System.setProperty("twitter4j.oauth.authenticationURL", url + "oauth/authenticate");
        }
        return twitter;
    }
}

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

    /**
     * A round as the Word screen leaves it: n > 0 first presses Play for n players (0 goes on with the saved game);
     * every player has a face, every drawer this round's drawing (one colour each, told apart by shown); the last
     * player guessed "Kitten" (right: the word is "cat:kitten") or "dog". Returns the ResultActivity WordActivity opens.
     */
    public static com.lannoria.whocantdraw.activity.ResultActivity result(int n, boolean right) throws Exception {
        if (n > 0) {
            Activity main = start(com.lannoria.whocantdraw.activity.MainActivity.class);
            ((android.widget.NumberPicker) main.findViewById(R.id.playerCountPicker)).setValue(n);
            main.findViewById(R.id.btnPlay).performClick();
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        File dir = context().getDir("mydir", Context.MODE_PRIVATE);
        ArrayList<Player> players = players();
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            if (p.faceImgURI.isEmpty()) {
                p.faceImgURI = image(1, p.playerSequenceNumber, dir);
            }
            if (i < players.size() - 1) {
                p.drawingImgURI.set(prefs().getInt("Current Round", 0), image(2, p.playerSequenceNumber, dir));
            }
        }
        IO.saveQueue(new File(dir, "save.bin"), players);
        prefs().edit().putString("The Word", "cat:kitten").putString("The Category", "Animal")
                .putInt("Current Player", players.size() - 1).commit();
        Intent word = new Intent(context(), com.lannoria.whocantdraw.activity.ResultActivity.class)
                .putExtra("ANSWER", right).putExtra("GuessWord", right ? "Kitten" : "dog");
        return Robolectric.buildActivity(com.lannoria.whocantdraw.activity.ResultActivity.class, word).setup().get();
    }

    /** Picks the pager's page and returns the PrintActivity it opens, once that has asked for the next screen. */
    public static com.lannoria.whocantdraw.activity.PrintActivity pick(Activity result, int page) throws Exception {
        ((android.support.v4.view.ViewPager) result.findViewById(R.id.view_pager)).setCurrentItem(page, false);
        result.findViewById(R.id.btnCantDraw).performClick();
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        com.lannoria.whocantdraw.activity.PrintActivity print = next(result, com.lannoria.whocantdraw.activity.PrintActivity.class);
        waitFor(() -> shadowOf(print).peekNextStartedActivity() != null);
        return print;
    }

    private static String image(int kind, int seq, File dir) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.rgb(kind, seq, 0));
        return IO.storeImage(b, dir).getPath();
    }

    /** Whose image a view shows ("face 2", "drawing 0"), or null; needs native graphics. */
    public static String shown(android.widget.ImageView view) {
        if (view.getDrawable() == null) {
            return null;
        }
        int c = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
        return (android.graphics.Color.red(c) == 1 ? "face " : "drawing ") + android.graphics.Color.green(c);
    }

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

    /** A phone with a front camera, or with none. */
    public static void frontCamera(boolean present) {
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        if (present) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
        }
    }

    /** Main's Play with this many players; returns the pack screen it opens. */
    public static Activity newGame(int players) throws ClassNotFoundException {
        Activity main = start(com.lannoria.whocantdraw.activity.MainActivity.class);
        ((android.widget.NumberPicker) main.findViewById(R.id.playerCountPicker)).setValue(players);
        main.findViewById(R.id.btnPlay).performClick();
        return follow(main);
    }

    /** Starts whatever screen from asked for. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** On the camera screen the preview surface comes up, Snap is tapped and a frame arrives, as on a phone. */
    public static void snap(Activity camera) {
        android.view.TextureView view = camera.findViewById(R.id.textureView1);
        android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(0);
        org.robolectric.util.ReflectionHelpers.setField(view, "mSurface", surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        idle(100);
        labelled(camera, "Snap").performClick();
        view.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
        idle(100);
    }

    /** The screen's control showing that text. */
    public static android.view.View labelled(Activity screen, String text) {
        ArrayList<android.view.View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Clicks the view with this id in the topmost showing dialog that has it; the tap takes a millisecond. */
    public static void dialogClick(int id) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                shown.get(i).findViewById(id).performClick();
                org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                idle(99);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** A finger on the screen: down at v's first point, through the others, up at the last. */
    public static void touch(android.view.View v, float... xy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? 0 : i == xy.length - 2 ? 1 : 2; // MotionEvent DOWN, UP, MOVE
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + xy[i], at[1] + xy[i + 1], 0));
        }
        idle(100);
    }

    /** The picture in that file. */
    public static android.graphics.Bitmap picture(String path) {
        return android.graphics.BitmapFactory.decodeFile(path);
    }
}

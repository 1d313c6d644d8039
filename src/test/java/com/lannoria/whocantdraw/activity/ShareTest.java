/*
 * Robolectric tests of PreviewActivity's share panel: saving the round's picture to the gallery,
 * signing in to Twitter and tweeting against the local TwitterService, and Facebook shares
 * counting toward the pack unlocks. setUp resets Host and TwitterClass before each test. preview()
 * then rebuilds the state a finished round leaves: a game started from Play, a stored picture and
 * word in the preferences, and the panel opened. The "Sharing" preference counts successful
 * shares, and the assertions follow it through each path.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.facebook.GraphRequest;
import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.helper.TwitterClass;
import com.lannoria.whocantdraw.stub.TwitterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * PhoneToast replaces Toast.makeText for every test here. Native graphics mode is set so the
 * stored bitmap and the PNG posted to Graph decode with real dimensions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareTest.PhoneToast.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /** A phone's text toast for an app that targets API 22 has the framework's view. */
    @Implements(Toast.class)
    public static class PhoneToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Going through ShadowToast keeps its record of the toast's text, which
            // getTextOfLatestToast and showedToast read. The framework's text view is then
            // attached on top.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    /**
     * The local Twitter service from Host; its tweets and mediaSizes lists grow with each post.
     */
    private TwitterService twitter;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        twitter = Host.twitter();
        // Reset before every test, since twitterSignsInThenTweetsWithTheStoredToken expects its
        // first tweet to need a browser sign-in.
        TwitterClass.reset();
    }

    /** The preview as a round leaves it: a game from Play, the round's picture at "SocialImg". */
    private static PreviewActivity preview() {
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.btnPlay).performClick();
        // Pops the activity Play started; the test opens PreviewActivity itself with Host.start
        // instead of following that intent.
        shadowOf(main).getNextStartedActivity();
        // A blank 40x30 picture is stored in the app's "mydir" directory. Its path goes under
        // "SocialImg", and "donut:doughnut" becomes the round's word.
        File picture = IO.storeImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), main.getDir("mydir", 0));
        Host.prefs().edit().putString("SocialImg", picture.getPath()).putString("The Word", "donut:doughnut").commit();
        PreviewActivity preview = Host.start(PreviewActivity.class);
        preview.findViewById(R.id.shareBigButton).performClick();
        return preview;
    }

    @Test
    public void saveCopiesThePictureToTheGallery() throws Exception {
        PreviewActivity preview = preview();
        // Storage must be mounted before the click, or the save takes the "No storage available!"
        // branch checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preview.findViewById(R.id.saveLocalShare).performClick();
        File picture = new File(Host.prefs().getString("SocialImg", ""));
        // The copy keeps the picture's file name under WhoCantDraw/ in external storage, and the
        // bytes must match exactly.
        File copy = new File(Environment.getExternalStorageDirectory(), "WhoCantDraw/" + picture.getName());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Successfully saved to gallery!", ShadowToast.getTextOfLatestToast());
        // The first broadcast the app sends carries the copy's file URI as its data.
        assertEquals(Uri.fromFile(copy), shadowOf(preview.getApplication()).getBroadcastIntents().get(0).getData());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        preview.findViewById(R.id.saveLocalShare).performClick();
        assertEquals("No storage available!", ShadowToast.getTextOfLatestToast());
    }

    /** Twitter, then Post with the text the dialog holds; returns the dialog. */
    private static AlertDialog tweet(PreviewActivity preview) {
        preview.findViewById(R.id.twitShare).performClick();
        AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
        post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return post;
    }

    private Intent browser(PreviewActivity preview) throws Exception {
        // The sign-in URL comes from background work, so this polls until an activity is started
        // rather than reading it at once.
        Host.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // It must open the service's oauth/authenticate page with a request token.
        assertTrue(intent.getDataString().startsWith(twitter.url() + "oauth/authenticate?oauth_token="));
        return intent;
    }

    @Test
    public void twitterSignsInThenTweetsWithTheStoredToken() throws Exception {
        PreviewActivity preview = preview();
        preview.findViewById(R.id.twitShare).performClick();
        AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = post.findViewById(R.id.editTextComment);
        // The post dialog is prefilled from the part of "The Word" before the colon ("donut") plus
        // the hashtag and app link.
        assertEquals("does this look like donut?! #WhoCantDraw http://share.example/app", text.getText().toString());
        text.setText("my cat");
        post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HttpURLConnection page = (HttpURLConnection) new URL(browser(preview).getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String callback = page.getHeaderField("Location");
        assertTrue(callback.startsWith("oauth://com.lannoria.Twitter?oauth_token="));

        // Index the first new tweet will take, so earlier tweets in the service do not matter.
        int tweets = twitter.tweets.size();
        // Relaunching PreviewActivity with the callback URI as an ACTION_VIEW intent plays the
        // browser returning to the app; setup() runs create, start and resume.
        ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup();
        PreviewActivity back = screen.get();
        post = ShadowAlertDialog.getLatestAlertDialog();
        // The token trade and the tweet finish in the background; "Sharing" reaching 1 marks the
        // first successful share.
        Host.waitFor(() -> Host.prefs().getInt("Sharing", 0) == 1);
        screen.pause().resume(); // the verifier is spent: no second trade, post dialog or sign-in
        assertSame(post, ShadowAlertDialog.getLatestAlertDialog());
        SharedPreferences tokens = PreferenceManager.getDefaultSharedPreferences(back);
        // The stored access token begins with the service's user id followed by a dash.
        assertTrue(tokens.getString("PREFERENCE_TWITTER_OAUTH_TOKEN", "").startsWith(TwitterService.USER_ID + "-"));
        assertTrue(ShadowToast.showedToast("Welcome " + TwitterService.NAME + ", posting to twitter"));
        assertEquals("my cat", twitter.tweets.get(tweets));
        // The uploaded media is as long as the stored picture file, so the file goes up unchanged.
        assertEquals(new File(Host.prefs().getString("SocialImg", "")).length(), (long) twitter.mediaSizes.get(tweets));
        assertFalse(post.isShowing());

        // With a stored token, a second tweet needs no browser: no activity is started, "Sharing"
        // reaches 2 and two tweets are recorded.
        tweet(back);
        Host.waitFor(() -> Host.prefs().getInt("Sharing", 0) == 2);
        assertNull(shadowOf(back).getNextStartedActivity());
        assertEquals(tweets + 2, twitter.tweets.size());

        // A token the service refuses sends the app back to sign-in. The browser opens again, the
        // stored token is cleared to "", and the share count stays at 2.
        tokens.edit().putString("PREFERENCE_TWITTER_OAUTH_TOKEN", TwitterService.USER_ID + "-refused").commit();
        tweet(back);
        browser(back);
        assertEquals("", tokens.getString("PREFERENCE_TWITTER_OAUTH_TOKEN", null));
        assertEquals(2, Host.prefs().getInt("Sharing", 0));
    }

    @Test
    public void facebookSharesCountTowardTheUnlocks() {
        PreviewActivity preview = preview();
        TextView sharing = preview.findViewById(R.id.textViewSharing);
        // Before any share the label counts toward the first pack: 0 of 3.
        assertEquals("You have 0 of 3 share to unlock Movie pack", sharing.getText().toString());
        // Cleared so that the first share's Graph parameters are the ones captured.
        GraphRequest.lastParameters = null;
        Bundle graph = null;
        // Eleven shares pass both thresholds, 3 and 10, and go one beyond them.
        for (int n = 1; n <= 11; n++) {
            preview.findViewById(R.id.fbShare).performClick();
            // Lets the callbacks the login, Graph request and share dialog post to the main looper
            // run.
            Host.idle(100);
            assertEquals(n, Host.prefs().getInt("Sharing", 0));
            if (n == 1) { // no Facebook app: a login, then the picture through the Graph API
                graph = GraphRequest.lastParameters;
                assertEquals("me/photos", GraphRequest.lastGraphPath);
                assertEquals("does this look like donut?! #WhoCantDraw http://share.example/app", graph.getString("caption"));
                byte[] png = graph.getByteArray("picture");
                BitmapFactory.Options posted = new BitmapFactory.Options();
                // The decode fills posted with the PNG's type and size, which must match the
                // stored picture.
                BitmapFactory.decodeByteArray(png, 0, png.length, posted);
                Bitmap round = Host.picture(Host.prefs().getString("SocialImg", ""));
                assertEquals("image/png " + round.getWidth() + "x" + round.getHeight(),
                        posted.outMimeType + " " + posted.outWidth + "x" + posted.outHeight);
                PackageInfo app = new PackageInfo();
                app.packageName = "com.facebook.katana";
                // Once a package named com.facebook.katana is installed, ShareDialog.canShow is
                // true for every later share.
                shadowOf(preview.getPackageManager()).installPackage(app);
            }
            assertSame(graph, GraphRequest.lastParameters); // from the second share on, the app's dialog
            // For example, n=2 expects the toast and label "You have 2 of 3 ...". At n=3 the toast
            // is the Movie unlock and the label moves on to "3 of 10 ... Cartoon pack". At n=10
            // the toast is the Cartoon unlock, and n=11 gets "Thanks for sharing!".
            String left = n < 3 ? "You have " + n + " of 3 share to unlock Movie pack"
                    : "You have " + n + " of 10 share to unlock Cartoon pack";
            assertEquals(n == 3 ? "Congratulation! Movie pack unlock!" : n == 10 ? "Congratulation! Cartoon pack unlock!"
                    : n > 10 ? "Thanks for sharing!" : left, ShadowToast.getTextOfLatestToast());
            // From n=10 on, a hidden label counts as "", so the label passes either hidden or
            // blank.
            assertEquals(n < 10 ? left : "", sharing.getVisibility() == View.GONE ? "" : sharing.getText().toString());
            // Each milestone flag switches on at its threshold and stays on.
            assertEquals(n >= 3, Host.prefs().getBoolean("1Milestone", false));
            assertEquals(n >= 10, Host.prefs().getBoolean("2Milestone", false));
        }

        // With no active network, both share buttons show the enable-Internet prompt instead of
        // sharing, and the count stays at 11.
        shadowOf((ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[] {R.id.twitShare, R.id.fbShare}) {
            preview.findViewById(id).performClick();
            Host.idle(100);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            assertEquals("Please enable Internet to Share. Cheers!", shadowOf(prompt).getMessage().toString());
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        assertEquals(11, Host.prefs().getInt("Sharing", 0));
    }
}

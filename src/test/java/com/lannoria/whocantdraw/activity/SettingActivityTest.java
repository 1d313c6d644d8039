/*
 * Tests SettingActivity's counters, colour toggle and in-app purchase locks. The helpers open the
 * screen from MainActivity, tap a control several times, and check an arrow's enabled state and
 * image or the locks' state. restore() presses restore and checks that the progress bar shows and
 * then hides after a short idle. Items marked owned with IabHelper.setOwnedForTest decide what
 * restore and buying unlock, and the test then checks both the screen and the flags stored in
 * shared preferences.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.iab.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    private static SettingActivity open() {
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.btnSettings).performClick();
        // Settings is always reached through MainActivity's button, the way a player gets there.
        return Host.next(main, SettingActivity.class);
    }

    private static String text(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static void tap(SettingActivity s, int id, int times) {
        for (int i = 0; i < times; i++) {
            s.findViewById(id).performClick();
        }
    }

    /** The arrow's enabled state and image. */
    private static void arrow(SettingActivity s, int id, boolean enabled, int image) {
        ImageButton b = s.findViewById(id);
        assertEquals(enabled, b.isEnabled());
        // Arrows change image as well as enabled state, so both are checked by drawable resource
        // id.
        assertEquals(image, shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    /** The lock's visibility and whether the rows it covers take taps. */
    private static void locked(SettingActivity s, boolean locked) {
        // The color and view-time locks show or hide together, and the color, chance and time rows
        // below take taps only when unlocked.
        int shown = locked ? View.VISIBLE : View.GONE;
        assertEquals(shown, s.findViewById(R.id.colorLock).getVisibility());
        assertEquals(shown, s.findViewById(R.id.viewTimeLock).getVisibility());
        assertEquals(!locked, s.findViewById(R.id.colorSettingTextView).isEnabled());
        assertEquals(!locked, s.findViewById(R.id.chanceplus).isEnabled());
        assertEquals(!locked, s.findViewById(R.id.drawtimeplus).isEnabled());
        assertEquals(!locked, s.findViewById(R.id.viewtimeminus).isEnabled());
    }

    private static Dialog buyDialog(SettingActivity s, int lock) {
        // Tapping a lock must show a purchase dialog.
        s.findViewById(lock).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void restore(SettingActivity s) {
        s.findViewById(R.id.restoreBtn).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.progressBarInApp).getVisibility());
        // Ten milliseconds is enough for the restore to finish and hide the bar.
        Host.idle(10);
        assertEquals(View.GONE, s.findViewById(R.id.progressBarInApp).getVisibility());
    }

    @Test
    public void countersStepToTheirBoundsAndBackSavesThem() {
        // Play first stores the default times, DrawTime 30 and ViewTime 5.
        Host.start(MainActivity.class).findViewById(R.id.btnPlay).performClick();
        IabHelper.setOwnedForTest("wcd_colours_and_chances");
        IabHelper.setOwnedForTest("wcd_drawing_and_viewing_time");
        SettingActivity s = open();
        // Restore unlocks both owned items and turns colour on, so one tap sets it off, and back
        // saves that.
        restore(s);
        tap(s, R.id.colorSettingTextView, 1);
        s.onBackPressed();
        MainActivity main = Host.next(s, MainActivity.class);
        main.findViewById(R.id.btnSettings).performClick();
        s = Host.next(main, SettingActivity.class);

        assertEquals("30", text(s, R.id.DrawTimeTextView));
        assertEquals("5", text(s, R.id.ViewTimeTextView));
        assertEquals("0", text(s, R.id.ChanceTextView));
        assertEquals("OFF", text(s, R.id.colorSettingTextView));
        arrow(s, R.id.chanceminus, false, R.drawable.leftarrow2xlite);
        // Five taps take chances from 0 to the top of their range, where plus is disabled.
        tap(s, R.id.chanceplus, 5);
        arrow(s, R.id.chanceminus, true, R.drawable.leftarrow2x);
        arrow(s, R.id.chanceplus, false, R.drawable.rightarrow2xlite);
        tap(s, R.id.drawtimeplus, 30);
        arrow(s, R.id.drawtimeplus, false, R.drawable.rightarrow2xlite);
        // 55 taps bring draw time to its lowest value, 5, which is saved below.
        tap(s, R.id.drawtimeminus, 55);
        arrow(s, R.id.drawtimeminus, false, R.drawable.leftarrow2xlite);
        tap(s, R.id.viewtimeplus, 15);
        arrow(s, R.id.viewtimeplus, false, R.drawable.rightarrow2xlite);
        // 17 taps bring view time to its lowest value, 3.
        tap(s, R.id.viewtimeminus, 17);
        arrow(s, R.id.viewtimeminus, false, R.drawable.leftarrow2xlite);
        tap(s, R.id.colorSettingTextView, 1);
        assertEquals("ON", text(s, R.id.colorSettingTextView));

        ViewGroup root = (ViewGroup) s.findViewById(R.id.restoreBtn).getParent();
        // The last child of the restore button's parent saves the values and goes back to
        // MainActivity.
        root.getChildAt(root.getChildCount() - 1).performClick();
        SharedPreferences p = Host.prefs();
        assertEquals(5, p.getInt("DrawTime", 0));
        assertEquals(3, p.getInt("ViewTime", 0));
        assertEquals(5, p.getInt("Chance", 0));
        assertTrue(p.getBoolean("Colour", false));
        Host.next(s, MainActivity.class);
    }

    @Test
    public void locksOfferPurchasesThatStayUnpaid() {
        SettingActivity s = open();
        locked(s, true);
        // With nothing owned, buying closes the dialog but unlocks nothing and sets no purchase
        // flag.
        buyDialog(s, R.id.colorLock).findViewById(R.id.btnBuy).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Host.idle(10);
        locked(s, true);
        assertFalse(Host.prefs().getBoolean("ColourPurchased", false));
        Dialog d = buyDialog(s, R.id.viewTimeLock);
        d.findViewById(R.id.btnOkay).performClick();
        assertFalse(d.isShowing());

        ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        buyDialog(s, R.id.viewTimeLock).findViewById(R.id.btnBuy).performClick();
        // With the network set to disconnected, buying shows an alert dialog instead.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void restoreUnlocksWhatIsOwned() {
        SettingActivity s = open();
        restore(s);
        locked(s, true);
        assertEquals(2, Host.prefs().getAll().size()); // only the times MainActivity stores

        for (String sku : new String[] {"wcd_colours_and_chances", "wcd_drawing_and_viewing_time", "wcd_expert",
                "wcd_character_pack", "wcd_pokemon"}) {
            IabHelper.setOwnedForTest(sku);
        }
        restore(s);
        locked(s, false);
        assertEquals("ON", text(s, R.id.colorSettingTextView));
        arrow(s, R.id.chanceminus, false, R.drawable.leftarrow2xlite);
        for (String flag : new String[] {"ColourPurchased", "Colour", "DrawViewTime", "ExpertPurchased", "2Milestone",
                "PokemonPurchased"}) {
            assertTrue(flag, Host.prefs().getBoolean(flag, false));
        }
    }

    @Test
    public void buyingColoursGivesThreeChancesAndBuyingAgainRestores() {
        IabHelper.setOwnedForTest("wcd_colours_and_chances");
        SettingActivity s = open();
        buyDialog(s, R.id.colorLock).findViewById(R.id.btnBuy).performClick();
        Host.idle(10);
        // Buying colours sets chances to 3, both on screen and in preferences.
        assertEquals("3", text(s, R.id.ChanceTextView));
        assertEquals(3, Host.prefs().getInt("Chance", 0));
        assertEquals(View.GONE, s.findViewById(R.id.colorLock).getVisibility());

        // bought already: the store answers 7 and the screen restores instead
        assertEquals(View.INVISIBLE, s.findViewById(R.id.progressBarInApp).getVisibility());
        s.makePurchase("wcd_colours_and_chances");
        Host.idle(10);
        // The progress bar goes from invisible to gone once the repeat purchase has turned into a
        // restore.
        assertEquals(View.GONE, s.findViewById(R.id.progressBarInApp).getVisibility());
    }
}

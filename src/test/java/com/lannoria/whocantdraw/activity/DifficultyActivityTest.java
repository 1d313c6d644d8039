/*
 * Robolectric tests of the pack picker that Play opens. Each free pack must store a word from its
 * own asset, with its category, and show the word's first spelling. The movie pack is locked
 * behind shares and the Star Wars and superhero packs behind an ad prompt. Change spends chances
 * bought through the catalog, Home asks before leaving, and later rounds ask to pass the device to
 * the next player.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.iab.IabHelper;
import com.lannoria.whocantdraw.model.Player;
import com.rockerhieu.emojicon.emoji.Nature;
import com.rockerhieu.emojicon.emoji.Objects;
import com.rockerhieu.emojicon.emoji.People;
import com.rockerhieu.emojicon.emoji.Places;
import com.rockerhieu.emojicon.emoji.Symbols;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class DifficultyActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    private static DifficultyActivity packs(int players) throws Exception {
        // The cast fails if Play opened anything but the pack picker.
        return (DifficultyActivity) Host.newGame(players);
    }

    /** Taps the view after the 1 s tap guard. */
    private static void tap(View v) {
        Host.idle(1100);
        v.performClick();
    }

    private static View popout(int id) {
        // The latest dialog is the popout opened by the last tap.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The popout shows a word of that asset and stores it with its category; returns it. */
    private static String wordOf(String asset) throws Exception {
        // Words are stored as "a:b:c", and the popout shows the part before the first colon;
        // "cat:kitten" shows "cat".
        String word = Host.prefs().getString("The Word", null);
        assertEquals(word.split(":")[0], ((TextView) popout(R.id.theWord)).getText().toString());
        // The "\\A" delimiter reads the whole asset as one token.
        String xml = new Scanner(Host.context().getAssets().open(asset)).useDelimiter("\\A").next();
        // Word and category must sit next to each other, as in one asset entry; the word is the
        // failure message.
        assertTrue(word, xml.contains("<word>" + word + "</word><category>"
                + Host.prefs().getString("The Category", null) + "</category>"));
        return word;
    }

    @Test
    public void eachPackStartsARound() throws Exception {
        DifficultyActivity packs = packs(2);
        // Each pair is a button tag and a category; the asset is the category plus ".xml", e.g.
        // Food.xml.
        String[][] free = {{"onthemenu", "Food"}, {"pokemon", "Pokemon"}, {"animalkingdom", "Animal"},
                {"phrases", "Phrases"}, {"xmas", "Xmas"}, {"occupation", "Occupation"}};
        for (String[] pack : free) {
            tap(packs.findViewById(android.R.id.content).findViewWithTag(pack[0]));
            wordOf(pack[1] + ".xml");
        }
        // OK on the last popout moves on to the camera screen.
        tap(popout(R.id.btnOK));
        Host.next(packs, CameraActivity.class);

        packs = packs(2);
        tap(packs.findViewById(R.id.emojiBtn));
        String emoji = ((TextView) popout(R.id.theWord)).getText().toString();
        // Emoji words are stored as shown, unsplit, and must come from the emoji library's data.
        assertEquals(emoji, Host.prefs().getString("The Word", null));
        assertEquals("Emoji", Host.prefs().getString("The Category", null));
        assertTrue(emoji, Stream.of(Nature.DATA, Objects.DATA, People.DATA, Places.DATA, Symbols.DATA)
                .flatMap(Arrays::stream).anyMatch(e -> e.getEmoji().equals(emoji)));

        // Movie: locked until the third share, with no buy button
        Host.prefs().edit().putInt("Sharing", 2).commit();
        tap(packs.findViewById(R.id.moviebtn));
        // With 2 shares recorded, the lock shows progress 2/3.
        assertEquals("Share image 2/3", ((TextView) popout(R.id.textViewTitle)).getText().toString());
        assertEquals(View.GONE, popout(R.id.btnBuy).getVisibility());
        Host.prefs().edit().putInt("Sharing", 3).commit();
        // A third share unlocks the pack.
        tap(packs.findViewById(R.id.moviebtn));
        wordOf("Movies.xml");

        // Star Wars and superhero: the ad prompt; the ad fails to load and the pack starts
        tap(packs.findViewById(R.id.starwarsBtn));
        assertEquals("Watch", ((TextView) popout(R.id.btnBuy)).getText().toString());
        popout(R.id.btnBuy).performClick();
        // Lets the failed ad load report back before the word is checked.
        Host.idle(100);
        wordOf("Starwars.xml");
        tap(packs.findViewById(R.id.superheroBtn));
        popout(R.id.btnBuy).performClick();
        Host.idle(100);
        wordOf("Superhero.xml");
    }

    @Test
    public void changeSpendsChancesThenTheCatalogSellsMore() throws Exception {
        DifficultyActivity packs = packs(2);
        tap(packs.findViewById(R.id.animalBtn));
        // With no chances left, Change opens the catalog.
        tap(popout(R.id.btnChange));
        CatalogActivity catalog = Host.next(packs, CatalogActivity.class);

        ConnectivityManager cm = (ConnectivityManager) catalog.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, purchasing shows Connection Error.
        shadowOf(cm).setActiveNetworkInfo(null);
        catalog.findViewById(R.id.imgPurchase).performClick();
        assertEquals("Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(cm).setActiveNetworkInfo(network);
        catalog.findViewById(R.id.imgPurchase).performClick();
        // With the network back but nothing owned, no chances are granted and the catalog stays
        // open.
        Host.idle(100);
        assertEquals(0, Host.prefs().getInt("Chance", 0));
        assertFalse(catalog.isFinishing());

        // Marks the product as owned, so the next purchase grants its contents.
        IabHelper.setOwnedForTest("wcd_colours_and_chances");
        catalog.findViewById(R.id.imgPurchase).performClick();
        Host.idle(100);
        // The purchase grants 3 chances and turns colours on.
        assertEquals(3, Host.prefs().getInt("Chance", 0));
        assertTrue(Host.prefs().getBoolean("ColourPurchased", false) && Host.prefs().getBoolean("Colour", false));
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        // Feeding the result back makes the pack picker start itself again.
        shadowOf(packs).receiveResult(catalog.getIntent(), Activity.RESULT_OK, shadowOf(catalog).getResultIntent());
        packs = Host.next(packs, DifficultyActivity.class);

        // Three chances: three other words, then the button is gone
        tap(packs.findViewById(R.id.animalBtn));
        for (int i = 0; i < 3; i++) {
            String word = wordOf("Animal.xml");
            assertEquals(View.VISIBLE, popout(R.id.btnChange).getVisibility());
            // Each Change spends a chance and must show another word.
            tap(popout(R.id.btnChange));
            assertNotEquals(word, wordOf("Animal.xml"));
        }
        // After three changes the button is hidden.
        assertEquals(View.GONE, popout(R.id.btnChange).getVisibility());
    }

    @Test
    public void homeAsksFirst() throws Exception {
        DifficultyActivity packs = packs(2);
        packs.findViewById(R.id.homeBtn).performClick();
        AlertDialog caution = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Caution", shadowOf(caution).getTitle());
        // Cancel closes the dialog without leaving the screen.
        caution.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertNull(shadowOf(packs).getNextStartedActivity());
        packs.findViewById(R.id.homeBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // Confirming returns to the start screen.
        Host.next(packs, MainActivity.class);
    }

    @Test
    public void laterRoundsPassTheDevice() throws Exception {
        packs(3);
        // What the first round leaves: faces taken, the queue turned one seat
        ArrayList<Player> queue = Host.players();
        for (Player p : queue) {
            // Face paths are filled in as a finished first round leaves them; the files are never
            // created.
            p.faceImgURI = new File(Host.prefs().getString("path", null), "face" + p.playerSequenceNumber + ".jpg").getPath();
        }
        // Seat 0 moves to the end, so the queue now starts with seat 1.
        queue.add(queue.remove(0));
        IO.saveQueue(new File(Host.prefs().getString("path", null), "save.bin"), queue);
        Host.prefs().edit().putInt("Current Round", 1).commit();
        Host.start(DifficultyActivity.class);
        // Seat 1 is shown as player 2, the seat plus one.
        assertEquals("PASS DEVICE\nTO PLAYER 2", ((TextView) popout(R.id.TextViewPassDevice)).getText().toString());
    }
}

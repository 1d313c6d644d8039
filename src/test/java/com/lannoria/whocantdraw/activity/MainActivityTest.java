/*
 * Tests MainActivity's player picker and Play button, and the game state that Play writes for the
 * following screens. Play creates the players and sets the round, turn and word preferences. A
 * stored DrawTime survives a new Play, and the settings button opens SettingActivity.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.model.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void playMakesThePlayersAndOpensThePacks() throws Exception {
        MainActivity main = Host.start(MainActivity.class);
        NumberPicker count = main.findViewById(R.id.playerCountPicker);
        count.setValue(1);
        // The picker will not go below 2, so setting 1 gives 2.
        assertEquals(2, count.getValue());
        count.setValue(3);
        main.findViewById(R.id.btnPlay).performClick();
        DifficultyActivity packs = Host.next(main, DifficultyActivity.class);
        ImageView emoji = packs.findViewById(R.id.emojiBtn);
        Host.waitFor(() -> emoji.getDrawable() != null);
        assertEquals(View.VISIBLE, packs.findViewById(R.id.scrollText).getVisibility());

        ArrayList<Player> players = Host.players();
        assertEquals(3, players.size());
        for (int i = 0; i < 3; i++) {
            // Players are numbered from 0 in list order and start with no face photo.
            assertEquals(i, players.get(i).playerSequenceNumber);
            assertEquals("", players.get(i).faceImgURI);
            // Each player gets three drawing slots, all empty at first.
            assertEquals(3, players.get(i).drawingImgURI.size());
            assertEquals("", players.get(i).drawingImgURI.get(0));
        }
        SharedPreferences prefs = Host.prefs();
        // Pictures are kept under the app's private mydir directory.
        assertEquals(main.getDir("mydir", 0).getPath(), prefs.getString("path", null));
        // The defaults of 9 make the assertions fail when a key is missing, instead of matching a
        // default 0.
        assertEquals(0, prefs.getInt("Current Round", 9));
        assertEquals(0, prefs.getInt("Current Player", 9));
        // RoundLoser starts at -1, so no player has been picked yet.
        assertEquals(-1, prefs.getInt("RoundLoser", 9));
        assertFalse(prefs.getBoolean("Answer", true));
        assertEquals("", prefs.getString("The Word", null));
        assertEquals(30, prefs.getInt("DrawTime", 0));
        assertEquals(5, prefs.getInt("ViewTime", 0));
    }

    @Test
    public void storedTimesStayAndSettingsOpens() {
        Host.prefs().edit().putInt("DrawTime", 12).commit();
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.btnPlay).performClick();
        // Play keeps a DrawTime that was stored earlier instead of putting back 30.
        assertEquals(12, Host.prefs().getInt("DrawTime", 0));
        // Play finishes MainActivity as it opens the next screen.
        assertTrue(main.isFinishing());

        main = Host.start(MainActivity.class);
        main.findViewById(R.id.btnSettings).performClick();
        Host.next(main, SettingActivity.class);
    }
}

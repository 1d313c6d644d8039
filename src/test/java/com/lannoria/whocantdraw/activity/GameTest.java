/*
 * play() starts a game with Host.newGame and calls step() on each screen until MainActivity comes
 * up. The guess for each round is taken from the guesses string at the index stored as Current
 * Round. step() works out which screen it is on with instanceof, adds that screen's letter to
 * trail, and closes the dialogs that screen shows in that round. It then waits for the screen to
 * start its next activity and returns the activity Host.follow gives back. trail is shared by the
 * tests and records the whole path, so each test checks its game with one string comparison.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.model.Player;
import com.rockerhieu.emojicon.emoji.Emojicon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Whole games from Main's Play through every screen of every round to the forfeit dialog and back to Main.
 * The trail has a letter a screen: Difficulty, Camera, drawing, Word's sneak peek, Guess, Result, Print,
 * Loser, preView, Main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * Holds one letter per screen, a space after each preview and a final M. New for each test,
     * since JUnit builds a fresh instance per test method.
     */
    private final StringBuilder trail = new StringBuilder();

    @Before
    public void setUp() {
        Host.setUp();
        // Every game here runs with Host's front-camera option switched on.
        Host.frontCamera(true);
    }

    @Test
    public void twoPlayersTieAndPlayAnExtraRound() throws Exception {
        // R, E and W mean right, emoji and wrong. Round 0 is guessed right and the tie adds rounds
        // 1 and 2, which use E and W. Only the first round visits the camera, once before each
        // player's first screen.
        play(2, "REW");
        assertEquals("DCdCGRPLV DdGRPLV DdGRPLV M", trail.toString());
    }

    @Test
    public void fourPlayers() throws Exception {
        play(4, "RWRW");
        // With four players, players 0 to 2 draw in turn, players 1 to 3 each get a camera screen,
        // players 1 and 2 also get a sneak peek, and player 3 makes the guess (G). Later rounds
        // drop the camera, giving DdWdWdG.
        assertEquals("DCdCWdCWdCGRPLV DdWdWdGRPLV DdWdWdGRPLV DdWdWdGRPLV M", trail.toString());
    }

    /** guesses: one a round, Right, Wrong, or the right Emoji from the keyboard (emoji pack). */
    private void play(int players, String guesses) throws Exception {
        Activity a = Host.newGame(players);
        while (!(a instanceof MainActivity)) {
            // The guess is picked before the step, using the round that screen belongs to.
            a = step(a, guesses.charAt(Host.prefs().getInt("Current Round", 0)));
        }
        trail.append('M');
        for (Player p : Host.players()) {
            // After the forfeit every player's count is back to 0.
            assertEquals(0, p.shittedTimes);
        }
        // The default of 9 makes a missing Current Round key fail instead of passing as 0.
        assertEquals(0, Host.prefs().getInt("Current Round", 9));
    }

    private Activity step(Activity a, char guess) throws Exception {
        // Rounds after the first show extra rule dialogs on several screens.
        boolean later = Host.prefs().getInt("Current Round", 0) > 0;
        if (a instanceof DifficultyActivity) {
            trail.append('D');
            if (later && Host.players().size() > 2) {
                Host.dialogClick(R.id.rulesbtn);
            }
            // The pack list has to be showing, and one more second idled, before a pack button is
            // tapped.
            Host.waitFor(() -> a.findViewById(R.id.scrollText).getVisibility() == View.VISIBLE);
            Host.idle(1000);
            a.findViewById(guess == 'E' ? R.id.emojiBtn : R.id.animalBtn).performClick();
            Host.dialogClick(R.id.btnOK);
        } else if (a instanceof CameraActivity) {
            trail.append('C');
            // The agreement dialog comes up only until the agreed flag has been stored.
            if (!Host.prefs().getBoolean("agreed", false)) {
                Host.dialogClick(R.id.btnBuy);
            }
            if (Host.prefs().getInt("Current Player", 0) > 0) {
                Host.dialogClick(R.id.rulesbtn);
            }
            Host.snap(a);
        } else if (a instanceof DrawingActivity) {
            trail.append('d');
            if (Host.prefs().getInt("Current Player", 0) == 0) {
                Host.dialogClick(R.id.rulesbtn);
            }
            Host.touch(a.findViewById(R.id.drawingView1), 20, 20, 80, 60, 120, 40);
            Host.touch(a.findViewById(R.id.btnDoneDrawing), 5, 5, 5, 5);
        } else if (a instanceof WordActivity) {
            // Later rounds put one more dialog before the rules dialog that every round shows.
            if (later) {
                Host.dialogClick(R.id.rulesbtn);
            }
            Host.dialogClick(R.id.rulesbtn);
            // A view extra of "1" marks a sneak peek, which only dismisses its dialog. Any other
            // value is a guesser, who types and presses GO.
            if (a.getIntent().getStringExtra("view").equals("1")) {
                trail.append('W');
            } else {
                trail.append('G');
                EditText answer = a.findViewById(R.id.editTextAnswer);
                Host.touch(answer, 5, 5, 5, 5);
                String word = Host.prefs().getString("The Word", "");
                if (guess == 'E') {
                    assertEquals(View.VISIBLE, a.findViewById(R.id.emojiKeyboard).getVisibility());
                    pick(a, word);
                    assertEquals(word, answer.getText().toString());
                } else {
                    String[] spellings = word.split(":");
                    // The right answer is the last colon-separated spelling in upper case; "nope"
                    // is a wrong answer.
                    answer.setText(guess == 'R' ? spellings[spellings.length - 1].toUpperCase() : "nope");
                }
                a.findViewById(R.id.imageViewGO).performClick();
            }
        } else if (a instanceof ResultActivity) {
            trail.append('R');
            Host.dialogClick(R.id.rulesbtn);
            a.findViewById(R.id.btnCantDraw).performClick();
        } else if (a instanceof PrintActivity) {
            trail.append('P');
        } else if (a instanceof LoserActivity) {
            trail.append('L');
            Host.labelled(a, "Next").performClick();
        } else if (a instanceof PreviewActivity) {
            trail.append("V ");
            assertNotNull(Host.picture(Host.prefs().getString("SocialImg", "")));
            a.findViewById(R.id.forwardBtn).performClick();
            // If forward launches nothing, a dialog is waiting, and its button finishes the game.
            if (shadowOf(a).peekNextStartedActivity() == null) {
                Host.dialogClick(R.id.rulesbtn);
            }
        }
        // Every screen has to start another one; a screen that does not keeps the wait from
        // finishing.
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return Host.follow(a);
    }

    /** Finds the emoji on the keyboard's tabs and taps it. */
    private static void pick(Activity a, String emoji) {
        // Tabs are tried in order, and each tab's pager pages and grid cells are searched. The
        // method returns at the first match. If the emoji is never found it returns quietly and
        // the caller's assertion on the answer text fails.
        ViewGroup tabs = a.findViewById(R.id.emojis_tab);
        for (int t = 0; t < tabs.getChildCount(); t++) {
            tabs.getChildAt(t).performClick();
            // The short idle lets the pager show the tab that was just selected before its pages
            // are searched.
            Host.idle(100);
            ViewGroup pager = a.findViewById(R.id.emojis_pager);
            for (int p = 0; p < pager.getChildCount(); p++) {
                GridView grid = pager.getChildAt(p).findViewById(R.id.Emoji_GridView);
                for (int i = 0; i < grid.getCount(); i++) {
                    if (((Emojicon) grid.getItemAtPosition(i)).getEmoji().equals(emoji)) {
                        // The click goes through the grid with a freshly built cell view, so the
                        // item-click listener fires for position i.
                        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                        return;
                    }
                }
            }
        }
    }
}

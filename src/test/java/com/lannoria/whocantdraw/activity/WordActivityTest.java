/*
 * Robolectric tests of WordActivity, the screen where the next player guesses. afterFirstDrawing
 * reaches it the way a game does: player 0 draws "Ice cream:Gelato" and the camera snap hands over
 * to player 1's word screen. One test times the sneak peek of the previous drawing across a pause;
 * the other checks how a typed answer is judged and passed to ResultActivity.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void sneakPeekShowsThePreviousDrawingForTheViewTime() throws Exception {
        // With three players, the intent carries "view" as "1", and the peek count starts at 5
        // once the rules dialog is dismissed.
        WordActivity word = afterFirstDrawing(3);
        assertEquals("1", word.getIntent().getStringExtra("view"));
        Host.dialogClick(R.id.rulesbtn);
        assertNotNull(((ImageView) word.findViewById(R.id.playerArt)).getDrawable());
        TextView count = word.findViewById(R.id.playCount);
        assertEquals("5", count.getText().toString());
        Host.idle(2000);
        word.findViewById(R.id.menubutton).performClick();
        // After 2000 ms of running the count reads 3, and it stays there through 5000 ms paused
        // behind the menu.
        Host.idle(5000);
        assertEquals("3", count.getText().toString());
        Host.dialogClick(R.id.resumebuttonpause);
        // After resume, nothing has started at 5800 ms of running time; DrawingActivity starts
        // once 6000 ms is reached.
        Host.idle(3800);
        assertNull(shadowOf(word).peekNextStartedActivity());
        Host.idle(200);
        Host.next(word, DrawingActivity.class);
    }

    @Test
    public void goWithAnAnswerOpensTheResult() throws Exception {
        Intent guess = afterFirstDrawing(2).getIntent();
        // "gElAtO " is judged correct despite its case and trailing space, and "pizza" is judged
        // wrong.
        String[][] answers = {{"gElAtO ", "true"}, {"pizza", "false"}};
        for (String[] answer : answers) {
            // Each answer gets a fresh activity built from the same intent.
            WordActivity word = Robolectric.buildActivity(WordActivity.class, guess).setup().get();
            Host.dialogClick(R.id.rulesbtn);
            assertEquals(View.VISIBLE, word.findViewById(R.id.TextViewGuess).getVisibility());
            // The hint ends with the category stored as "The Category".
            assertEquals("Hint: 2 WORD , Food", ((TextView) word.findViewById(R.id.TextViewHint)).getText().toString());
            assertNotNull(((ImageView) word.findViewById(R.id.playerArt)).getDrawable());
            EditText edit = word.findViewById(R.id.editTextAnswer);
            Host.touch(edit, 5, 5, 5, 5);
            edit.setText("  ");
            // A blank answer starts nothing.
            word.findViewById(R.id.imageViewGO).performClick();
            assertNull(shadowOf(word).peekNextStartedActivity());
            edit.setText(answer[0]);
            word.findViewById(R.id.imageViewGO).performClick();
            Intent result = shadowOf(word).getNextStartedActivity();
            assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
            // The default is the opposite of the expected value, so a missing extra fails the
            // check.
            assertEquals(Boolean.valueOf(answer[1]), result.getBooleanExtra("ANSWER", !Boolean.valueOf(answer[1])));
            // The guess reaches ResultActivity trimmed.
            assertEquals(answer[0].trim(), result.getStringExtra("GuessWord"));
        }
    }

    /** Player 1's word screen as the game opens it once player 0 has drawn "Ice cream:Gelato". */
    private static WordActivity afterFirstDrawing(int players) throws Exception {
        Host.newGame(players);
        Host.prefs().edit().putString("The Word", "Ice cream:Gelato").putString("The Category", "Food")
                .putBoolean("agreed", true).commit();
        DrawingActivity drawing = Host.start(DrawingActivity.class);
        Host.dialogClick(R.id.rulesbtn);
        drawing.findViewById(R.id.btnDoneDrawing).performClick();
        CameraActivity camera = Host.next(drawing, CameraActivity.class);
        Host.dialogClick(R.id.rulesbtn);
        Host.snap(camera);
        return Host.next(camera, WordActivity.class);
    }
}

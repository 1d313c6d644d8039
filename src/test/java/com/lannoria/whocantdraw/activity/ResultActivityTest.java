/*
 * Tests the result screen for a three-player game, once with a wrong guess and once with a right
 * one. It checks that the pager holds players 0 and 1's drawings and that choosing the second page
 * shows player 1's face. Pressing btnCantDraw must then score player 1, store the round's outcome
 * and start PrintActivity carrying the guess.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void pickScoresThatPlayerAndOpensThePrint() throws Exception {
        for (boolean right : new boolean[] {false, true}) {
            ResultActivity result = Host.result(3, right);
            ViewPager pager = result.findViewById(R.id.view_pager);
            HashSet<String> pages = new HashSet<>();
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Child 1 of each pager page holds the drawing; a set is used because the page
                // order is not checked.
                pages.add(Host.shown((ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(1)));
            }
            assertEquals(new HashSet<>(Arrays.asList("drawing 0", "drawing 1")), pages);
            // Jumping to page 1 without smooth scrolling updates the face at once.
            pager.setCurrentItem(1, false);
            assertEquals("face 1", Host.shown(result.findViewById(R.id.playerFace)));

            result.findViewById(R.id.btnCantDraw).performClick();
            Host.waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
            Intent print = shadowOf(result).getNextStartedActivity();
            assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
            // The guess word carried on is "Kitten" for the right guess and "dog" for the wrong
            // one.
            assertEquals(right ? "Kitten" : "dog", print.getStringExtra("GuessWord"));
            // The picked player gets -1 after a right guess and +1 after a wrong one, and the
            // other players stay at 0.
            assertEquals(right ? -1 : 1, Host.players().get(1).shittedTimes);
            assertEquals(0, Host.players().get(0).shittedTimes);
            assertEquals(1, Host.prefs().getInt("RoundLoser", 9));
            // The default is the opposite of the expected value, so the key must have been stored.
            assertEquals(right, Host.prefs().getBoolean("Answer", !right));
        }
    }
}

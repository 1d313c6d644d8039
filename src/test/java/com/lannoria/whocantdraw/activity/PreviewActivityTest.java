/*
 * Tests the preview that ends a round. preview() takes a wrong guess through picking the first
 * drawing, PrintActivity and LoserActivity. order() writes out each player's sequence number and
 * count in list order, so each test can check both the reordering and the scores in one string.
 * The tests check the next-round reset, the extra round after a two-player tie with its forfeit,
 * and the full-size picture's double-tap zoom and back handling.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.model.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    /** A wrong guess with the first drawing picked, through Print and Loser to the preview. */
    private static PreviewActivity preview(int n) throws Exception {
        // The first drawing is picked after a wrong guess, which counts against player 0.
        LoserActivity loser = Host.next(Host.pick(Host.result(n, false), 0), LoserActivity.class);
        ViewGroup screen = (ViewGroup) loser.findViewById(R.id.titleBar).getParent();
        // The Loser screen's last child, found by position, moves on to the preview.
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        return Host.next(loser, PreviewActivity.class);
    }

    private static String order() throws Exception {
        String s = "";
        for (Player p : Host.players()) {
            // For example "1:0 2:0 0:1 " means player 1 is first with count 0, and player 0 is
            // last with count 1.
            s += p.playerSequenceNumber + ":" + p.shittedTimes + " ";
        }
        return s;
    }

    @Test
    public void forwardStartsTheNextRound() throws Exception {
        PreviewActivity preview = preview(3);
        File picture = new File(Host.prefs().getString("SocialImg", ""));
        preview.findViewById(R.id.forwardBtn).performClick();
        Host.next(preview, DifficultyActivity.class);
        // Player 0 scored 1 and moved from the front of the list to the end.
        assertEquals("1:0 2:0 0:1 ", order());
        assertEquals(1, Host.prefs().getInt("Current Round", 9));
        assertEquals(0, Host.prefs().getInt("Current Player", 9));
        assertEquals(-1, Host.prefs().getInt("RoundLoser", 9));
        // Moving on to the next round deletes the saved round picture.
        assertFalse(picture.exists());
    }

    @Test
    public void twoPlayerTieAddsARoundThenTheLoserForfeits() throws Exception {
        preview(2).findViewById(R.id.forwardBtn).performClick();
        PreviewActivity preview = preview(0);
        preview.findViewById(R.id.forwardBtn).performClick();
        // Both players stand at 1, a tie, so a third round is added: three drawing slots and
        // Current Round 2.
        assertEquals("0:1 1:1 ", order());
        assertEquals(3, Host.players().get(0).drawingImgURI.size());
        assertEquals(2, Host.prefs().getInt("Current Round", 9));
        Host.next(preview, DifficultyActivity.class);

        preview = preview(0);
        preview.findViewById(R.id.forwardBtn).performClick();
        Dialog forfeit = ShadowDialog.getLatestDialog();
        // The forfeit dialog shows the face of player 0, the player who lost the deciding round.
        assertEquals("face 0", Host.shown(forfeit.findViewById(R.id.playerFaceFinal)));
        forfeit.findViewById(R.id.rulesbtn).performClick();
        Host.next(preview, MainActivity.class);
        // After the forfeit the counts are cleared and the round goes back to 0.
        assertEquals("1:0 0:0 ", order());
        assertEquals(0, Host.prefs().getInt("Current Round", 9));
    }

    @Test
    public void fullSizeViewZoomsOnDoubleTapAndBackClosesIt() throws Exception {
        PreviewActivity preview = preview(2);
        // Tapping the picture adds a full-size ImageView as the last child of PreviewTop.
        preview.findViewById(R.id.imagePicture).performClick();
        Host.idle(100);
        ViewGroup top = preview.findViewById(R.id.PreviewTop);
        ImageView big = (ImageView) top.getChildAt(top.getChildCount() - 1);
        float fit = scale(big);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Two down-and-up pairs at (100, 100) in quick succession count as a double tap.
            big.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, 100, 0));
        }
        Host.idle(100);
        // A double tap zooms to twice the scale the image was fitted at.
        assertEquals(2 * fit, scale(big), 0.001);
        preview.onBackPressed();
        assertEquals(View.GONE, big.getVisibility());
        // Back hides the full-size view and keeps the activity open.
        assertFalse(preview.isFinishing());
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Reads the horizontal scale from the view's image matrix.
        return values[Matrix.MSCALE_X];
    }
}

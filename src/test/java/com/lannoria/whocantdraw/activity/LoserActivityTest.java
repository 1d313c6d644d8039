/*
 * Checks the screen that shows the player picked in a three-player result, once for a right guess
 * and once for a wrong one. Each pass builds a result through Host, picks player 1 and opens
 * LoserActivity. It then checks the face, the title and the win or lose image, and taps through to
 * the preview.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoserActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void showsThePickedDrawerThenThePreview() throws Exception {
        for (boolean right : new boolean[] {true, false}) {
            // Drawing 1 is picked, so the player shown should be player 1.
            LoserActivity loser = Host.next(Host.pick(Host.result(3, right), 1), LoserActivity.class);
            assertEquals("face 1", Host.shown(loser.findViewById(R.id.PlayerFace)));
            TextView title = loser.findViewById(R.id.titleBar);
            // A right guess names the picked player the best drawer, a wrong one the worst.
            assertEquals(right ? "BEST DRAWER" : "WORST DRAWER", title.getText().toString());
            ImageView status = loser.findViewById(R.id.statusFace);
            assertEquals(right ? R.drawable.win : R.drawable.lose, shadowOf(status.getDrawable()).getCreatedFromResId());

            ViewGroup screen = (ViewGroup) title.getParent();
            // The last child of the title's parent is the control that moves on; it is found by
            // position, with no id.
            screen.getChildAt(screen.getChildCount() - 1).performClick();
            Host.next(loser, PreviewActivity.class);
        }
    }
}

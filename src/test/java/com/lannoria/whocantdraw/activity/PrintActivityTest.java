/*
 * Tests the round picture that PrintActivity builds and saves, for every player count from 2 to 8.
 * A guess made by the last player is picked for each count, and the test checks that each slot
 * shows the expected player's drawing and face. It also checks that the saved picture shows the
 * colours expected at those places. pixel() maps a point in a slot view onto the saved bitmap
 * using both views' window positions. id() finds the numbered slot views by their resource names.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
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
public class PrintActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void roundPictureForTwoToEightPlayers() throws Exception {
        // the drawer in slots imageView01..07 for 2..8 players
        String[] slots = {"0      ", "01     ", "012    ", "01  32 ", "01 432 ", "012 543", "0126543"};
        for (int n = 2; n <= 8; n++) {
            // The guesses alternate, right for even player counts and wrong for odd ones.
            boolean right = n % 2 == 0;
            PrintActivity print = Host.pick(Host.result(n, right), 0);
            Bitmap png = Host.picture(Host.prefs().getString("SocialImg", ""));
            // The picture is taken from the top view for fewer than five players and from layoutC
            // otherwise.
            View shot = print.findViewById(n < 5 ? R.id.top : R.id.layoutC);
            for (int s = 0; s < 7; s++) {
                char c = slots[n - 2].charAt(s);
                ImageView drawing = print.findViewById(id(print, "imageView0" + (s + 1)));
                ImageView face = print.findViewById(id(print, "Playerface0" + (s + 1)));
                assertEquals(n + ":" + s, c == ' ' ? null : "drawing " + c, Host.shown(drawing));
                assertEquals(n + ":" + s, c == ' ' ? null : "face " + c, Host.shown(face));
                // in the saved picture the drawing's full-size corners and the face's centre show their colours
                int w = drawing.getLayoutParams().width - 1, f = face.getLayoutParams().width / 2;
                if (c != ' ') {
                    for (int k = 0; k < 4; k++) {
                        // k takes the corners (0, 0), (w, 0), (0, w) and (w, w). Player c's
                        // drawing is expected in colour rgb(2, c, 0).
                        assertEquals(n + ":" + s, Color.rgb(2, c - '0', 0), pixel(png, shot, drawing, k % 2 * w, k / 2 * w));
                    }
                    // A face is expected in rgb(1, c, 0), so a drawing and a face are never
                    // confused.
                    assertEquals(n + ":" + s, Color.rgb(1, c - '0', 0), pixel(png, shot, face, f, f));
                }
            }
            // The last player, n - 1, is the one who guessed.
            assertEquals("face " + (n - 1), Host.shown(print.findViewById(R.id.PlayerGuessface)));
            assertEquals("face 0", Host.shown(print.findViewById(R.id.exportPlayerFace)));
            ImageView status = print.findViewById(R.id.exportStatusFace);
            assertEquals(right ? R.drawable.win : R.drawable.lose, shadowOf(status.getDrawable()).getCreatedFromResId());
            assertEquals("cat", ((TextView) print.findViewById(R.id.TheActualWordTextView)).getText().toString());
            Host.next(print, LoserActivity.class);
        }
    }

    /** The saved picture's colour at (x, y) of view, or 0 where that is outside it. */
    private static int pixel(Bitmap png, View shot, View view, int x, int y) {
        int[] a = new int[2], b = new int[2];
        shot.getLocationInWindow(a);
        view.getLocationInWindow(b);
        x += b[0] - a[0];
        y += b[1] - a[1];
        // Points beyond the bitmap's width or height return 0, which matches no expected colour.
        return x < png.getWidth() && y < png.getHeight() ? png.getPixel(x, y) : 0;
    }

    private static int id(PrintActivity print, String name) {
        // Looks up numbered view ids by name, such as imageView05.
        return print.getResources().getIdentifier(name, "id", print.getPackageName());
    }
}

package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
            boolean right = n % 2 == 0;
            PrintActivity print = Host.pick(Host.result(n, right), 0);
            for (int s = 0; s < 7; s++) {
                char c = slots[n - 2].charAt(s);
                String drawing = Host.shown(print.findViewById(id(print, "imageView0" + (s + 1))));
                String face = Host.shown(print.findViewById(id(print, "Playerface0" + (s + 1))));
                assertEquals(n + ":" + s, c == ' ' ? null : "drawing " + c, drawing);
                assertEquals(n + ":" + s, c == ' ' ? null : "face " + c, face);
            }
            assertEquals("face " + (n - 1), Host.shown(print.findViewById(R.id.PlayerGuessface)));
            assertEquals("face 0", Host.shown(print.findViewById(R.id.exportPlayerFace)));
            ImageView status = print.findViewById(R.id.exportStatusFace);
            assertEquals(right ? R.drawable.win : R.drawable.lose, shadowOf(status.getDrawable()).getCreatedFromResId());
            assertEquals("cat", ((TextView) print.findViewById(R.id.TheActualWordTextView)).getText().toString());

            Bitmap png = BitmapFactory.decodeStream(new java.io.FileInputStream(Host.prefs().getString("SocialImg", "")));
            View shot = print.findViewById(n < 5 ? R.id.top : R.id.layoutC);
            assertEquals(shot.getWidth() + "x" + shot.getHeight(), png.getWidth() + "x" + png.getHeight());
            Host.next(print, LoserActivity.class);
        }
    }

    private static int id(PrintActivity print, String name) {
        return print.getResources().getIdentifier(name, "id", print.getPackageName());
    }
}

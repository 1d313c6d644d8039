/*
 * Robolectric tests of the drawing screen. Each test starts a two-player game, writes the word and
 * settings into shared preferences, and opens DrawingActivity. It then closes the word dialog with
 * its rules button and moves the countdown forward with Host.idle. The tests cover three cases: a
 * colour stroke saved by Done, a locked palette that opens the catalog while the timer saves at
 * zero, and the pause dialog holding the seconds until resume or a new game. The seconds left are
 * read from the PlayerCount text view through shown().
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoria.whocantdraw.Host;
import com.lannoria.whocantdraw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Native graphics mode makes the saved drawings hold real pixels, so getPixel can check the stroke
 * colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingActivityTest {

    /**
     * Set by each test once the screen is up, and read by shown() and the waitFor lambdas.
     */
    private DrawingActivity drawing;

    @Before
    public void setUp() throws Exception {
        // The host state is reset first, so the two-player game below begins with Current Player 0
        // and two entries in players().
        Host.setUp();
        Host.newGame(2);
    }

    @Test
    public void unlockedColourStrokeIsSavedOnceByDone() throws Exception {
        // The word keeps its spellings apart with colons, and the dialog shows the first one in
        // upper case: "ice cream:gelato" shows "ICE CREAM". Colour set to true leaves the palette
        // unlocked.
        Host.prefs().edit().putString("The Word", "ice cream:gelato").putBoolean("Colour", true).commit();
        drawing = Host.start(DrawingActivity.class);
        assertEquals("ICE CREAM", dialogText(R.id.textViewTheWord));
        Host.dialogClick(R.id.rulesbtn);
        // No DrawTime is stored, so the countdown starts from 30.
        assertEquals("30", shown());
        ViewGroup palette = drawing.findViewById(R.id.topPalette);
        // A touch that starts and ends at (10, 10) on the second swatch picks that swatch's
        // colour.
        Host.touch(palette.getChildAt(1), 10, 10, 10, 10);
        // The stroke runs along y 20 from x 20 to x 180, so it crosses (100, 20), the pixel
        // checked after the save.
        Host.touch(drawing.findViewById(R.id.drawingView1), 20, 20, 100, 20, 180, 20);
        Host.touch(drawing.findViewById(R.id.btnDoneDrawing), 10, 10, 10, 10);
        // Idling 40 seconds runs past the 30-second countdown, so the checks below also show that
        // the timer adds no second save after Done.
        Host.idle(40000);

        String saved = Host.players().get(0).drawingImgURI.get(0);
        assertEquals(Color.parseColor("#E53935"), Host.picture(saved).getPixel(100, 20));
        assertEquals(2, new File(saved).getParentFile().list().length);
        // The save moves the turn on from player 0 to player 1.
        assertEquals(1, Host.prefs().getInt("Current Player", 0));
        Host.next(drawing, CameraActivity.class);
        // Nothing is launched after the camera screen, so the drawing screen moved on only once.
        assertNull(shadowOf(drawing).getNextStartedActivity());
    }

    @Test
    public void lockedPaletteOpensTheCatalogAndTheTimerSavesAtZero() throws Exception {
        // There is no Colour flag, so the palette is locked, and DrawTime 5 gives a five-second
        // countdown.
        Host.prefs().edit().putString("The Word", "\uD83D\uDE00").putString("The Category", "Emoji").putInt("DrawTime", 5).commit();
        // The screen is built through a controller so the test can pause and resume it later.
        ActivityController<DrawingActivity> screen = Robolectric.buildActivity(DrawingActivity.class).setup();
        drawing = screen.get();
        assertEquals("\uD83D\uDE00", dialogText(R.id.textViewTheWord));
        Host.dialogClick(R.id.rulesbtn);
        assertEquals("5", shown());
        assertEquals(View.VISIBLE, drawing.findViewById(R.id.progressWheel).getVisibility());
        // The test waits until the wheel has moved before it checks that Done is offered.
        Host.waitFor(() -> drawing.progress > 0);
        assertEquals(View.VISIBLE, drawing.findViewById(R.id.btnDoneDrawing).getVisibility());
        Host.idle(1000);
        assertEquals("4", shown());
        // One second later the count reads 4 and Done is no longer visible.
        assertEquals(View.INVISIBLE, drawing.findViewById(R.id.btnDoneDrawing).getVisibility());

        ViewGroup palette = drawing.findViewById(R.id.topPalette);
        Host.touch(palette.getChildAt(1), 10, 10, 10, 10);
        // A locked swatch starts CatalogActivity instead of changing colour.
        // getNextStartedActivity consumes that intent, so the wait below sees only the next
        // launch.
        assertEquals(CatalogActivity.class.getName(), shadowOf(drawing).getNextStartedActivity().getComponent().getClassName());
        Host.touch(drawing.findViewById(R.id.drawingView1), 20, 20, 100, 20, 180, 20);
        Host.idle(10000);
        // After the catalog launch the countdown stays at 4 through ten seconds, and the stroke is
        // still drawn.
        assertEquals("4", shown());
        // Pausing and resuming, as on a return from the catalog, lets the timer run from 4 down to
        // zero. At zero it saves the drawing and starts the next screen.
        screen.pause().resume();
        Host.waitFor(() -> shadowOf(drawing).peekNextStartedActivity() != null);
        // The stroke made after the locked tap keeps the default black.
        assertEquals(Color.BLACK, Host.picture(Host.players().get(0).drawingImgURI.get(0)).getPixel(100, 20));
        Host.next(drawing, CameraActivity.class);
    }

    @Test
    public void pauseKeepsTheSecondsResumeGoesOnAndNewGameOpensMain() throws Exception {
        ActivityController<DrawingActivity> screen = Robolectric.buildActivity(DrawingActivity.class).setup();
        drawing = screen.get();
        Host.dialogClick(R.id.rulesbtn);
        Host.idle(3000);
        // Three seconds into the default 30 leaves 27.
        assertEquals("27", shown());
        Host.labelled(drawing, "Pause").performClick();
        Host.idle(5000);
        assertEquals("27", shown());
        screen.pause().resume(); // out of the app and back, still paused
        Host.idle(30000);
        assertEquals("27", shown());
        // Even after 30 seconds while paused, no screen is started.
        assertNull(shadowOf(drawing).peekNextStartedActivity());
        Host.dialogClick(R.id.resumebuttonpause);
        // Resume continues from the held 27 instead of restarting the count.
        assertEquals("27", shown());
        Host.idle(1000);
        assertEquals("26", shown());
        Host.labelled(drawing, "Pause").performClick();
        // Restart in the pause dialog leaves for MainActivity and finishes the drawing screen.
        Host.dialogClick(R.id.restartbuttonpause);
        Host.next(drawing, MainActivity.class);
        assertTrue(drawing.isFinishing());
    }

    private String shown() {
        return ((TextView) drawing.findViewById(R.id.PlayerCount)).getText().toString();
    }

    /**
     * Reads a text view from the most recently shown dialog, which here is the word dialog.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests of the selfie screen, run with native graphics so bitmaps hold real pixels.
 * One follows the first player on a phone with a front camera through the privacy notice and a
 * snap, then checks the picture size and the move to drawing. The other uses a phone with no
 * camera for later players and checks the double-Back exit, which deletes the face picture but
 * keeps save.bin.
 */
package com.lannoria.whocantdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void setUp() {
        // Gives media players a duration and clears owned purchases, so each test starts with
        // nothing bought.
        Host.setUp();
    }

    @Test
    public void firstSnapAsksPrivacyThenKeepsTheFrontCameraPictureUnderTheHole() throws Exception {
        Host.frontCamera(true);
        // Play writes save.bin and sets Current Player to 0, which the camera screen reads.
        Host.newGame(2);
        CameraActivity camera = Host.start(CameraActivity.class);
        // With "agreed" unset, the privacy notice is the only dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("We do not store your pictures",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitle)).getText().toString());
        // The notice's accept button has the id btnBuy; pressing it stores agreed=true and closes
        // it.
        Host.dialogClick(R.id.btnBuy);
        assertTrue(Host.prefs().getBoolean("agreed", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Host.snap(camera);
        assertTrue(shadowOf(camera.camera).isPreviewing());
        ImageView hole = camera.findViewById(R.id.TextureView01);
        Bitmap shown = ((BitmapDrawable) hole.getDrawable()).getBitmap();
        // The kept frame is scaled to exactly the ImageView's width and height.
        assertEquals(hole.getWidth(), shown.getWidth());
        assertEquals(hole.getHeight(), shown.getHeight());
        // The live preview is hidden once the frame is kept.
        assertEquals(View.GONE, camera.findViewById(R.id.textureView1).getVisibility());
        // Player 0's saved face has the same width as the hole.
        Bitmap face = Host.picture(Host.players().get(0).faceImgURI);
        assertEquals(hole.getWidth(), face.getWidth());
        // Fails unless DrawingActivity is the screen the camera asked for.
        Host.next(camera, DrawingActivity.class);
    }

    @Test
    public void laterPlayersTakeTheirTurnWithABlankPictureAndBackTwiceExits() throws Exception {
        Host.frontCamera(false);
        Host.newGame(3);
        // agreed=true skips the notice, and Current Player 1 makes this the second seat's turn,
        // shown as player 2.
        Host.prefs().edit().putBoolean("agreed", true).putInt("Current Player", 1).commit();
        CameraActivity camera = Host.start(CameraActivity.class);
        assertEquals("IT'S PLAYER\n2's TURN TO\nTAKE A\nSNAPSHOT ",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextViewPlayerNum)).getText().toString());
        Host.dialogClick(R.id.rulesbtn);
        Host.snap(camera);
        File face = new File(Host.players().get(1).faceImgURI);
        Bitmap blank = Host.picture(face.getPath());
        // With no front camera, the saved face is a 200 by 200 picture.
        assertEquals(200, blank.getWidth());
        assertEquals(200, blank.getHeight());
        // For a later player the camera screen goes to WordActivity with the extra "view" set to
        // "1".
        assertEquals("1", Host.next(camera, WordActivity.class).getIntent().getStringExtra("view"));

        Host.prefs().edit().putInt("Current Player", 2).commit();
        camera = Host.start(CameraActivity.class);
        Host.dialogClick(R.id.rulesbtn);
        camera.onBackPressed();
        assertEquals("Please tap BACK again to exit", ShadowToast.getTextOfLatestToast());
        // After 2 s the first press no longer counts, so the next press only warns again and the
        // one after it exits.
        Host.idle(2000);
        camera.onBackPressed();
        assertFalse(camera.isFinishing());
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        // Exiting also kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The face picture is deleted but save.bin beside it is kept.
        assertFalse(face.exists());
        assertTrue(new File(face.getParent(), "save.bin").exists());
    }
}

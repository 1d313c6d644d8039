/*
 * Runs the selfie step of a round: it opens the front camera into a TextureView, crops one preview
 * frame to a square hole view, and saves it as the current player's face picture. Camera setup
 * happens in onSurfaceTextureAvailable. A tap on the snap button sets the shoot flag, the next
 * frame update consumes it, and snap() writes the JPEG and updates the saved player queue. The
 * same snap() then moves on to drawing or word entry, depending on the player index in the
 * "PlayerSetting" preferences. If there is no usable front camera, the shared camless flag lets a
 * blank bitmap stand in for the photo.
 */
package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.model.Player;
import com.lannoria.whocantdraw.view.CustomDialogClass;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity implements
		TextureView.SurfaceTextureListener {
	TextureView textureView;

	Camera camera;
	/**
	 * Set only after startPreview succeeds; OnClickSnap will not arm a shot until it is true.
	 */
	private boolean preview = false;
	protected Bitmap bitmap;

	ImageView holeView;

	boolean pause = false;
	/**
	 * One-shot request from OnClickSnap, cleared by onSurfaceTextureUpdated on the next frame so
	 * that exactly one frame is grabbed.
	 */
	boolean shoot = false;

	SharedPreferences sharedPref;

	Context context;

	ArrayList<Player> listPlayers = new ArrayList<Player>();
	private File mydir;
	/**
	 * Guards snap() so a second call cannot write a second file or start the next activity twice;
	 * reset only when saving fails.
	 */
	private boolean snapped = false;
    private MediaPlayer mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enable hardware acceleration for this window
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.activity_camera);

		holeView = (ImageView) findViewById(R.id.TextureView01);
		textureView = (TextureView) findViewById(R.id.textureView1);
		textureView.setSurfaceTextureListener(this);
		textureView.setTop(holeView.getTop());

		sharedPref = getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);
		mydir = getDir("mydir", Context.MODE_PRIVATE);

		Point p = IO.getScreenSize(getWindowManager().getDefaultDisplay());
		ViewGroup.LayoutParams lp = holeView.getLayoutParams();
		// The hole is a square, 80% of p.x on each side, e.g. p.x = 1080 gives 864 x 864; the
		// camera code later sizes the texture from this width.
		lp.height = (int) (p.x * 0.8);
		lp.width = (int) (p.x * 0.8);
		holeView.setLayoutParams(lp);
		context = this;
		// All four frame views take the colour for the current player's index.
		findViewById(R.id.view1).setBackgroundColor(
				IO.getColor(context, sharedPref.getInt("Current Player", 0)));
		findViewById(R.id.view2).setBackgroundColor(
				IO.getColor(context, sharedPref.getInt("Current Player", 0)));
		findViewById(R.id.view3).setBackgroundColor(
				IO.getColor(context, sharedPref.getInt("Current Player", 0)));
		findViewById(R.id.view4).setBackgroundColor(
				IO.getColor(context, sharedPref.getInt("Current Player", 0)));
		// The "next player" prompt appears only in round 0 and only for players after the first
		// (index above 0).
		if (sharedPref.getInt("Current Round", 0) == 0
				&& sharedPref.getInt("Current Player", 0) != 0)
			showNextPlayerSnapShotMsg();
		// Shown until the button in the dialog stores "agreed"; it can appear on top of the
		// next-player prompt.
		if (!sharedPref.getBoolean("agreed", false)) {
			showFirstCameraDialog();
		}
	}

	/**
	 * Reuses the purchase-alert layout as a one-button notice: the left button is hidden, and the
	 * dialog cannot be cancelled, so only "Got it" closes it and records consent.
	 */
	private void showFirstCameraDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptView1 = li.inflate(R.layout.purchasealert, null);

		final CustomDialogClass cdd = new CustomDialogClass(
				this, promptView1);
		cdd.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		cdd.show();
		Point p = IO.getScreenSize(getWindowManager().getDefaultDisplay());
		int width = (int) Math.round (p.x * 0.9);
		// Window layout is set after show(), at 90% of p.x wide.
		cdd.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		cdd.setCancelable(false);

		((TextView) promptView1.findViewById(R.id.textViewTitle))
				.setText("We do not store your pictures");
		((TextView) promptView1.findViewById(R.id.textViewSharing))
				.setText("Each player takes a selfie to identify the owner of each drawing. Photos will deleted once the round ends or when you exit the app :)");

		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/ADAM.otf");
		((Button) promptView1.findViewById(R.id.btnOkay)).setTypeface(font);
		((Button) promptView1.findViewById(R.id.btnOkay)).setText("No");
		promptView1.findViewById(R.id.btnOkay).setVisibility(View.GONE);
		((Button) promptView1.findViewById(R.id.btnBuy)).setTypeface(font);
		((Button) promptView1.findViewById(R.id.btnBuy)).setText("Got it");
		promptView1.findViewById(R.id.btnBuy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sharedPref.edit().putBoolean("agreed", true).apply();
						cdd.dismiss();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void showNextPlayerSnapShotMsg() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptView1 = li.inflate(R.layout.takesnapshot, null);

		int playerNum = sharedPref.getInt("Current Player", 0);
		((TextView) promptView1.findViewById(R.id.TextViewPlayerNum))
				.setText("IT'S PLAYER\n" + (playerNum + 1)
						+ "'s TURN TO\nTAKE A\nSNAPSHOT ");

		final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);
		promptView1.findViewById(R.id.backgroundgetready)
				.setBackgroundColor(IO.getColor(context,
						sharedPref.getInt("Current Player", 0)));
		cdd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		cdd.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		cdd.show();
		cdd.setCanceledOnTouchOutside(false);
		cdd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cdd.setCancelable(false);

		ImageButton startButton = (ImageButton) promptView1
				.findViewById(R.id.rulesbtn);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cdd.cancel();
			}
		});
	}

	/**
	 * Scans every camera and keeps the last front-facing index found, or -1 if there is none; it
	 * is called twice in setup, once to test and once to open.
	 */
	private static int getFrontCam() {
		int cid = -1;
		Camera.CameraInfo ci = new Camera.CameraInfo();
		for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				cid = i;
		}
		return cid;
	}

	/**
	 * True when no camera frame can be used; snaps then go straight to snap() with a blank bitmap.
	 */
	private boolean camless;

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Camera.Parameters parameters;
		try {
			List<Camera.Size> squareSizes = new ArrayList<Camera.Size>();
			List<Camera.Size> rate4To3Sizes = new ArrayList<Camera.Size>();
			List<Camera.Size> rate3To2Sizes = new ArrayList<Camera.Size>();
			List<Camera.Size> rate16To9Sizes = new ArrayList<Camera.Size>();
			List<Camera.Size> otherSizes = new ArrayList<Camera.Size>();
			if (getFrontCam() == -1) {
				camless = true;
				return;
			}
			camera = Camera.open(getFrontCam());
			camera.setDisplayOrientation(90);
			List<Camera.Size> sizes = camera.getParameters()
					.getSupportedPreviewSizes();
			// Sorts preview sizes by height/width with exact float compares, e.g. 640x480 gives
			// 0.75 (4:3) and 1280x720 gives 0.5625 (16:9).
			for (Camera.Size size : sizes) {
				float rateOfSize = ((float) size.height) / ((float) size.width);

				if (rateOfSize == 0.75) {
					rate4To3Sizes.add(size);
				} else if (rateOfSize == 2f / 3f) {
					rate3To2Sizes.add(size);
				} else if (rateOfSize == 1f) {
					squareSizes.add(size);
				} else if (rateOfSize == (9f / 16f)) {
					rate16To9Sizes.add(size);
				} else {
					otherSizes.add(size);
				}
			}
			Camera.Size optimal;

			ViewGroup.LayoutParams hp = holeView.getLayoutParams();
			// Prefers 4:3, then 3:2, then 16:9, taking the first listed size of that group. The
			// texture is made as wide as the hole and as tall as the portrait ratio gives: with a
			// 864-wide hole, 4:3 gives 288*4 = 1152, 3:2 gives 432*3 = 1296, and 16:9 gives 96*16
			// = 1536.
			if (rate4To3Sizes.size() != 0) {
				optimal = rate4To3Sizes.get(0);
				ViewGroup.LayoutParams lp = textureView.getLayoutParams();
				lp.height = (hp.width / 3) * 4;
				lp.width = hp.width;
				textureView.setLayoutParams(lp);
			} else if (rate3To2Sizes.size() != 0) {
				optimal = rate3To2Sizes.get(0);
				ViewGroup.LayoutParams lp = textureView.getLayoutParams();
				lp.height = (hp.width / 2) * 3;
				lp.width = hp.width;
				textureView.setLayoutParams(lp);
			} else if (rate16To9Sizes.size() != 0) {
				optimal = rate16To9Sizes.get(0);
				ViewGroup.LayoutParams lp = textureView.getLayoutParams();
				lp.height = (hp.width / 9) * 16;
				lp.width = hp.width;
				textureView.setLayoutParams(lp);
			} else {
				// Only square or other-ratio sizes exist, so the camera is treated as unusable.
				camless = true;
				return;
			}

			parameters = camera.getParameters();

			parameters.setPreviewSize(optimal.width, optimal.height);

		} catch (Exception e1) {
			Toast.makeText(this, "Camera not responding", Toast.LENGTH_SHORT)
					.show();
			camless = true;
			return;
		}

		// A rejected parameter set is ignored, and the preview still starts with the camera's
		// defaults.
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {

		}

		try {

			camera.setPreviewTexture(surface);
			camera.startPreview();
			preview = true;

		} catch (Exception e) {
			// Without a preview, Snap goes on with a blank face as on a phone with no front camera.
			camless = true;
		}

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
		// Returning true tells the TextureView that the surface texture may be released, since the
		// camera has been stopped and freed first.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
			int arg2) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
		// Runs on each new frame, but only acts when a shot is armed.
		if (shoot) {
			shoot = false;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// getBitmap returns the frame at the TextureView's own size, so the hole's
					// offsets relative to the texture are pixel offsets into it; e.g. equal left
					// edges give x = 0.
					bitmap = textureView.getBitmap();
					int left = holeView.getLeft();
					int right = holeView.getRight();
					int top = holeView.getTop();
					int btm = holeView.getBottom();

					int tleft = textureView.getLeft();
					int ttop = textureView.getTop();

					// Crop the preview frame to the area under the hole view
					Bitmap resized = Bitmap.createBitmap(bitmap, left - tleft,
							top - ttop, right - left, btm - top);
					holeView.setImageBitmap(resized);
					// Hiding the live preview leaves the frozen cropped face in the hole while the
					// next screen loads.
					textureView.setVisibility(View.GONE);
					snap(resized);
				}
			});
		}
	}

	/**
	 * Bound from the layout. When the camera is usable, the button is disabled and the shot waits
	 * for the next frame, so repeated taps cannot arm a second capture.
	 */
	public void OnClickSnap(View v) {
		if (camless) {
			// Blank 200x200 ARGB image stands in for the face when there is no camera.
			snap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		} else if (preview && !shoot && !camless) {
	        v.setEnabled(false);
			shoot = true;
            mp = MediaPlayer.create(this, R.raw.stapler);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.start();
		}
	}

	private void snap(Bitmap bitmap) {
		if (!snapped) {
			snapped = true;
			// Empty suffix, so the name is just IMG_ plus the timestamp.
			File file = getOutputMediaFile("");
			try {
				file.createNewFile();
				FileOutputStream ostream = new FileOutputStream(file);
				// JPEG at quality 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
				ostream.close();

				// The queue is read from the app's private directory but written back to the
				// directory stored under "path".
				listPlayers = IO.loadQueue(new File(mydir.getPath()
						+ "/save.bin"));

				Player currentP = listPlayers.get(sharedPref.getInt(
						"Current Player", 0));
				currentP.faceImgURI = file.getPath();

				IO.saveQueue(
						new File(sharedPref.getString("path", "") + "/save.bin"),
						listPlayers);
				Intent intent;
				// Player 0 goes straight to drawing. The last player goes to WordActivity with
				// view "2", and any other player with view "1". Because index 0 is tested first, a
				// single-player queue goes to drawing.
				if (sharedPref.getInt("Current Player", 0) == 0) {
					intent = new Intent(this, DrawingActivity.class);
				} else if (sharedPref.getInt("Current Player", 0) == listPlayers
						.size() - 1) {
					intent = new Intent(this, WordActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("view", "2");
					intent.putExtras(mBundle);
				} else {
					intent = new Intent(this, WordActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("view", "1");
					intent.putExtras(mBundle);
				}
				startActivity(intent);
				finish();
			} catch (Exception e) {
				// A later snap may try again.
				snapped = false;
				Toast.makeText(this, "Snapshot failed", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Names files to the second, so two calls in the same second with the same suffix give the
	 * same path. Returns null if the directory cannot be created.
	 */
	public File getOutputMediaFile(String add) {
		mydir = getDir("mydir", Context.MODE_PRIVATE); // Creating an internal
														// dir;
		if (!mydir.exists()) {
			if (!mydir.mkdirs()) {
				return null;
			}
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		return new File(mydir.getPath() + File.separator + "IMG_"
				+ timeStamp + add + ".jpg");
	}

	private boolean doubleBackToExitPressedOnce;

	/**
	 * A second BACK within 2000 ms passes mydir to IO.clearTempImage and ends the whole process,
	 * not just this activity. Otherwise it arms the flag and shows a toast, and a delayed task
	 * disarms it.
	 */
	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			IO.clearTempImage(mydir);
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Please tap BACK again to exit",
				Toast.LENGTH_SHORT).show();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }
}

/*
 * Start screen: the group picks 2 to 8 players, and the first launch stores default draw and view
 * times. Play deletes old pictures from the private "mydir" folder and writes a fresh player queue
 * to save.bin through IO.saveQueue. It then resets the round, player, loser, answer, share-image
 * and word keys in the "PlayerSetting" preferences, so a new game begins at round 0 with player 0,
 * and opens the pack picker. Both buttons finish this activity, so Back from the next screen does
 * not return here.
 */
package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.NumberPicker;

import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.model.Player;

import java.io.File;
import java.util.ArrayList;

/**
 * The start: pick the number of players, start a new game or open the settings
 */
public class MainActivity extends Activity {

	/**
	 * Its value is both the number of players and the number of rounds in OnClickPlay.
	 */
	private NumberPicker playerCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The print layout holds 8 players
		playerCount = (NumberPicker) findViewById(R.id.playerCountPicker);
		playerCount.setMinValue(2);
		playerCount.setMaxValue(8);
		// With wrapping off, scrolling stops at 2 and 8 instead of jumping from 8 back to 2.
		playerCount.setWrapSelectorWheel(false);

		// Draw and view time are set in the locked settings row: until then 30 s and 5 s
		SharedPreferences sharedPref = getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);
		// Only DrawTime is checked; ViewTime is written alongside it, and values already chosen in
		// settings survive a restart.
		if (!sharedPref.contains("DrawTime")) {
			sharedPref.edit().putInt("DrawTime", 30).putInt("ViewTime", 5).commit();
		}
	}

	public void OnClickPlay(View v) {
		// getDir creates the folder if it is missing; its path is stored below under "path".
		File mydir = getDir("mydir", Context.MODE_PRIVATE);
		// Removes .png and .jpg files only, so save.bin stays until it is overwritten below.
		IO.clearTempImage(mydir);

		// One player a seat, one empty drawing a round, as many rounds as players
		int count = playerCount.getValue();
		ArrayList<Player> listPlayers = new ArrayList<Player>();
		for (int i = 0; i < count; i++) {
			Player player = new Player();
			// Seats run from 0 to count-1, and IO.getColor uses the seat as an index into
			// playerColors.
			player.playerSequenceNumber = i;
			for (int round = 0; round < count; round++) {
				// For count 3 each player gets ["", "", ""], so drawingImgURI.set(round, ...)
				// works for rounds 0 to 2 without growing the list.
				player.drawingImgURI.add("");
			}
			listPlayers.add(player);
		}
		// saveQueue only prints an IOException, so a failed write still goes on to the next
		// screen.
		IO.saveQueue(new File(mydir.getPath() + "/save.bin"), listPlayers);

		SharedPreferences sharedPref = getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("path", mydir.getPath());
		editor.putInt("Current Round", 0);
		editor.putInt("Current Player", 0);
		// -1 matches no seat, since seats start at 0.
		editor.putInt("RoundLoser", -1);
		editor.putBoolean("Answer", false);
		editor.putString("SocialImg", "");
		editor.putString("The Word", "");
		// commit writes synchronously, so the next screen reads the new values.
		editor.commit();

		startActivity(new Intent(this, DifficultyActivity.class));
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		finish();
	}

	public void OnClickSettings(View v) {
		startActivity(new Intent(this, SettingActivity.class));
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}

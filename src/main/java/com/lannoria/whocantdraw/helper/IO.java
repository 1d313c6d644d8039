package com.lannoria.whocantdraw.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;

import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.model.Player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Files, images and screen helpers shared by the activities
 */
public class IO {

	// Loads the player queue
	@SuppressWarnings("unchecked")
	public static ArrayList<Player> loadQueue(File file) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return (ArrayList<Player>) in.readObject();
		} finally {
			in.close();
		}
	}

	// Saves the player queue
	public static void saveQueue(File file, ArrayList<Player> listPlayers) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(listPlayers);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Point getScreenSize(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	// Colour of the player in that seat
	public static int getColor(Context context, int player) {
		TypedArray colors = context.getResources().obtainTypedArray(R.array.playerColors);
		int color = colors.getColor(player, 0);
		colors.recycle();
		return color;
	}

	// Saves the bitmap as a PNG under a new name in dir
	public static File storeImage(Bitmap image, File dir) {
		try {
			File file = File.createTempFile("IMG_", ".png", dir);
			FileOutputStream out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Deletes the game's pictures, keeps save.bin
	public static void clearTempImage(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg")) {
				file.delete();
			}
		}
	}

	// The shown spelling of a word stored as "a:b:c"
	public static String getFirstWord(String word) {
		return word.split(":")[0];
	}
}

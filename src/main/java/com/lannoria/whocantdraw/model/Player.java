package com.lannoria.whocantdraw.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One player of a game, saved with the others in save.bin
 */
public class Player implements Serializable {

	private static final long serialVersionUID = 1L;

	// Seat of the player, which picks the player's colour
	public int playerSequenceNumber;
	// Path of the selfie, "" until it is taken
	public String faceImgURI = "";
	// Path of the drawing of each round, "" until it is drawn
	public ArrayList<String> drawingImgURI = new ArrayList<String>();
	// Worst drawing picks minus best drawing picks
	public int shittedTimes;
}

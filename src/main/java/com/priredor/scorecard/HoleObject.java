package com.priredor.scorecard;

/*
 * An object representing a hole on a course and its attributes
 */
public class HoleObject {
	private static String  TAG = "HoleObject";
	private static final boolean DEBUG = true;
	
	public long          _id;
	public String        name;
	/**
	 * Position of the hole within its course, matched by GameObject.getHoleByOrder.
	 */
	public int     order;
}

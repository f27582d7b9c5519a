package com.brivirex.RD4;

/**
 * The app's menu resources, taken from the aapt-made R.
 */
public final class StringRes {
	public static final int analog_menu = R.menu.analog_menu;
	public static final int bassline_menu = R.menu.bassline_menu;
	public static final int drum_machine_menu = R.menu.drum_machine_menu;
	public static final int mixer_menu = R.menu.mixer_menu;
}

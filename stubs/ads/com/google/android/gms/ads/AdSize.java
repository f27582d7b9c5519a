package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad sizes: BANNER is the phone banner, LEADERBOARD the tablet
 * banner (in dp).
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);

	/**
	 * This stub uses public fields, whereas the library's AdSize has getWidth and getHeight.
	 */
	public final int width;
	public final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

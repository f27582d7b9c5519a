package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad sizes: a is the phone banner, b the tablet banner (in dp).
 */
public final class f {
	public static final f a = new f(320, 50);
	public static final f b = new f(728, 90);

	public final int width;
	public final int height;

	private f(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view: the ad service can't be had here, so this shows a
 * plain placeholder of the ad's size and loads nothing.
 */
public class AdView extends TextView {
	private AdSize size = AdSize.BANNER;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF202020);
		setBackgroundColor(0xFFC0C0C0);
	}

	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void setAdUnitId(String adUnitId) {
		// The id is only stored and never checked here, while the library's loadAd requires the ad
		// unit id to be set first.
		this.adUnitId = adUnitId;
	}

	/** Load request: nothing is fetched; the placeholder takes the ad size. */
	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
	}
}

/*
 * Shows a full-screen, untitled about dialog on top of the RDApp activity and turns its two
 * buttons into browser launches. The constructor inflates the layout and registers the dialog
 * itself as click listener on whichever buttons exist. onClick then picks a URL resource and
 * starts an ACTION_VIEW intent. For the purchase button, that choice depends on the app's default
 * page.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public final class AboutDialog extends Dialog implements View.OnClickListener {
	private RDApp app;
	
	public AboutDialog(Activity context) {
		super(context, ViewIds.AboutDialog);
		// The cast means the dialog can only be opened from an RDApp activity; any other Activity
		// throws ClassCastException here.
		app = (RDApp) context;
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = context.getLayoutInflater();
		View initView = inflater.inflate(R.layout.about, null);
		// The layout is inflated with no parent, so it gets no layout params from a root; they are
		// supplied here to fill the dialog window.
		setContentView(initView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Button visitHomepageButton = (Button) initView.findViewById(R.id.VisitHomepage);
		// Either button may be missing from the inflated layout, and a missing one is simply left
		// unwired.
		if (visitHomepageButton != null) {
			visitHomepageButton.setOnClickListener(this);
		}
		Button buyButton = (Button) initView.findViewById(R.id.Buy);
		if (buyButton != null) {
			buyButton.setOnClickListener(this);
		}
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.VisitHomepage) {
			String url = this.getContext().getString(ResourceIds.url_homepage);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.getContext().startActivity(i);
		} else if (v.getId() == R.id.Buy) {
			String url;
			// A default page of 0 and of 1 each select their own full-version link resource; any
			// other value falls back to the web link.
			switch (app.getDefaultPage()) {
				case 0:
					url = this.getContext().getString(ResourceIds.url_full_version);
				    break;
				case 1:
					url = this.getContext().getString(ResourceIds.url_full_version_amazon);
					break;
				default:
					url = this.getContext().getString(ResourceIds.url_full_version_web);
				    break;
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.getContext().startActivity(i);
		}
	}

}

/*
 * Builds the full-screen demo advert view: it inflates the layout, routes every present button to
 * one click handler, and adds a banner ad sized by whether the app reports a tablet. The continue
 * button's label and enabled state are driven by AdCountdownTask through the shared countdown and
 * handler fields. Clicking continue restarts the app, while the other buttons open a store or web
 * page chosen from the app's default page.
 */
package com.brivirex.RD3XDemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.brivirex.RD4.RDApp;

public class DemoAd extends FrameLayout implements android.view.View.OnClickListener
{
  Button        continueButton;

  RDApp         app;
  /**
   * Seconds left before continuing is allowed; RD4DemoApp sets it before posting tickTask, and
   * AdCountdownTask decrements it.
   */
  int           countdown;
  /**
   * The no-argument Handler binds to the thread that builds this view, so ticks run there and may
   * update the buttons.
   */
  Handler       handler        = new Handler();
  Runnable      tickTask       = new AdCountdownTask(this);

  public DemoAd(Activity activity)
  {
    super(activity.getWindow().getContext());
    // The activity must be an RDApp, or this cast throws ClassCastException.
    app = (RDApp) activity;
    activity.getLayoutInflater().inflate(R.layout.demo_ad, this);
    onFinishInflate();

    ((Button)findViewById(R.id.Buy)).setOnClickListener(this);
    // These optional buttons are null-checked because findViewById returns null when the inflated
    // layout lacks the id; Buy and Continue are used without checks.
    Button visitHP = (Button)findViewById(R.id.VisitHomepage);
    if (visitHP != null) { visitHP.setOnClickListener(this); }
    Button trySPC = (Button)findViewById(R.id.TrySPC);
    if (trySPC != null) { trySPC.setOnClickListener(this); }
    Button spcScreen = (Button)findViewById(R.id.SPCScreen);
    if (spcScreen != null) { spcScreen.setOnClickListener(this); }
    Button rd3Screen = (Button)findViewById(R.id.RD3Screen);
    if (rd3Screen != null) { rd3Screen.setOnClickListener(this); }
    continueButton = (Button)findViewById(R.id.Continue);
    continueButton.setOnClickListener(this);

    AdView adView = new AdView(app);
    adView.setAdSize(app.isTabletSized() ? AdSize.LEADERBOARD : AdSize.BANNER);
    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

    LinearLayout adHolder = (LinearLayout)findViewById(R.id.AdContainer);
    adHolder.addView(adView);

    adView.loadAd(new AdRequest.Builder().addKeyword("music audio games").build());

  }

  @Override
  public void onClick(View v)
  {
    Uri u = null;
    switch (v.getId())
    {
      case R.id.Continue:
        app.restartApp();
        return;

      case R.id.VisitHomepage:
        String hp = getContext().getString(R.string.url_homepage);
        u = Uri.parse(hp);
        break;

      case R.id.RD3Screen:
      case R.id.Buy:
        String url;
        // Default page 0 picks the Play link, 1 the Amazon link and any other value the web link;
        // e.g. 1 opens url_full_version_amazon.
        switch (app.getDefaultPage()) {
          case 0:
            url = getContext().getString(R.string.url_full_version); break;
          case 1:
            url = getContext().getString(R.string.url_full_version_amazon); break;
          default:
            url = getContext().getString(R.string.url_full_version_web); break;
        }
        u = Uri.parse(url);
        break;

      case R.id.SPCScreen:
      case R.id.TrySPC:
        switch (app.getDefaultPage()) {
          case 0:
            url = getContext().getString(R.string.url_try_spc); break;
          case 1:
            url = getContext().getString(R.string.url_try_spc_amazon); break;
          default:
            url = getContext().getString(R.string.url_try_spc_web); break;
        }
        u = Uri.parse(url);
        break;

      // Unhandled ids return before an intent is built, so no activity is started with a null Uri.
      default:
        return;
    }

    Intent i = new Intent(Intent.ACTION_VIEW, u);
    getContext().startActivity(i);
  }
}

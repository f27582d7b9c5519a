/*
 * Demo variant of the app that shows DemoAd in a non-cancelable full-screen dialog while audio
 * settings are locked, and chooses store links from the installer package. setAudioSettings builds
 * the dialog on its first call, then shows it with a fresh countdown when locking or cancels it
 * when unlocking. getDefaultPage caches the installer type in a static field, so the package
 * manager is queried once per process.
 */
package com.brivirex.RD3XDemo;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.brivirex.RD4.RDApp;
import com.brivirex.utils.TouchDispatcher;

public class RD4DemoApp extends RDApp
{
  /**
   * -1 means the installer has not been looked up yet.
   */
  private static int installerType = -1;

  private Dialog dialog = null;
  private DemoAd demoAd = null;

  @Override
  public final void setAudioSettings(boolean isLocked, int duration)
  {
    this.backLocked = isLocked;

    if (this.dialog == null)
    {
      demoAd = new DemoAd(this);

      this.dialog = new Dialog(this, R.style.AboutDialog);
      this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.dialog.setCancelable(false);
      this.dialog.setContentView(demoAd, new ViewGroup.LayoutParams(-1, -1));

    } // if

    if (isLocked)
    {
      // Starting only when the dialog is hidden avoids posting a second tickTask, which would make
      // the countdown run twice as fast.
      if (!this.dialog.isShowing())
      {
        TouchDispatcher.getInstance().clearListeners();
        // The first tick runs at once and decrements, so a duration of 5 shows 4 straight away.
        demoAd.countdown = (duration == -1 ? 10 : duration); // 10 seconds by default
        demoAd.handler.post(demoAd.tickTask);
        this.dialog.show();
      }
    }
    else
    {
      if (this.dialog.isShowing())
      {
        demoAd.setEnabled(false);
        this.dialog.cancel();
      }
    } // if
  } // setAudioSettings

  @Override
  public final int getDefaultPage()
  {
    // 0 = Google Play, 1 = Amazon; determined once from the installer package
    if (installerType == -1) {
      PackageManager pm = getPackageManager();
      String cn = pm.getInstallerPackageName(getPackageName());
      // Starts at 0, so a null or unrecognised installer counts as Google Play.
      installerType = 0;
      if (cn != null)
      {
        Log.i("RD4", "InstallerPackageName: "+cn);
        if (cn.startsWith("com.amazon"))
        {
          installerType = 1;
        }
        else if (cn.startsWith("com.android.vending"))
        { // google play store
          installerType = 0;
        }
      } // if
    } // if
    return installerType;
  } // getDefaultPage

  @Override
  protected final boolean canNavigateBack()
  {
    return true;
  } // canNavigateBack

} // RD4DemoApp

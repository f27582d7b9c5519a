/*
 * Ticks the demo ad's countdown once a second on the ad's handler, keeping the continue button
 * grey and disabled with the remaining seconds shown, then enabling it at zero.
 */
package com.brivirex.RD3XDemo;

final class AdCountdownTask implements Runnable {
  final DemoAd demoAd;

  AdCountdownTask(DemoAd demoAd) {
    this.demoAd = demoAd;
  }

  @Override
  public final void run() {
    // At zero the task stops reposting itself, so the loop ends; e.g. from 1 it decrements to 0,
    // enables the button, reposts once, then stops.
    if (demoAd.countdown > 0)
    {
      demoAd.countdown -= 1;
      if (demoAd.countdown > 0)
      {
        demoAd.continueButton.setText(demoAd.app.getString(R.string.continue_demo_in) + " " + demoAd.countdown);
        demoAd.continueButton.setTextColor(0xFF808080);
        demoAd.continueButton.setEnabled(false);
      }
      else
      {
        demoAd.continueButton.setText(demoAd.app.getString(R.string.continue_demo));
        demoAd.continueButton.setEnabled(true);
        demoAd.continueButton.setTextColor(0xFFF0F0F0);
      }
      demoAd.handler.postDelayed(this, 1000); // counter is decreasing every second.. so we update it every sec
    }
  }
}

// Stand-in for the Inneractive SDK's video settings (an ad service): only the test-ad switch.
package com.inneractive.api.ads.sdk;

public class InneractiveVideoConfig {
  private boolean testAd;

  public InneractiveVideoConfig useTestAd() {
    testAd = true;
    return this;
  }

  public boolean isTestAd() { return testAd; }
}

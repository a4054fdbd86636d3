/*
 * Empty callbacks from AdView, so subclasses override only the events they need.
 */
package in.ubee.api.ads;

public class AdViewListener {

    public void onAdLeftApplication(AdView ad) {}

    public void onAdViewReady(AdView ad) {}

    public void onAdError(AdView ad, AdError error) {}
}

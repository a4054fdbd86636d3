package in.ubee.private_;

/**
 * An MRAID ad expanded to full screen.
 */
public class ExpandedAd implements InterstitialCallbacks {
}

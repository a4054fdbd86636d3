package in.ubee.private_;

/**
 * Full-screen content handed to AdActivity through InterstitialHolder.
 */
public interface InterstitialCallbacks {
}

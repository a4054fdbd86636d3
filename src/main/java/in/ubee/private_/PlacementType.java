/*
 * Lists where an MRAID ad can be placed, each carrying the name its JavaScript uses.
 */
package in.ubee.private_;

/**
 * Where an MRAID ad is placed; toString is the name the ad's JavaScript knows.
 */
public enum PlacementType {
    INLINE("inline"),
    INTERSTITIAL("interstitial");

    private final String value;

    PlacementType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

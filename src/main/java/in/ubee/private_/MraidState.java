package in.ubee.private_;

/**
 * The MRAID states of an ad; toString is the name the ad's JavaScript knows.
 */
public enum MraidState {
    /**
     * Lists the MRAID states of an ad, each carrying the exact lower-case name its JavaScript
     * uses.
     */
    LOADING("loading"),
    DEFAULT("default"),
    EXPANDED("expanded"),
    RESIZED("resized"),
    HIDDEN("hidden");

    private final String value;

    MraidState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

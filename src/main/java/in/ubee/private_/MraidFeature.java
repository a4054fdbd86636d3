package in.ubee.private_;

/**
 * The MRAID features an ad may ask about; toString is the name the ad's JavaScript knows.
 */
public enum MraidFeature {
    /**
     * Lists the MRAID features an ad may ask about, each carrying the exact name its JavaScript
     * uses.
     */
    SMS("sms"),
    TEL("tel"),
    CALENDAR("calendar"),
    STORE_PICTURE("storePicture"),
    INLINE_VIDEO("inlineVideo");

    private final String value;

    MraidFeature(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

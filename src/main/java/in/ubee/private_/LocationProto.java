package in.ubee.private_;

/**
 * The messages the locate service reads.
 */
public final class LocationProto {

    private LocationProto() {
    }

    /** A request to locate the device. */
    public static final class LocateRequest {

        public byte[] toByteArray() {
            throw new UnsupportedOperationException("[ubee-location]");
        }
    }
}

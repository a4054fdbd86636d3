/*
 * Encodes the locate request by hand into protocol buffers wire bytes with CodedOutputStream, with
 * no generated message class. The field numbers and types in toByteArray must match what the
 * locate service reads.
 */
package in.ubee.private_;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The messages the locate service reads, in the protocol buffers wire format.
 */
public final class LocationProto {

    private LocationProto() {
    }

    /**
     * A request to locate the device. Fields: 1 auth_token (string), 2 latitude (double),
     * 3 longitude (double), 4 accuracy (float, metres), 5 provider (string), 6 time (int64, ms).
     */
    public static final class LocateRequest {

        private final String authToken;
        private final double latitude;
        private final double longitude;
        private final float accuracy;
        private final String provider;
        private final long time;

        public LocateRequest(String authToken, double latitude, double longitude, float accuracy,
                             String provider, long time) {
            this.authToken = authToken;
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.provider = provider;
            this.time = time;
        }

        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                // A null string field is left out of the message, which a reader sees as unset;
                // the numeric fields are always written, even when zero.
                if (authToken != null) {
                    out.writeString(1, authToken);
                }
                out.writeDouble(2, latitude);
                out.writeDouble(3, longitude);
                out.writeFloat(4, accuracy);
                if (provider != null) {
                    out.writeString(5, provider);
                }
                out.writeInt64(6, time);
                // CodedOutputStream buffers its writes, so without flush the byte array could come
                // out empty or cut short.
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                // ByteArrayOutputStream does not fail on writes, so this only wraps the checked
                // IOException that the encoder declares.
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Encodes a device id and a profile JSON by hand in the protocol buffers wire format. toProto
 * writes both fields into a byte stream at once, and the returned Message hands out those bytes.
 * Later calls therefore always see the same content.
 */
package in.ubee.api.profile;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A change of the user's profile, uploaded in its wire form.
 */
public class ProfileUpdate {

    private final String deviceId;
    private final String profile;

    /**
     * @param profile the profile as its JSON text
     */
    public ProfileUpdate(String deviceId, String profile) {
        this.deviceId = deviceId;
        this.profile = profile;
    }

    /**
     * The wire form of an update.
     */
    public interface Message {
        byte[] toByteArray();
    }

    /**
     * @return the protocol buffers message: field 1 the device id, field 2 the profile, each a
     * length-delimited string
     */
    public Message toProto() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeString(out, 1, deviceId);
        writeString(out, 2, profile);
        return new Message() {
            @Override
            public byte[] toByteArray() {
                return out.toByteArray();
            }
        };
    }

    private static void writeString(ByteArrayOutputStream out, int field, String value) {
        if (value == null) {
            return;
        }
        byte[] bytes = value.getBytes(Charset.forName("UTF-8"));
        // The key is the field number shifted left three bits, joined with wire type 2: field 1
        // gives 10 and field 2 gives 18. A null value writes nothing, so that field is absent.
        writeVarint(out, field << 3 | 2);
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, int value) {
        // Each byte carries seven bits, low bits first, with the high bit set while more bytes
        // follow. A length of 300 is written as 0xAC and then 0x02.
        while ((value & ~0x7F) != 0) {
            out.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}

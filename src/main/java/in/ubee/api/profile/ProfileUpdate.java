package in.ubee.api.profile;

/**
 * A change of the user's profile, uploaded in its wire form.
 */
public class ProfileUpdate {

    /**
     * The wire form of an update.
     */
    public interface Message {
        byte[] toByteArray();
    }

    public Message toProto() {
        throw new UnsupportedOperationException("[ubee-http]");
    }
}

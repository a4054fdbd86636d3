/*
 * Thrown through the public UbeeAPIException type when a maps request runs without maps
 * credentials; it carries only a message.
 */
package in.ubee.private_;

import in.ubee.api.exception.UbeeAPIException;

/**
 * A maps request without maps credentials.
 */
public class MapsAuthorizationException extends UbeeAPIException {

    private static final long serialVersionUID = -4470127318736180122L;

    public MapsAuthorizationException(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * Thrown as an SDK exception when the server refuses the credentials or none are held.
 */
package in.ubee.private_;

import in.ubee.resources.exception.UbeeException;

/**
 * The server refused the credentials, or none are held.
 */
public class UnauthorizedException extends UbeeException {

    private static final long serialVersionUID = 3309284415172601945L;

    public UnauthorizedException(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * Thrown by the models' JSON conversions, such as UserProfile.parseToJSON and
 * Category.parseListToJSONArray.
 */
package in.ubee.models.exceptions;

/**
 * JSON that does not map to the model.
 */
public class InvalidMappingException extends ModelException {

    private static final long serialVersionUID = -6601546019237713964L;

    public InvalidMappingException(String detailMessage) {
        super(detailMessage);
    }
}

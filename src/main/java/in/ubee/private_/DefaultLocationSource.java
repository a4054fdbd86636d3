package in.ubee.private_;

import in.ubee.api.models.LocationSource;

/**
 * The location of the device, as the SDK finds it for the app.
 */
public class DefaultLocationSource implements LocationSource {
}

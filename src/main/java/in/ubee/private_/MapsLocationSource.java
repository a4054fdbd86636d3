package in.ubee.private_;

import in.ubee.api.models.LocationSource;

/**
 * The location of the device for the maps of the retails.
 */
public class MapsLocationSource implements LocationSource {
}

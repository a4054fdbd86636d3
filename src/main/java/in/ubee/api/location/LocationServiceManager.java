package in.ubee.api.location;

import in.ubee.private_.LocationMethod;
import in.ubee.private_.MessageHandlerThread;

/**
 * Runs the location updates of {@link LocationService} on its message thread: scheduled (power
 * saving) or continuous.
 */
class LocationServiceManager {

    private LocationService service;
    private final MessageHandlerThread messageHandler;
    private LocationMethod locationMethod;
    private boolean advertisementRequest;

    LocationServiceManager(LocationService service, MessageHandlerThread messageHandler) {
        this.service = service;
        this.messageHandler = messageHandler;
    }

    void attach(LocationService service) {
        this.service = service;
    }

    /** May be null. */
    void setLocationMethod(LocationMethod locationMethod) {
        this.locationMethod = locationMethod;
    }

    /** Read when the requested location arrives, so it may be set after requestLocation. */
    void setAdvertisementRequest(boolean advertisementRequest) {
        this.advertisementRequest = advertisementRequest;
    }

    void requestLocation() {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    void startLocationUpdates() {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    void scheduleLocationUpdates() {
        throw new UnsupportedOperationException("[ubee-location]");
    }

    /** Ends the updates and the service. */
    void stop() {
        throw new UnsupportedOperationException("[ubee-location]");
    }
}

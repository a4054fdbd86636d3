package in.ubee.api.ads.geofencing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;

import in.ubee.api.Ubee;
import in.ubee.api.exception.GeofenceException;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;
import in.ubee.resources.exception.UbeeException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents the Geofence Module configuration parsed from JSON.
 */
public class GeofenceConfig {

    private static final String logTag = LogTags.forClass(GeofenceConfig.class);

    /**
     * The list of micro geofences.
     */
    public List<SimpleGeofence> microGeofences;

    /**
     * The macro geofence.
     */
    public SimpleGeofence macroGeofence;

    /**
     * The time that should be waited in order to load a new geofence configuration.
     */
    public long sleep;

    private GeofenceConfig(List<SimpleGeofence> microGeofences, SimpleGeofence macroGeofence,
            long sleep) {
        this.microGeofences = microGeofences;
        this.macroGeofence = macroGeofence;
        this.sleep = sleep;
    }

    /**
     * Parses the geofence configuration from its JSON representation.
     * @param object The decoded geofence configuration JSON.
     * @return A Geofence Configuration object containing the list of micro geofences, macro
     * geofence and sleep time.
     * @throws GeofenceException Thrown if the geofence configuration JSON is malformed.
     */
    @Nullable
    public static GeofenceConfig parse(@NonNull JSONObject object) throws GeofenceException {
        // A missing "micro" leaves microGeofences null and a missing "macro" leaves macroGeofence
        // null. "sleep" is required. Any failure, including in a single geofence, is reported and
        // rethrown as GeofenceException, so no partial config is returned.
        try {
            List<SimpleGeofence> micro = null;
            JSONArray microJson;
            // getJSONArray throws if "micro" exists but is not an array, which fails the whole
            // parse.
            if (object.has("micro") && (microJson = object.getJSONArray("micro")) != null) {
                micro = new ArrayList<>();
                for (int i = 0; i < microJson.length(); ++i) {
                    JSONObject json = microJson.getJSONObject(i);
                    // Micro geofences trigger on both enter and exit; the macro one below triggers
                    // only on exit.
                    micro.add(new SimpleGeofence(1,
                            Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT,
                            json));
                }
            }
            SimpleGeofence macro = null;
            if (object.has("macro")) {
                macro = new SimpleGeofence(2,
                        Geofence.GEOFENCE_TRANSITION_EXIT, object.getJSONObject("macro"));
            }
            final long sleep = object.getLong("sleep");
            return new GeofenceConfig(micro, macro, sleep);
        } catch (Throwable t) {
            ErrorReporter.report(logTag, t, Ubee.Feature.GEOFENCING);
            throw new GeofenceException(
                    "Geofence Serialization has failed: " + UbeeException.getFormattedMessage(t), t);
        }
    }

    /**
     * Never returns null. Micro geofences come first and the macro one, if any, comes last.
     */
    public ArrayList<SimpleGeofence> getAllGeofences() {
        ArrayList<SimpleGeofence> geofences = new ArrayList<>();
        if (!Preconditions.isNullOrEmpty(microGeofences)) {
            geofences.addAll(microGeofences);
        }

        if (macroGeofence != null) {
            geofences.add(macroGeofence);
        }

        return geofences;
    }

    @Override
    public String toString() {
        return "www.host.example" + microGeofences +
                ", macroGeofence=" + macroGeofence +
                ", sleep=" + sleep +
                '}';
    }
}

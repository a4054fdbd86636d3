package in.ubee.api.ads.geofencing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A single geofence object, defined by its center and radius. */
public class SimpleGeofence implements Parcelable {

    /** The notification responsiveness passed to the platform geofence. */
    private static final int responsivenessMillis = (int) TimeUnit.MINUTES.toMillis(5);

    /** MICRO (1) or MACRO (2). */
    public final int type;

    /** A category to which it might be associated. */
    public final String category;

    /** The internal id of the geofence. */
    public final String id;

    /** The latitude of the center of the geofence. */
    public final double latitude;

    /** The longitude of the center of the geofence. */
    public final double longitude;

    /** The radius of the geofence in meters. */
    public final double radius;

    /** The timestamp in milliseconds after which the geofence expires. */
    public final long expirationDate;

    /**
     * The poll rate used when the user is inside the geofence.
     * Represented in milliseconds
     */
    public final long inPollRate;

    /**
     * The poll rate used when the user is outside the geofence.
     * Represented in milliseconds
     */
    public final long outPollRate;

    /** The transition types that are triggers for this geofence. */
    public final int transitionTypes;

    /** The retail ids of the indoors monitored by this geofence. */
    public final List<String> monitoredRetailIds;

    /** Flag that determines if there is need to trigger the callbacks for transition events. */
    public final boolean trackTransition;

    /**
     * Parses a geofence object from its JSON representation.
     * @param type The type of this geofence.
     * @param transitionTypes The valid transition types for this geofence.
     * @param object The decoded geofence JSON.
     * @throws JSONException Thrown if the geofence JSON is malformed.
     */
    public SimpleGeofence(int type, int transitionTypes, JSONObject object) throws JSONException {
        // Type and transition types come from the caller, not from the JSON, so the same JSON can
        // build either a micro or a macro geofence.
        this.type = type;
        this.transitionTypes = transitionTypes;

        // Uses the id from the JSON if present. Otherwise, generates a uuid.
        id = object.optString("id", randomId());

        // Only micro geofences read a category.
        category = (type == 1) ? object.getString("category")
                : null;
        // Latitude, longitude and radius are required; getDouble throws JSONException if they are
        // missing or not numeric.
        latitude = object.getDouble("lat");
        longitude = object.getDouble("lng");
        radius = object.getDouble("radius");
        // "ttl" is relative, and it becomes an absolute wall-clock time at parse time. For
        // example, parsed at 1,000,000 ms with ttl 60,000 gives expirationDate 1,060,000.
        expirationDate = System.currentTimeMillis() + object.getLong("ttl");
        // Both poll rates are 0 when their keys are absent.
        inPollRate = object.optLong("in_poll_rate");
        outPollRate = object.optLong("out_poll_rate");

        // The monitored indoor ids are optional.
        monitoredRetailIds = new ArrayList<String>();
        // A missing or non-array "indoor_ids" leaves the list empty, never null.
        JSONArray array = object.optJSONArray("indoor_ids");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                monitoredRetailIds.add(array.getString(i));
            }
        }

        // Defaults to false.
        this.trackTransition = object.optBoolean("register_visit", false);
    }

    /**
     * Used when reading rows back from GeofenceDatabase. A null retail list becomes an empty one
     * so that equals, hashCode and writeStringList never see null. A non-null list is stored as
     * given, not copied.
     */
    SimpleGeofence(int type, String category, String id, double latitude, double longitude,
                   double radius, long expirationDate, long inPollRate, long outPollRate,
                   int transitionTypes, boolean trackTransition, List<String> monitoredRetailIds) {
        this.type = type;
        this.category = category;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDate = expirationDate;
        this.inPollRate = inPollRate;
        this.outPollRate = outPollRate;
        this.transitionTypes = transitionTypes;
        this.monitoredRetailIds = (monitoredRetailIds == null ? new ArrayList<String>()
                : monitoredRetailIds);
        this.trackTransition = trackTransition;
    }

    static String randomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Creates a platform geofence object defined by latitude,longitude and radius.
     * @return A geofence object that can be used to start monitoring the proximity of the user.
     */
    public Geofence toPlatformGeofence() {
        // The expiration duration is recomputed from the current time, so it shrinks on every
        // call. With expirationDate 1,060,000 and now 1,000,000 the duration is 60,000 ms. The
        // radius is narrowed to float.
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(transitionTypes)
                .setCircularRegion(latitude, longitude, (float) radius)
                .setExpirationDuration(expirationDate - System.currentTimeMillis())
                .setNotificationResponsiveness(responsivenessMillis)
                .build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field. Any reorder or added field must change both.
        dest.writeInt(this.type);
        dest.writeString(this.category);
        dest.writeString(this.id);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.radius);
        dest.writeLong(this.expirationDate);
        dest.writeLong(this.inPollRate);
        dest.writeLong(this.outPollRate);
        dest.writeInt(this.transitionTypes);
        // Parcel has no boolean write here, so the flag travels as 1 or 0.
        dest.writeInt(this.trackTransition ? 1 : 0);
        dest.writeStringList(this.monitoredRetailIds);
    }

    private SimpleGeofence(Parcel in) {
        this.type = in.readInt();
        this.category = in.readString();
        this.id = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.radius = in.readDouble();
        this.expirationDate = in.readLong();
        this.inPollRate = in.readLong();
        this.outPollRate = in.readLong();
        this.transitionTypes = in.readInt();
        this.trackTransition = in.readInt() != 0;
        // readStringList fills an existing list, so the list must be allocated first.
        this.monitoredRetailIds = new ArrayList<String>();
        in.readStringList(monitoredRetailIds);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<SimpleGeofence> CREATOR =
            new Creator<SimpleGeofence>() {
                @Override
                public SimpleGeofence createFromParcel(Parcel in) {
                    return new SimpleGeofence(in);
                }

                @Override
                public SimpleGeofence[] newArray(int size) {
                    return new SimpleGeofence[size];
                }
            };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SimpleGeofence that = (SimpleGeofence) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. This
        // matches the doubleToLongBits hashing below. id is assumed non-null here and in hashCode.
        return type == that.type
                && Double.compare(that.latitude, latitude) == 0
                && Double.compare(that.longitude, longitude) == 0
                && Double.compare(that.radius, radius) == 0
                && expirationDate == that.expirationDate
                && inPollRate == that.inPollRate
                && outPollRate == that.outPollRate
                && transitionTypes == that.transitionTypes
                && trackTransition == that.trackTransition
                && (category == null ? that.category == null : category.equals(that.category))
                && id.equals(that.id)
                && monitoredRetailIds.equals(that.monitoredRetailIds);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // This uses the same fields as equals, and the two must change together. Category may be
        // null and hashes as 0.
        result = type;
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + id.hashCode();
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(radius);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Each long is folded to an int by XORing its high and low 32-bit halves.
        result = 31 * result + (int) (expirationDate ^ (expirationDate >>> 32));
        result = 31 * result + (int) (inPollRate ^ (inPollRate >>> 32));
        result = 31 * result + (int) (outPollRate ^ (outPollRate >>> 32));
        result = 31 * result + transitionTypes;
        result = 31 * result + monitoredRetailIds.hashCode();
        result = 31 * result + (trackTransition ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Category is not included in this output.
        return "SimpleGeofence{" +
                "type=" + type +
                ", id='" + id + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", expirationDate=" + expirationDate +
                ", inPollRate=" + inPollRate +
                ", outPollRate=" + outPollRate +
                ", transitionTypes=" + transitionTypes +
                ", monitoredRetailIds=" + monitoredRetailIds +
                ", trackTransition=" + trackTransition +
                '}';
    }
}

/*
 * Immutable pair of latitude and longitude kept as strings, both required non-null by the
 * constructor. Equality compares the strings exactly, so "35.0" and "35.00" count as different
 * locations even though they are numerically equal.
 */
package jp.co.weltalin.android.yjtop.domain.model;

final class AutoValue_RichLifetool_Location extends RichLifetool.Location {

    private static final long serialVersionUID = -3058938897859768800L;
    private final String lat;
    private final String lon;

    AutoValue_RichLifetool_Location(
            String lat,
            String lon) {
        if (lat == null) {
            throw new NullPointerException("Null lat");
        }
        this.lat = lat;
        if (lon == null) {
            throw new NullPointerException("Null lon");
        }
        this.lon = lon;
    }

    @Override
    public String getLat() {
        return lat;
    }

    @Override
    public String getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return "Location{"
                + "lat=" + lat + ", "
                + "lon=" + lon
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RichLifetool.Location) {
            RichLifetool.Location that = (RichLifetool.Location) o;
            // Any RichLifetool.Location can match through its getters; lon is checked only when
            // lat already matches.
            return (this.lat.equals(that.getLat()))
                    && (this.lon.equals(that.getLon()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Field order matters, so a location with lat and lon swapped is unequal, and its hash
        // generally differs as well.
        h ^= this.lat.hashCode();
        h *= 1000003;
        h ^= this.lon.hashCode();
        return h;
    }

}

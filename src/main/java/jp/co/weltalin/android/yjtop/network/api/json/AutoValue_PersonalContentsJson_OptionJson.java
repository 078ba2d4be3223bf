/*
 * Immutable value holding lat and lon as strings, both optional, with null-safe equality and
 * hashing.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_OptionJson extends PersonalContentsJson.OptionJson {

  private final String lat;
  private final String lon;

  AutoValue_PersonalContentsJson_OptionJson(
      String lat, 
      String lon) {
    // No checks are made, so either or both values may be null, and no parsing or range check is
    // applied to the strings.
    this.lat = lat;
    this.lon = lon;
  }

  /**
   * 緯度
   */
  @Override
  public String getLat() {
    return lat;
  }

  /**
   * 経度
   */
  @Override
  public String getLon() {
    return lon;
  }

  @Override
  public String toString() {
    return "OptionJson{"
        + "lat=" + lat + ", "
        + "lon=" + lon
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.OptionJson) {
      PersonalContentsJson.OptionJson that = (PersonalContentsJson.OptionJson) o;
      return ((this.lat == null) ? (that.getLat() == null) : this.lat.equals(that.getLat()))
           && ((this.lon == null) ? (that.getLon() == null) : this.lon.equals(that.getLon()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // When both fields are null, each step adds 0, giving 1000003 * 1000003 wrapped to int, which
    // is -721379959.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (lat == null) ? 0 : lat.hashCode();
    h$ *= 1000003;
    h$ ^= (lon == null) ? 0 : lon.hashCode();
    return h$;
  }

}

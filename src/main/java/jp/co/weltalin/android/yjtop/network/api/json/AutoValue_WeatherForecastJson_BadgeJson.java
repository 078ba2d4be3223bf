/*
 * Holds a badge type number and its list of badge weather entries as a value. The list must be
 * non-null but may be empty. equals and hashCode follow the List contract, so both element order
 * and each entry's own equality count.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import java.util.List;

final class AutoValue_WeatherForecastJson_BadgeJson extends WeatherForecastJson.BadgeJson {

  private final int type;
  private final List<WeatherForecastJson.BadgeWeatherJson> badgeWeathersJson;

  AutoValue_WeatherForecastJson_BadgeJson(
      int type,
      List<WeatherForecastJson.BadgeWeatherJson> badgeWeathersJson) {
    this.type = type;
    if (badgeWeathersJson == null) {
      throw new NullPointerException("Null badgeWeathersJson");
    }
    // The list is kept by reference as passed. Changes made to it later through another reference
    // show up in the getter, toString, equals and hashCode.
    this.badgeWeathersJson = badgeWeathersJson;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public List<WeatherForecastJson.BadgeWeatherJson> getBadgeWeathersJson() {
    return badgeWeathersJson;
  }

  @Override
  public String toString() {
    return "BadgeJson{"
         + "type=" + type + ", "
         + "badgeWeathersJson=" + badgeWeathersJson
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WeatherForecastJson.BadgeJson) {
      WeatherForecastJson.BadgeJson that = (WeatherForecastJson.BadgeJson) o;
      return (this.type == that.getType())
           && (this.badgeWeathersJson.equals(that.getBadgeWeathersJson()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= type;
    h *= 1000003;
    h ^= badgeWeathersJson.hashCode();
    return h;
  }

}

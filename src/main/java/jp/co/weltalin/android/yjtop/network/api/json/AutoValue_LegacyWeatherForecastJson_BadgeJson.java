/*
 * An immutable pair of an int type and a non-null list of BadgeWeatherJson. equals compares both
 * values through the getters of any BadgeJson. hashCode mixes them in declaration order.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import java.util.List;

final class AutoValue_LegacyWeatherForecastJson_BadgeJson extends LegacyWeatherForecastJson.BadgeJson {

  private final int type;

  /**
   * Stored as passed in, not copied, so changes made to the list through another reference show up
   * in the getter, equals and hashCode.
   */
  private final List<LegacyWeatherForecastJson.BadgeWeatherJson> badgeWeathersJson;

  AutoValue_LegacyWeatherForecastJson_BadgeJson(final int type, final List<LegacyWeatherForecastJson.BadgeWeatherJson> badgeWeathersJson) {
    // A primitive needs no null check; only the list is checked.
    this.type = type;
    if (badgeWeathersJson == null) {
      throw new NullPointerException("Null badgeWeathersJson");
    }
    this.badgeWeathersJson = badgeWeathersJson;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public List<LegacyWeatherForecastJson.BadgeWeatherJson> getBadgeWeathersJson() {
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
    if (o instanceof LegacyWeatherForecastJson.BadgeJson) {
      LegacyWeatherForecastJson.BadgeJson that = (LegacyWeatherForecastJson.BadgeJson) o;
      // Compares type first with ==, then the lists element by element through List.equals.
      return this.type == that.getType()
          && this.badgeWeathersJson.equals(that.getBadgeWeathersJson());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplying by 1000003 between fields makes the order count, so type and the list hash are
    // not simply xored together.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type;
    h$ *= 1000003;
    h$ ^= badgeWeathersJson.hashCode();
    return h$;
  }
}

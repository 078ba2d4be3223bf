/*
 * An immutable wrapper around one non-null LegacyWeatherJson. equals, hashCode and toString all
 * delegate to that field. equals accepts any LegacyWeatherForecastJson and compares through its
 * getter.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_LegacyWeatherForecastJson extends LegacyWeatherForecastJson {

  private final LegacyWeatherForecastJson.LegacyWeatherJson legacyWeatherJson;

  AutoValue_LegacyWeatherForecastJson(final LegacyWeatherForecastJson.LegacyWeatherJson legacyWeatherJson) {
    // Rejecting null here lets equals, hashCode and toString use the field without checks.
    if (legacyWeatherJson == null) {
      throw new NullPointerException("Null legacyWeatherJson");
    }
    this.legacyWeatherJson = legacyWeatherJson;
  }

  @Override
  public LegacyWeatherForecastJson.LegacyWeatherJson getLegacyWeatherJson() {
    return legacyWeatherJson;
  }

  @Override
  public String toString() {
    return "LegacyWeatherForecastJson{"
        + "legacyWeatherJson=" + legacyWeatherJson
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // instanceof rather than a class check, so other subclasses with an equal getter value also
    // match; a null o returns false.
    if (o instanceof LegacyWeatherForecastJson) {
      LegacyWeatherForecastJson that = (LegacyWeatherForecastJson) o;
      return this.legacyWeatherJson.equals(that.getLegacyWeatherJson());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Computes (1 * 1000003) ^ legacyWeatherJson.hashCode(), the same mixing scheme the sibling
    // value classes use.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= legacyWeatherJson.hashCode();
    return h$;
  }
}

/*
 * Wraps one required WeatherJson as an immutable value. equals, hashCode and toString each
 * delegate to that single nested object.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_WeatherForecastJson extends WeatherForecastJson {

  private final WeatherJson weatherJson;

  AutoValue_WeatherForecastJson(
      WeatherJson weatherJson) {
    // A forecast cannot be built without weather data; a null fails here.
    if (weatherJson == null) {
      throw new NullPointerException("Null weatherJson");
    }
    this.weatherJson = weatherJson;
  }

  @Override
  public WeatherJson getWeatherJson() {
    return weatherJson;
  }

  @Override
  public String toString() {
    return "WeatherForecastJson{"
         + "weatherJson=" + weatherJson
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WeatherForecastJson) {
      WeatherForecastJson that = (WeatherForecastJson) o;
      // Equality and hash rest entirely on the nested WeatherJson's own equals and hashCode.
      return (this.weatherJson.equals(that.getWeatherJson()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= weatherJson.hashCode();
    return h;
  }

}

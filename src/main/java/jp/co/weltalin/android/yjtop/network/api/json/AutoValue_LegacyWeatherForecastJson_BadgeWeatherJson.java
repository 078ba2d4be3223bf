/*
 * An immutable record of one badge weather entry with seven non-null strings and three ints. The
 * constructor checks the strings in parameter order and throws NullPointerException naming the
 * first null one. That check is what lets equals, hashCode and toString call methods on every
 * string field directly. equals accepts any BadgeWeatherJson and compares all ten values through
 * its getters.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_LegacyWeatherForecastJson_BadgeWeatherJson extends LegacyWeatherForecastJson.BadgeWeatherJson {

  private final String name;

  private final String url;

  private final String jis;

  private final String date;

  private final String code;

  private final String telop;

  private final String imageUrl;

  /**
   * No range or unit is enforced on these three ints; any value, negative included, is stored as
   * given.
   */
  private final int precip;

  private final int lowestTemp;

  private final int highestTemp;

  AutoValue_LegacyWeatherForecastJson_BadgeWeatherJson(final String name, final String url, final String jis, final String date, final String code, final String telop, final String imageUrl, final int precip, final int lowestTemp, final int highestTemp) {
    // Fields before a failing check are already assigned when it throws, but the partly built
    // object is never returned.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (url == null) {
      throw new NullPointerException("Null url");
    }
    this.url = url;
    if (jis == null) {
      throw new NullPointerException("Null jis");
    }
    this.jis = jis;
    if (date == null) {
      throw new NullPointerException("Null date");
    }
    this.date = date;
    if (code == null) {
      throw new NullPointerException("Null code");
    }
    this.code = code;
    if (telop == null) {
      throw new NullPointerException("Null telop");
    }
    this.telop = telop;
    if (imageUrl == null) {
      throw new NullPointerException("Null imageUrl");
    }
    this.imageUrl = imageUrl;
    // The ints are copied without checks because primitives cannot be null.
    this.precip = precip;
    this.lowestTemp = lowestTemp;
    this.highestTemp = highestTemp;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public String getJis() {
    return jis;
  }

  @Override
  public String getDate() {
    return date;
  }

  @Override
  public String getCode() {
    return code;
  }

  @Override
  public String getTelop() {
    return telop;
  }

  @Override
  public String getImageUrl() {
    return imageUrl;
  }

  @Override
  public int getPrecip() {
    return precip;
  }

  @Override
  public int getLowestTemp() {
    return lowestTemp;
  }

  @Override
  public int getHighestTemp() {
    return highestTemp;
  }

  /**
   * Lists all ten fields in declaration order as name=value pairs inside BadgeWeatherJson{...}.
   */
  @Override
  public String toString() {
    return "BadgeWeatherJson{"
        + "name=" + name + ", "
        + "url=" + url + ", "
        + "jis=" + jis + ", "
        + "date=" + date + ", "
        + "code=" + code + ", "
        + "telop=" + telop + ", "
        + "imageUrl=" + imageUrl + ", "
        + "precip=" + precip + ", "
        + "lowestTemp=" + lowestTemp + ", "
        + "highestTemp=" + highestTemp
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // instanceof, not a class check, so an instance can equal another BadgeWeatherJson
    // implementation whose getters return the same values; a null o returns false.
    if (o instanceof LegacyWeatherForecastJson.BadgeWeatherJson) {
      LegacyWeatherForecastJson.BadgeWeatherJson that = (LegacyWeatherForecastJson.BadgeWeatherJson) o;
      // Strings are compared by content and ints with ==. The check stops at the first field that
      // differs, starting with name.
      return this.name.equals(that.getName())
          && this.url.equals(that.getUrl())
          && this.jis.equals(that.getJis())
          && this.date.equals(that.getDate())
          && this.code.equals(that.getCode())
          && this.telop.equals(that.getTelop())
          && this.imageUrl.equals(that.getImageUrl())
          && this.precip == that.getPrecip()
          && this.lowestTemp == that.getLowestTemp()
          && this.highestTemp == that.getHighestTemp();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then xors the next field, in the same order as equals,
    // so equal objects get equal hashes. Ints enter as their own value, and overflow wraps as
    // normal int arithmetic does.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= url.hashCode();
    h$ *= 1000003;
    h$ ^= jis.hashCode();
    h$ *= 1000003;
    h$ ^= date.hashCode();
    h$ *= 1000003;
    h$ ^= code.hashCode();
    h$ *= 1000003;
    h$ ^= telop.hashCode();
    h$ *= 1000003;
    h$ ^= imageUrl.hashCode();
    h$ *= 1000003;
    h$ ^= precip;
    h$ *= 1000003;
    h$ ^= lowestTemp;
    h$ *= 1000003;
    h$ ^= highestTemp;
    return h$;
  }
}

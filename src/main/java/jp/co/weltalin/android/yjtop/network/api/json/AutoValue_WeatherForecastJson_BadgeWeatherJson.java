/*
 * Holds one badge weather entry, seven required strings followed by three ints, as an immutable
 * value. The constructor rejects null for each string, so equals and hashCode use the fields
 * directly, and toString lists all ten in declaration order. date is a plain string here. Nothing
 * parses it or checks that lowestTemp is at most highestTemp.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_WeatherForecastJson_BadgeWeatherJson extends WeatherForecastJson.BadgeWeatherJson {

  private final String name;
  private final String url;
  private final String jis;
  private final String date;
  private final String code;
  private final String telop;
  private final String imageUrl;
  private final int precip;
  private final int lowestTemp;
  private final int highestTemp;

  /**
   * Strings are checked in parameter order, name first and imageUrl last. precip, lowestTemp and
   * highestTemp take any value, negatives included, and are not checked.
   */
  AutoValue_WeatherForecastJson_BadgeWeatherJson(
      String name,
      String url,
      String jis,
      String date,
      String code,
      String telop,
      String imageUrl,
      int precip,
      int lowestTemp,
      int highestTemp) {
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
   * Concatenation prints each field as it is; since every string is non-null, none appears as
   * "null".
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
    if (o instanceof WeatherForecastJson.BadgeWeatherJson) {
      WeatherForecastJson.BadgeWeatherJson that = (WeatherForecastJson.BadgeWeatherJson) o;
      // Strings are compared before ints, and && stops at the first mismatch. Two entries that
      // differ only in highestTemp therefore walk every field before returning false.
      return (this.name.equals(that.getName()))
           && (this.url.equals(that.getUrl()))
           && (this.jis.equals(that.getJis()))
           && (this.date.equals(that.getDate()))
           && (this.code.equals(that.getCode()))
           && (this.telop.equals(that.getTelop()))
           && (this.imageUrl.equals(that.getImageUrl()))
           && (this.precip == that.getPrecip())
           && (this.lowestTemp == that.getLowestTemp())
           && (this.highestTemp == that.getHighestTemp());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Ten multiply-then-XOR rounds in field order, with multiplication wrapping on overflow. Int
    // fields go in raw, so a lowestTemp of -3 XORs in 0xFFFFFFFD and flips nearly every bit of h.
    int h = 1;
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= url.hashCode();
    h *= 1000003;
    h ^= jis.hashCode();
    h *= 1000003;
    h ^= date.hashCode();
    h *= 1000003;
    h ^= code.hashCode();
    h *= 1000003;
    h ^= telop.hashCode();
    h *= 1000003;
    h ^= imageUrl.hashCode();
    h *= 1000003;
    h ^= precip;
    h *= 1000003;
    h ^= lowestTemp;
    h *= 1000003;
    h ^= highestTemp;
    return h;
  }

}

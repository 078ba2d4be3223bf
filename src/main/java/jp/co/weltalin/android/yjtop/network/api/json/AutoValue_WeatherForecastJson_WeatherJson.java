/*
 * Holds a weather tool entry with the same eight values as the tool types plus a required badge,
 * all kept as an immutable value. The constructor rejects null for every reference field, badge
 * included, so equals and hashCode call each field directly without null branches. Comparing or
 * hashing two entries therefore also compares or hashes their BadgeJson. For the BadgeJson in this
 * package, that means walking its list of badge weather entries.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_WeatherForecastJson_WeatherJson extends WeatherForecastJson.WeatherJson {

  private final String id;
  private final int selected;
  private final String title;
  private final String unionScheme;
  private final String apkName;
  private final String url;
  private final String icon;
  private final String slk;
  private final WeatherForecastJson.BadgeJson badgeJson;

  /**
   * Takes nine arguments in a fixed order. When several are null, the exception names the first
   * null in that order, and badgeJson is checked last.
   */
  AutoValue_WeatherForecastJson_WeatherJson(
      String id,
      int selected,
      String title,
      String unionScheme,
      String apkName,
      String url,
      String icon,
      String slk,
      WeatherForecastJson.BadgeJson badgeJson) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.selected = selected;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (unionScheme == null) {
      throw new NullPointerException("Null unionScheme");
    }
    this.unionScheme = unionScheme;
    if (apkName == null) {
      throw new NullPointerException("Null apkName");
    }
    this.apkName = apkName;
    if (url == null) {
      throw new NullPointerException("Null url");
    }
    this.url = url;
    if (icon == null) {
      throw new NullPointerException("Null icon");
    }
    this.icon = icon;
    if (slk == null) {
      throw new NullPointerException("Null slk");
    }
    this.slk = slk;
    if (badgeJson == null) {
      throw new NullPointerException("Null badgeJson");
    }
    this.badgeJson = badgeJson;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public int getSelected() {
    return selected;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getUnionScheme() {
    return unionScheme;
  }

  @Override
  public String getApkName() {
    return apkName;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public String getIcon() {
    return icon;
  }

  @Override
  public String getSlk() {
    return slk;
  }

  @Override
  public WeatherForecastJson.BadgeJson getBadgeJson() {
    return badgeJson;
  }

  /**
   * The badge is printed through its own toString, so its fields appear nested inside this entry's
   * text.
   */
  @Override
  public String toString() {
    return "WeatherJson{"
         + "id=" + id + ", "
         + "selected=" + selected + ", "
         + "title=" + title + ", "
         + "unionScheme=" + unionScheme + ", "
         + "apkName=" + apkName + ", "
         + "url=" + url + ", "
         + "icon=" + icon + ", "
         + "slk=" + slk + ", "
         + "badgeJson=" + badgeJson
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WeatherForecastJson.WeatherJson) {
      WeatherForecastJson.WeatherJson that = (WeatherForecastJson.WeatherJson) o;
      // The eight tool fields are compared first and the badge last, and && stops at the first
      // mismatch. The nested badge and its list are compared only when all eight tool fields
      // already match.
      return (this.id.equals(that.getId()))
           && (this.selected == that.getSelected())
           && (this.title.equals(that.getTitle()))
           && (this.unionScheme.equals(that.getUnionScheme()))
           && (this.apkName.equals(that.getApkName()))
           && (this.url.equals(that.getUrl()))
           && (this.icon.equals(that.getIcon()))
           && (this.slk.equals(that.getSlk()))
           && (this.badgeJson.equals(that.getBadgeJson()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes in the badge hash last, after the eight tool fields, using the same
    // multiply-by-1000003-then-XOR step. selected goes in as its raw int.
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= selected;
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= unionScheme.hashCode();
    h *= 1000003;
    h ^= apkName.hashCode();
    h *= 1000003;
    h ^= url.hashCode();
    h *= 1000003;
    h ^= icon.hashCode();
    h *= 1000003;
    h ^= slk.hashCode();
    h *= 1000003;
    h ^= badgeJson.hashCode();
    return h;
  }

}

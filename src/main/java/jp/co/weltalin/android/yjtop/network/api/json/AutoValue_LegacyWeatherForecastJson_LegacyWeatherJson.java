/*
 * An immutable record of one weather entry: seven non-null strings, an unchecked int named
 * selected, and a non-null nested BadgeJson. The constructor checks in parameter order and throws
 * NullPointerException naming the first null reference. equals, hashCode and toString cover all
 * nine fields and delegate to badgeJson's own methods for the nested value.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_LegacyWeatherForecastJson_LegacyWeatherJson extends LegacyWeatherForecastJson.LegacyWeatherJson {

  private final String id;

  /**
   * Accepts any int; no range is enforced here.
   */
  private final int selected;

  private final String title;

  private final String unionScheme;

  private final String apkName;

  private final String url;

  private final String icon;

  private final String slk;

  /**
   * Nested value, so two entries are equal only if their badges are equal too, and the badge's
   * hash feeds into this one.
   */
  private final LegacyWeatherForecastJson.BadgeJson badgeJson;

  AutoValue_LegacyWeatherForecastJson_LegacyWeatherJson(final String id, final int selected, final String title, final String unionScheme, final String apkName, final String url, final String icon, final String slk, final LegacyWeatherForecastJson.BadgeJson badgeJson) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    // Assigned between the id and title checks because a primitive needs no null check.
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
    // The last check, so a null badge surfaces only after every string has passed.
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
  public LegacyWeatherForecastJson.BadgeJson getBadgeJson() {
    return badgeJson;
  }

  @Override
  public String toString() {
    // The nested badge appears through its own toString, so its fields print inline inside this
    // text.
    return "LegacyWeatherJson{"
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
    // Accepts any LegacyWeatherJson implementation and reads its values through the getters; null
    // yields false.
    if (o instanceof LegacyWeatherForecastJson.LegacyWeatherJson) {
      LegacyWeatherForecastJson.LegacyWeatherJson that = (LegacyWeatherForecastJson.LegacyWeatherJson) o;
      // Fields are compared in declaration order with selected compared by ==, and the check stops
      // at the first mismatch.
      return this.id.equals(that.getId())
          && this.selected == that.getSelected()
          && this.title.equals(that.getTitle())
          && this.unionScheme.equals(that.getUnionScheme())
          && this.apkName.equals(that.getApkName())
          && this.url.equals(that.getUrl())
          && this.icon.equals(that.getIcon())
          && this.slk.equals(that.getSlk())
          && this.badgeJson.equals(that.getBadgeJson());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same 1000003 multiply-then-xor scheme in the same field order as equals, ending
    // with badgeJson.hashCode(), so equal entries hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= selected;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= unionScheme.hashCode();
    h$ *= 1000003;
    h$ ^= apkName.hashCode();
    h$ *= 1000003;
    h$ ^= url.hashCode();
    h$ *= 1000003;
    h$ ^= icon.hashCode();
    h$ *= 1000003;
    h$ ^= slk.hashCode();
    h$ *= 1000003;
    h$ ^= badgeJson.hashCode();
    return h$;
  }
}

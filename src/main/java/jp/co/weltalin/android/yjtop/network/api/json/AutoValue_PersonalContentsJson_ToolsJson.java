/*
 * Holds one immutable tool entry with the same eight values as PersonalToolJson, but here every
 * reference field is required: the constructor rejects null for all seven strings. Because of
 * that, equals and hashCode call equals and hashCode on each field directly, with no null
 * branches. selected is a plain int kept as passed.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_ToolsJson extends PersonalContentsJson.ToolsJson {

  private final String id;
  private final int selected;
  private final String title;
  private final String unionScheme;
  private final String apkName;
  private final String url;
  private final String icon;
  private final String slk;

  /**
   * Checks run in parameter order, so when several arguments are null the exception names the
   * first of them. The partly built object is never handed back.
   */
  AutoValue_PersonalContentsJson_ToolsJson(
      String id,
      int selected,
      String title,
      String unionScheme,
      String apkName,
      String url,
      String icon,
      String slk) {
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
  public String toString() {
    return "ToolsJson{"
         + "id=" + id + ", "
         + "selected=" + selected + ", "
         + "title=" + title + ", "
         + "unionScheme=" + unionScheme + ", "
         + "apkName=" + apkName + ", "
         + "url=" + url + ", "
         + "icon=" + icon + ", "
         + "slk=" + slk
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ToolsJson and compares through its getters, so two implementations with matching
    // values are equal. The int selected uses ==.
    if (o instanceof PersonalContentsJson.ToolsJson) {
      PersonalContentsJson.ToolsJson that = (PersonalContentsJson.ToolsJson) o;
      return (this.id.equals(that.getId()))
           && (this.selected == that.getSelected())
           && (this.title.equals(that.getTitle()))
           && (this.unionScheme.equals(that.getUnionScheme()))
           && (this.apkName.equals(that.getApkName()))
           && (this.url.equals(that.getUrl()))
           && (this.icon.equals(that.getIcon()))
           && (this.slk.equals(that.getSlk()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the eight fields in declaration order: for each one, h = h * 1000003, then h ^= that
    // field's hash, with int overflow wrapping. Swapping two field values, such as title and url,
    // generally changes the result.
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
    return h;
  }

}

/*
 * Holds one immutable tool entry of eight values and gives it value semantics. The constructor
 * checks and stores the fields, the getters return them unchanged, and equals, hashCode and
 * toString all use the same eight fields in the same order. id, title and slk must be non-null.
 * unionScheme, apkName, url and icon may be null, so only those four get null-aware handling
 * below.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_PersonalToolJson extends PersonalContentsJson.PersonalToolJson {

  private final String id;
  private final int selected;
  private final String title;
  private final String unionScheme;
  private final String apkName;
  private final String url;
  private final String icon;
  private final String slk;

  /**
   * Null checks run in field order, so a call with both id and title null fails on id first.
   * selected is a primitive and accepts any int, including zero or negatives.
   */
  AutoValue_PersonalContentsJson_PersonalToolJson(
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
    this.unionScheme = unionScheme;
    this.apkName = apkName;
    this.url = url;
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
    return "PersonalToolJson{"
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
    // Matches any PersonalToolJson and reads the other side through its getters. The four nullable
    // fields treat two nulls as equal. id, title and slk call equals directly, because the
    // constructor ruled out null on this side; a null from the other getter just yields false.
    if (o instanceof PersonalContentsJson.PersonalToolJson) {
      PersonalContentsJson.PersonalToolJson that = (PersonalContentsJson.PersonalToolJson) o;
      return (this.id.equals(that.getId()))
           && (this.selected == that.getSelected())
           && (this.title.equals(that.getTitle()))
           && ((this.unionScheme == null) ? (that.getUnionScheme() == null) : this.unionScheme.equals(that.getUnionScheme()))
           && ((this.apkName == null) ? (that.getApkName() == null) : this.apkName.equals(that.getApkName()))
           && ((this.url == null) ? (that.getUrl() == null) : this.url.equals(that.getUrl()))
           && ((this.icon == null) ? (that.getIcon() == null) : this.icon.equals(that.getIcon()))
           && (this.slk.equals(that.getSlk()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in one field, so field order matters, and int
    // overflow simply wraps. A null optional field contributes 0, and selected goes in as its raw
    // int value.
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= selected;
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= (unionScheme == null) ? 0 : unionScheme.hashCode();
    h *= 1000003;
    h ^= (apkName == null) ? 0 : apkName.hashCode();
    h *= 1000003;
    h ^= (url == null) ? 0 : url.hashCode();
    h *= 1000003;
    h ^= (icon == null) ? 0 : icon.hashCode();
    h *= 1000003;
    h ^= slk.hashCode();
    return h;
  }

}

/*
 * Holds one immutable skin entry of seven values and gives it value semantics through equals,
 * hashCode and toString over the same fields in declaration order. The constructor checks nothing,
 * so every reference field, including balloon, may be null. Each such field is therefore compared
 * and hashed with a null-aware branch.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_SkinJson extends PersonalContentsJson.SkinJson {

  private final String id;
  private final boolean isExpire;
  private final String name;
  private final String url;
  private final int version;
  private final int selectType;
  private final PersonalContentsJson.BalloonJson balloon;

  /**
   * Stores nulls for id, name, url and balloon without complaint. version and selectType take any
   * int.
   */
  AutoValue_PersonalContentsJson_SkinJson(
      String id,
      boolean isExpire,
      String name,
      String url,
      int version,
      int selectType,
      PersonalContentsJson.BalloonJson balloon) {
    this.id = id;
    this.isExpire = isExpire;
    this.name = name;
    this.url = url;
    this.version = version;
    this.selectType = selectType;
    this.balloon = balloon;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public boolean getIsExpire() {
    return isExpire;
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
  public int getVersion() {
    return version;
  }

  @Override
  public int getSelectType() {
    return selectType;
  }

  @Override
  public PersonalContentsJson.BalloonJson getBalloon() {
    return balloon;
  }

  @Override
  public String toString() {
    return "SkinJson{"
         + "id=" + id + ", "
         + "isExpire=" + isExpire + ", "
         + "name=" + name + ", "
         + "url=" + url + ", "
         + "version=" + version + ", "
         + "selectType=" + selectType + ", "
         + "balloon=" + balloon
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.SkinJson) {
      PersonalContentsJson.SkinJson that = (PersonalContentsJson.SkinJson) o;
      // Two nulls count as equal for each reference field. balloon delegates to
      // BalloonJson.equals, so skin equality also depends on how that type defines its own.
      return ((this.id == null) ? (that.getId() == null) : this.id.equals(that.getId()))
           && (this.isExpire == that.getIsExpire())
           && ((this.name == null) ? (that.getName() == null) : this.name.equals(that.getName()))
           && ((this.url == null) ? (that.getUrl() == null) : this.url.equals(that.getUrl()))
           && (this.version == that.getVersion())
           && (this.selectType == that.getSelectType())
           && ((this.balloon == null) ? (that.getBalloon() == null) : this.balloon.equals(that.getBalloon()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (id == null) ? 0 : id.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false, so the boolean adds
    // the same as its boxed form would.
    h ^= isExpire ? 1231 : 1237;
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= (url == null) ? 0 : url.hashCode();
    h *= 1000003;
    h ^= version;
    h *= 1000003;
    h ^= selectType;
    h *= 1000003;
    // A null balloon adds 0, the same as a balloon whose own hash is 0.
    h ^= (balloon == null) ? 0 : balloon.hashCode();
    return h;
  }

}

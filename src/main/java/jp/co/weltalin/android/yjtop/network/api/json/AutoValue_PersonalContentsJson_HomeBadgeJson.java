/*
 * Immutable value for a home badge made of two ints and an optional custom title, with equals,
 * hashCode and toString derived from those three fields.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_HomeBadgeJson extends PersonalContentsJson.HomeBadgeJson {

  private final int type;
  private final int count;
  private final PersonalContentsJson.HomeCustomTitleJson customTitleJson;

  /**
   * Performs no null checks, so customTitleJson may be null, and type and count take any int
   * value, including zero.
   */
  AutoValue_PersonalContentsJson_HomeBadgeJson(
      int type, 
      int count, 
      PersonalContentsJson.HomeCustomTitleJson customTitleJson) {
    this.type = type;
    this.count = count;
    this.customTitleJson = customTitleJson;
  }

  /**
   * タイプ
   */
  @Override
  public int getType() {
    return type;
  }

  /**
   * カウント
   */
  @Override
  public int getCount() {
    return count;
  }

  @Override
  public PersonalContentsJson.HomeCustomTitleJson getCustomTitleJson() {
    return customTitleJson;
  }

  @Override
  public String toString() {
    return "HomeBadgeJson{"
        + "type=" + type + ", "
        + "count=" + count + ", "
        + "customTitleJson=" + customTitleJson
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.HomeBadgeJson) {
      PersonalContentsJson.HomeBadgeJson that = (PersonalContentsJson.HomeBadgeJson) o;
      return (this.type == that.getType())
           && (this.count == that.getCount())
           && ((this.customTitleJson == null) ? (that.getCustomTitleJson() == null) : this.customTitleJson.equals(that.getCustomTitleJson()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With type 2, the first step yields 1000003 ^ 2 = 1000001. A null customTitleJson contributes
    // 0, which matches equals, where two null titles compare equal.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type;
    h$ *= 1000003;
    h$ ^= count;
    h$ *= 1000003;
    h$ ^= (customTitleJson == null) ? 0 : customTitleJson.hashCode();
    return h$;
  }

}

/*
 * Immutable value pairing a tool with its home badge. Both parts are mandatory, and equality and
 * hashing delegate to those two objects.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_HomeToolsJson extends PersonalContentsJson.HomeToolsJson {

  private final PersonalContentsJson.ToolsJson toolsJson;
  private final PersonalContentsJson.HomeBadgeJson badgeJson;

  AutoValue_PersonalContentsJson_HomeToolsJson(
      PersonalContentsJson.ToolsJson toolsJson, 
      PersonalContentsJson.HomeBadgeJson badgeJson) {
    // A null toolsJson is reported before a null badgeJson, so when both are missing only
    // toolsJson appears in the exception message.
    if (toolsJson == null) {
      throw new NullPointerException("Null toolsJson");
    }
    this.toolsJson = toolsJson;
    if (badgeJson == null) {
      throw new NullPointerException("Null badgeJson");
    }
    this.badgeJson = badgeJson;
  }

  @Override
  public PersonalContentsJson.ToolsJson getToolsJson() {
    return toolsJson;
  }

  @Override
  public PersonalContentsJson.HomeBadgeJson getBadgeJson() {
    return badgeJson;
  }

  @Override
  public String toString() {
    return "HomeToolsJson{"
        + "toolsJson=" + toolsJson + ", "
        + "badgeJson=" + badgeJson
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.HomeToolsJson) {
      PersonalContentsJson.HomeToolsJson that = (PersonalContentsJson.HomeToolsJson) o;
      // No null guards are needed here because the constructor rejects nulls. Equality therefore
      // rests entirely on the equals of the nested tool and badge objects, and the hash rests on
      // their hashCode.
      return (this.toolsJson.equals(that.getToolsJson()))
           && (this.badgeJson.equals(that.getBadgeJson()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= toolsJson.hashCode();
    h$ *= 1000003;
    h$ ^= badgeJson.hashCode();
    return h$;
  }

}

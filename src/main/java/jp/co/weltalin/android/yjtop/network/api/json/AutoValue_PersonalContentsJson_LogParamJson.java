/*
 * Immutable value pairing slk with a set of custom keys. Both are required, and together they
 * define equality, hashing and the text form.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_LogParamJson extends PersonalContentsJson.LogParamJson {

  private final String slk;
  private final PersonalContentsJson.CustomKeysJson customKeysJson;

  AutoValue_PersonalContentsJson_LogParamJson(
      String slk, 
      PersonalContentsJson.CustomKeysJson customKeysJson) {
    // slk is checked before customKeysJson, so the NullPointerException names slk when both are
    // null. An empty slk string is accepted.
    if (slk == null) {
      throw new NullPointerException("Null slk");
    }
    this.slk = slk;
    if (customKeysJson == null) {
      throw new NullPointerException("Null customKeysJson");
    }
    this.customKeysJson = customKeysJson;
  }

  @Override
  public String getSlk() {
    return slk;
  }

  @Override
  public PersonalContentsJson.CustomKeysJson getCustomKeysJson() {
    return customKeysJson;
  }

  @Override
  public String toString() {
    return "LogParamJson{"
        + "slk=" + slk + ", "
        + "customKeysJson=" + customKeysJson
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.LogParamJson) {
      PersonalContentsJson.LogParamJson that = (PersonalContentsJson.LogParamJson) o;
      return (this.slk.equals(that.getSlk()))
           && (this.customKeysJson.equals(that.getCustomKeysJson()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Both fields are non-null, so no null branch is needed. The hash is ((1 * 1000003) ^ slk
    // hash) * 1000003 ^ customKeysJson hash, with int overflow wrapping.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= slk.hashCode();
    h$ *= 1000003;
    h$ ^= customKeysJson.hashCode();
    return h$;
  }

}

/*
 * Wraps a single non-null text string as an immutable value whose equals and hashCode depend only
 * on that string.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_TextJson extends PersonalContentsJson.TextJson {

  private final String text;

  AutoValue_PersonalContentsJson_TextJson(
      String text) {
    if (text == null) {
      throw new NullPointerException("Null text");
    }
    this.text = text;
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public String toString() {
    return "TextJson{"
         + "text=" + text
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.TextJson) {
      PersonalContentsJson.TextJson that = (PersonalContentsJson.TextJson) o;
      // text is never null here, so equals is called on it directly; a null from the other
      // object's getter just yields false.
      return (this.text.equals(that.getText()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For text "a" (hash 97) the result is 1 * 1000003 ^ 97 = 999970.
    int h = 1;
    h *= 1000003;
    h ^= text.hashCode();
    return h;
  }

}

/*
 * Holds three required strings, a title and two text parts, as an immutable value with equality
 * over all three. Its accessors use the plain names title(), firstText() and secondText() rather
 * than get-prefixed ones. equals reads the other object through those same accessors.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PublicContentsJson_PrivacyPolicyJson extends PublicContentsJson.PrivacyPolicyJson {

  private final String title;
  private final String firstText;
  private final String secondText;

  /**
   * Each of the three strings must be non-null, so a missing part fails here with a
   * NullPointerException that names it.
   */
  AutoValue_PublicContentsJson_PrivacyPolicyJson(
      String title,
      String firstText,
      String secondText) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (firstText == null) {
      throw new NullPointerException("Null firstText");
    }
    this.firstText = firstText;
    if (secondText == null) {
      throw new NullPointerException("Null secondText");
    }
    this.secondText = secondText;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String firstText() {
    return firstText;
  }

  @Override
  public String secondText() {
    return secondText;
  }

  @Override
  public String toString() {
    return "PrivacyPolicyJson{"
         + "title=" + title + ", "
         + "firstText=" + firstText + ", "
         + "secondText=" + secondText
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PublicContentsJson.PrivacyPolicyJson) {
      PublicContentsJson.PrivacyPolicyJson that = (PublicContentsJson.PrivacyPolicyJson) o;
      // No null branches are needed, because all three fields are guaranteed non-null on this
      // side.
      return (this.title.equals(that.title()))
           && (this.firstText.equals(that.firstText()))
           && (this.secondText.equals(that.secondText()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With every field non-null, hashing never branches: there are three multiply-then-XOR rounds,
    // one per field in order.
    int h = 1;
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= firstText.hashCode();
    h *= 1000003;
    h ^= secondText.hashCode();
    return h;
  }

}

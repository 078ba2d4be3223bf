/*
 * Immutable value pairing a required name with an optional color, which is compared, hashed and
 * printed using both fields.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_HomeCustomTitleJson extends PersonalContentsJson.HomeCustomTitleJson {

  private final String name;
  private final String color;

  AutoValue_PersonalContentsJson_HomeCustomTitleJson(
      String name, 
      String color) {
    // Only name is required, and a null name throws NullPointerException. color is kept as given,
    // including null, in which case toString prints it as null.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.color = color;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getColor() {
    return color;
  }

  @Override
  public String toString() {
    return "HomeCustomTitleJson{"
        + "name=" + name + ", "
        + "color=" + color
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.HomeCustomTitleJson) {
      PersonalContentsJson.HomeCustomTitleJson that = (PersonalContentsJson.HomeCustomTitleJson) o;
      // name is compared directly because the constructor guarantees it is non-null, while color
      // uses the null-safe comparison.
      return (this.name.equals(that.getName()))
           && ((this.color == null) ? (that.getColor() == null) : this.color.equals(that.getColor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (color == null) ? 0 : color.hashCode();
    return h$;
  }

}

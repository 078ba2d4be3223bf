/*
 * Groups four lists of tools from the personal contents response into one immutable value. The
 * constructor requires all four lists, and the getters hand back the same list objects. equals,
 * hashCode and toString work element by element through the lists' own methods.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import java.util.List;

final class AutoValue_PersonalContentsJson_LifetoolJson extends PersonalContentsJson.LifetoolJson {

  private final List<PersonalContentsJson.HomeToolsJson> homeToolsJsons;
  private final List<PersonalContentsJson.ToolsJson> mainToolsJsons;
  private final List<PersonalContentsJson.AllToolsJson> allToolsJsons;
  private final List<PersonalContentsJson.PersonalToolJson> personalTools;

  AutoValue_PersonalContentsJson_LifetoolJson(
      List<PersonalContentsJson.HomeToolsJson> homeToolsJsons, 
      List<PersonalContentsJson.ToolsJson> mainToolsJsons, 
      List<PersonalContentsJson.AllToolsJson> allToolsJsons, 
      List<PersonalContentsJson.PersonalToolJson> personalTools) {
    // Each list must be non-null; they are checked in parameter order, and the first null one is
    // named in the NullPointerException. Empty lists are accepted. Each list is stored by
    // reference without copying, so later changes to a caller's list are visible through the
    // getters.
    if (homeToolsJsons == null) {
      throw new NullPointerException("Null homeToolsJsons");
    }
    this.homeToolsJsons = homeToolsJsons;
    if (mainToolsJsons == null) {
      throw new NullPointerException("Null mainToolsJsons");
    }
    this.mainToolsJsons = mainToolsJsons;
    if (allToolsJsons == null) {
      throw new NullPointerException("Null allToolsJsons");
    }
    this.allToolsJsons = allToolsJsons;
    if (personalTools == null) {
      throw new NullPointerException("Null personalTools");
    }
    this.personalTools = personalTools;
  }

  /**
   * Homeに表示されるツール一覧
   */
  @Override
  public List<PersonalContentsJson.HomeToolsJson> getHomeToolsJsons() {
    return homeToolsJsons;
  }

  /**
   * メインツール一覧
   */
  @Override
  public List<PersonalContentsJson.ToolsJson> getMainToolsJsons() {
    return mainToolsJsons;
  }

  /**
   * 全ツール一覧
   */
  @Override
  public List<PersonalContentsJson.AllToolsJson> getAllToolsJsons() {
    return allToolsJsons;
  }

  /**
   * パーソナルツール一覧
   */
  @Override
  public List<PersonalContentsJson.PersonalToolJson> getPersonalTools() {
    return personalTools;
  }

  @Override
  public String toString() {
    return "LifetoolJson{"
        + "homeToolsJsons=" + homeToolsJsons + ", "
        + "mainToolsJsons=" + mainToolsJsons + ", "
        + "allToolsJsons=" + allToolsJsons + ", "
        + "personalTools=" + personalTools
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.LifetoolJson) {
      PersonalContentsJson.LifetoolJson that = (PersonalContentsJson.LifetoolJson) o;
      // List equality compares elements pairwise in order, so the same tools in a different order
      // make two instances unequal.
      return (this.homeToolsJsons.equals(that.getHomeToolsJsons()))
           && (this.mainToolsJsons.equals(that.getMainToolsJsons()))
           && (this.allToolsJsons.equals(that.getAllToolsJsons()))
           && (this.personalTools.equals(that.getPersonalTools()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each list's hash comes from its elements, so the result stays stable only while the stored
    // lists are left unchanged. An empty list still contributes its hash of 1 rather than 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= homeToolsJsons.hashCode();
    h$ *= 1000003;
    h$ ^= mainToolsJsons.hashCode();
    h$ *= 1000003;
    h$ ^= allToolsJsons.hashCode();
    h$ *= 1000003;
    h$ ^= personalTools.hashCode();
    return h$;
  }

}

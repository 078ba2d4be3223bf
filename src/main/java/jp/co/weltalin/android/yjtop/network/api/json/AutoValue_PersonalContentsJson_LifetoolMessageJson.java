/*
 * Carries one life-tool message as an immutable value of twelve fields: an id, two flags, link and
 * image URLs, three text parts, log parameters, timestamps, an open target and an option. The
 * constructor enforces which fields must be present. equals, hashCode and toString cover all
 * twelve fields and treat the two optional ones with null-safe logic, so equal instances hash
 * alike.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_LifetoolMessageJson extends PersonalContentsJson.LifetoolMessageJson {

  private final String informationId;
  private final boolean hideInTap;
  private final boolean storeData;
  private final String linkUrl;
  private final String imageUrl;
  private final PersonalContentsJson.TextJson label;
  private final PersonalContentsJson.TextJson mainMessage;
  private final PersonalContentsJson.TextJson subMessage;
  private final PersonalContentsJson.LogParamJson logParam;
  private final PersonalContentsJson.TimestampsJson timestamps;
  private final String openTarget;
  private final PersonalContentsJson.OptionJson option;

  /**
   * Eight reference fields are mandatory: informationId, linkUrl, imageUrl, label, mainMessage,
   * subMessage, logParam and timestamps. Each is rejected with a NullPointerException naming it,
   * checked in this order so only the first null is reported; empty strings pass. openTarget and
   * option are the only reference fields allowed to be null, and the two booleans need no check.
   */
  AutoValue_PersonalContentsJson_LifetoolMessageJson(
      String informationId, 
      boolean hideInTap, 
      boolean storeData, 
      String linkUrl, 
      String imageUrl, 
      PersonalContentsJson.TextJson label, 
      PersonalContentsJson.TextJson mainMessage, 
      PersonalContentsJson.TextJson subMessage, 
      PersonalContentsJson.LogParamJson logParam, 
      PersonalContentsJson.TimestampsJson timestamps, 
      String openTarget, 
      PersonalContentsJson.OptionJson option) {
    if (informationId == null) {
      throw new NullPointerException("Null informationId");
    }
    this.informationId = informationId;
    this.hideInTap = hideInTap;
    this.storeData = storeData;
    if (linkUrl == null) {
      throw new NullPointerException("Null linkUrl");
    }
    this.linkUrl = linkUrl;
    if (imageUrl == null) {
      throw new NullPointerException("Null imageUrl");
    }
    this.imageUrl = imageUrl;
    if (label == null) {
      throw new NullPointerException("Null label");
    }
    this.label = label;
    if (mainMessage == null) {
      throw new NullPointerException("Null mainMessage");
    }
    this.mainMessage = mainMessage;
    if (subMessage == null) {
      throw new NullPointerException("Null subMessage");
    }
    this.subMessage = subMessage;
    if (logParam == null) {
      throw new NullPointerException("Null logParam");
    }
    this.logParam = logParam;
    if (timestamps == null) {
      throw new NullPointerException("Null timestamps");
    }
    this.timestamps = timestamps;
    // openTarget and option are stored without a check, so their getters may return null and
    // callers must handle that.
    this.openTarget = openTarget;
    this.option = option;
  }

  @Override
  public String getInformationId() {
    return informationId;
  }

  @Override
  public boolean isHideInTap() {
    return hideInTap;
  }

  @Override
  public boolean isStoreData() {
    return storeData;
  }

  @Override
  public String getLinkUrl() {
    return linkUrl;
  }

  @Override
  public String getImageUrl() {
    return imageUrl;
  }

  @Override
  public PersonalContentsJson.TextJson getLabel() {
    return label;
  }

  @Override
  public PersonalContentsJson.TextJson getMainMessage() {
    return mainMessage;
  }

  @Override
  public PersonalContentsJson.TextJson getSubMessage() {
    return subMessage;
  }

  @Override
  public PersonalContentsJson.LogParamJson getLogParam() {
    return logParam;
  }

  @Override
  public PersonalContentsJson.TimestampsJson getTimestamps() {
    return timestamps;
  }

  @Override
  public String getOpenTarget() {
    return openTarget;
  }

  @Override
  public PersonalContentsJson.OptionJson getOption() {
    return option;
  }

  @Override
  public String toString() {
    // All twelve fields are printed in declaration order, and the two optional fields are shown as
    // null when absent.
    return "LifetoolMessageJson{"
        + "informationId=" + informationId + ", "
        + "hideInTap=" + hideInTap + ", "
        + "storeData=" + storeData + ", "
        + "linkUrl=" + linkUrl + ", "
        + "imageUrl=" + imageUrl + ", "
        + "label=" + label + ", "
        + "mainMessage=" + mainMessage + ", "
        + "subMessage=" + subMessage + ", "
        + "logParam=" + logParam + ", "
        + "timestamps=" + timestamps + ", "
        + "openTarget=" + openTarget + ", "
        + "option=" + option
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.LifetoolMessageJson) {
      PersonalContentsJson.LifetoolMessageJson that = (PersonalContentsJson.LifetoolMessageJson) o;
      // Mandatory fields are compared with a plain equals call, because the constructor rules out
      // null on this side. The booleans use ==, and only openTarget and option need the null-safe
      // form, where two nulls count as equal. The other object may be any LifetoolMessageJson,
      // read through its getters.
      return (this.informationId.equals(that.getInformationId()))
           && (this.hideInTap == that.isHideInTap())
           && (this.storeData == that.isStoreData())
           && (this.linkUrl.equals(that.getLinkUrl()))
           && (this.imageUrl.equals(that.getImageUrl()))
           && (this.label.equals(that.getLabel()))
           && (this.mainMessage.equals(that.getMainMessage()))
           && (this.subMessage.equals(that.getSubMessage()))
           && (this.logParam.equals(that.getLogParam()))
           && (this.timestamps.equals(that.getTimestamps()))
           && ((this.openTarget == null) ? (that.getOpenTarget() == null) : this.openTarget.equals(that.getOpenTarget()))
           && ((this.option == null) ? (that.getOption() == null) : this.option.equals(that.getOption()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= informationId.hashCode();
    h$ *= 1000003;
    // Booleans enter the hash as 1231 for true and 1237 for false, the same numbers
    // Boolean.hashCode returns. For example, with hideInTap true, this step XORs 1231 into the
    // running value after multiplying it by 1000003.
    h$ ^= hideInTap ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= storeData ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= linkUrl.hashCode();
    h$ *= 1000003;
    h$ ^= imageUrl.hashCode();
    h$ *= 1000003;
    h$ ^= label.hashCode();
    h$ *= 1000003;
    h$ ^= mainMessage.hashCode();
    h$ *= 1000003;
    h$ ^= subMessage.hashCode();
    h$ *= 1000003;
    h$ ^= logParam.hashCode();
    h$ *= 1000003;
    h$ ^= timestamps.hashCode();
    h$ *= 1000003;
    // Absent optional fields add 0, so an instance with both openTarget and option null differs in
    // hash from one with values only through these last two steps.
    h$ ^= (openTarget == null) ? 0 : openTarget.hashCode();
    h$ *= 1000003;
    h$ ^= (option == null) ? 0 : option.hashCode();
    return h$;
  }

}

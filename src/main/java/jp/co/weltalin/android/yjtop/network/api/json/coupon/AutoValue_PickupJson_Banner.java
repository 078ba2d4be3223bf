/*
 * Immutable value for a coupon pickup banner holding an image type, image URL, link URL and aid,
 * with text form, equality and hashing all computed from those four fields.
 */
package jp.co.weltalin.android.yjtop.network.api.json.coupon;

final class AutoValue_PickupJson_Banner extends PickupJson.Banner {

  private final Integer imageType;

  private final String imageUrl;

  private final String url;

  private final Integer aid;

  AutoValue_PickupJson_Banner(
      Integer imageType,
      String imageUrl,
      String url,
      Integer aid) {
    // Each argument is checked in parameter order and the first null one names the exception, so
    // equals and hashCode can dereference every field without checks.
    if (imageType == null) {
      throw new NullPointerException("Null imageType");
    }
    this.imageType = imageType;
    if (imageUrl == null) {
      throw new NullPointerException("Null imageUrl");
    }
    this.imageUrl = imageUrl;
    if (url == null) {
      throw new NullPointerException("Null url");
    }
    this.url = url;
    if (aid == null) {
      throw new NullPointerException("Null aid");
    }
    this.aid = aid;
  }

  @Override
  public Integer getImageType() {
    return imageType;
  }

  @Override
  public String getImageUrl() {
    return imageUrl;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public Integer getAid() {
    return aid;
  }

  @Override
  public String toString() {
    return "Banner{"
        + "imageType=" + imageType + ", "
        + "imageUrl=" + imageUrl + ", "
        + "url=" + url + ", "
        + "aid=" + aid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Comparison goes through the getters of any PickupJson.Banner, so another implementation
    // holding equal values compares equal to this one.
    if (o instanceof PickupJson.Banner) {
      PickupJson.Banner that = (PickupJson.Banner) o;
      return (this.imageType.equals(that.getImageType()))
          && (this.imageUrl.equals(that.getImageUrl()))
          && (this.url.equals(that.getUrl()))
          && (this.aid.equals(that.getAid()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running value by 1000003 and then XORing in that
    // field's hash, so swapping two fields' values changes the result; int overflow wraps
    // silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= imageType.hashCode();
    h$ *= 1000003;
    h$ ^= imageUrl.hashCode();
    h$ *= 1000003;
    h$ ^= url.hashCode();
    h$ *= 1000003;
    h$ ^= aid.hashCode();
    return h$;
  }

}

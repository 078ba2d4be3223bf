/*
 * Holds one balloon entry of the personal contents response as an immutable value. The constructor
 * validates and stores eight fields, and the getters return them unchanged. equals, hashCode and
 * toString are all built from those same eight fields, so equal instances hash alike. Four string
 * fields are mandatory and three may be null, and the comparison and hashing code handle the two
 * groups differently.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_BalloonJson extends PersonalContentsJson.BalloonJson {

  private final String title;
  private final String url;
  private final int hideCount;
  private final String id;
  private final String imageUrl;
  private final String backgroundColor;
  private final String textColor;
  private final String type;

  /**
   * Rejects a null title, url, id or type by throwing NullPointerException with the field name.
   * The checks run in parameter order, so only the first missing field is reported. imageUrl,
   * backgroundColor and textColor are stored even when null, and hideCount accepts any int,
   * including zero and negative values.
   */
  AutoValue_PersonalContentsJson_BalloonJson(
      String title, 
      String url, 
      int hideCount, 
      String id, 
      String imageUrl, 
      String backgroundColor, 
      String textColor, 
      String type) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (url == null) {
      throw new NullPointerException("Null url");
    }
    this.url = url;
    this.hideCount = hideCount;
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.imageUrl = imageUrl;
    this.backgroundColor = backgroundColor;
    this.textColor = textColor;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
  }

  /**
   * 表示テキスト。
   */
  @Override
  public String getTitle() {
    return title;
  }

  /**
   * リンクURL。
   */
  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public int getHideCount() {
    return hideCount;
  }

  /**
   * コンテンツを一意に識別するキー
   */
  @Override
  public String getId() {
    return id;
  }

  /**
   * サムネイル画像のURL。
   */
  @Override
  public String getImageUrl() {
    return imageUrl;
  }

  /**
   * バルーンの背景色。
   */
  @Override
  public String getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * テキスト色
   */
  @Override
  public String getTextColor() {
    return textColor;
  }

  @Override
  public String getType() {
    return type;
  }

  /**
   * Null optional fields appear as the text null, because string concatenation renders them that
   * way.
   */
  @Override
  public String toString() {
    return "BalloonJson{"
        + "title=" + title + ", "
        + "url=" + url + ", "
        + "hideCount=" + hideCount + ", "
        + "id=" + id + ", "
        + "imageUrl=" + imageUrl + ", "
        + "backgroundColor=" + backgroundColor + ", "
        + "textColor=" + textColor + ", "
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any BalloonJson can be equal to this one, not only this class, because the other object's
    // fields are read through its getters. For the three nullable strings, two nulls count as
    // equal, while null against a value does not.
    if (o instanceof PersonalContentsJson.BalloonJson) {
      PersonalContentsJson.BalloonJson that = (PersonalContentsJson.BalloonJson) o;
      return (this.title.equals(that.getTitle()))
           && (this.url.equals(that.getUrl()))
           && (this.hideCount == that.getHideCount())
           && (this.id.equals(that.getId()))
           && ((this.imageUrl == null) ? (that.getImageUrl() == null) : this.imageUrl.equals(that.getImageUrl()))
           && ((this.backgroundColor == null) ? (that.getBackgroundColor() == null) : this.backgroundColor.equals(that.getBackgroundColor()))
           && ((this.textColor == null) ? (that.getTextColor() == null) : this.textColor.equals(that.getTextColor()))
           && (this.type.equals(that.getType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each field is folded in by multiplying by 1000003 and then XORing its hash.
    // Null fields add 0, and hideCount goes in as its raw int. For a title hashing to 2, the first
    // step gives 1000003 ^ 2 = 1000001, and later products wrap on int overflow without error.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= url.hashCode();
    h$ *= 1000003;
    h$ ^= hideCount;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= (imageUrl == null) ? 0 : imageUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (backgroundColor == null) ? 0 : backgroundColor.hashCode();
    h$ *= 1000003;
    h$ ^= (textColor == null) ? 0 : textColor.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    return h$;
  }

}

/*
 * Collects login-promotion settings through chained setters and turns them into an immutable
 * LoginPromotionViewSetting. Each setter overwrites one field and returns this builder, so calls
 * can come in any order and a repeated call keeps only its last value. Nothing is required:
 * strings never set stay null and sizes never set stay 0, which makes hasLogoSize or hasImageSize
 * report false for that part.
 */
package jp.co.weltalin.gyao.foundation.value;

public class LoginPromotionViewSettingBuilder {
    /**
     * Fields mirror the value class one to one; the int sizes default to 0, which the value class
     * reads as "no size".
     */
    private String logoPath;
    private int logoWidth;
    private int logoHeight;
    private String appName;
    private String imagePath;
    private int imageWidth;
    private int imageHeight;
    private String backgroundColor;
    private String text;
    private String nextButtonTextColor;
    private String nextButtonColor;

    public LoginPromotionViewSettingBuilder logoPath(String logoPath) {
        this.logoPath = logoPath;
        return this;
    }

    public LoginPromotionViewSettingBuilder logoWidth(int logoWidth) {
        this.logoWidth = logoWidth;
        return this;
    }

    public LoginPromotionViewSettingBuilder logoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
        return this;
    }

    public LoginPromotionViewSettingBuilder appName(String appName) {
        this.appName = appName;
        return this;
    }

    public LoginPromotionViewSettingBuilder imagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public LoginPromotionViewSettingBuilder imageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        return this;
    }

    public LoginPromotionViewSettingBuilder imageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        return this;
    }

    public LoginPromotionViewSettingBuilder backgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public LoginPromotionViewSettingBuilder text(String text) {
        this.text = text;
        return this;
    }

    public LoginPromotionViewSettingBuilder nextButtonTextColor(String nextButtonTextColor) {
        this.nextButtonTextColor = nextButtonTextColor;
        return this;
    }

    public LoginPromotionViewSettingBuilder nextButtonColor(String nextButtonColor) {
        this.nextButtonColor = nextButtonColor;
        return this;
    }

    /**
     * Copies the current field values into a new instance, so calling build again after more
     * setters yields a separate object and leaves earlier results unchanged; the argument order
     * must match the value class's field order, because the generated constructor takes its
     * parameters in that order.
     */
    public LoginPromotionViewSetting build() {
        return new LoginPromotionViewSetting(
                logoPath,
                logoWidth,
                logoHeight,
                appName,
                imagePath,
                imageWidth,
                imageHeight,
                backgroundColor,
                text,
                nextButtonTextColor,
                nextButtonColor
        );
    }
}

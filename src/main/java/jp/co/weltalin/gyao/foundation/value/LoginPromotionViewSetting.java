/*
 * Immutable value holding a login-promotion screen's logo, app name, image, colors, text and
 * next-button colors, whose two checks tell callers whether the logo or image carries a path and
 * usable dimensions.
 */
package jp.co.weltalin.gyao.foundation.value;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class LoginPromotionViewSetting {
    @Getter private final String logoPath;
    @Getter private final int logoWidth;
    @Getter private final int logoHeight;
    @Getter private final String appName;
    @Getter private final String imagePath;
    @Getter private final int imageWidth;
    @Getter private final int imageHeight;
    @Getter private final String backgroundColor;
    @Getter private final String text;
    @Getter private final String nextButtonTextColor;
    @Getter private final String nextButtonColor;

    /**
     * True only when a logo path is set and both dimensions are non-zero; zero means unset, so a
     * width of 120 with height 0 returns false, while negative sizes still pass.
     */
    public boolean hasLogoSize() {
        return logoPath != null && logoWidth != 0 && logoHeight != 0;
    }

    public boolean hasImageSize() {
        return imagePath != null && imageWidth != 0 && imageHeight != 0;
    }
}

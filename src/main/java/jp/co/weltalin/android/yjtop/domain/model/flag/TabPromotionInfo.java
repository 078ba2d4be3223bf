/*
 * Immutable value holding an id, a background colour type and a text for a tab promotion. The tab
 * is not a constructor argument; it is always set to "olympic".
 */
package jp.co.weltalin.android.yjtop.domain.model.flag;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 五輪タブのプロモーション情報です。
 */
@Deprecated
public class TabPromotionInfo {

    private final String mId;
    private final String mTab;
    private final int mBackgroundColorType;
    private final String mText;

    public TabPromotionInfo(String id, @BackgroundColorType int backgroundColorType, String text) {
        mTab = "olympic";
        mId = id;
        mBackgroundColorType = backgroundColorType;
        mText = text;
    }

    public String getId() {
        return mId;
    }

    public String getTab() {
        return mTab;
    }

    public int getBackgroundColorType() {
        return mBackgroundColorType;
    }

    public String getText() {
        return mText;
    }

    /**
     * Kept only in source, so it has no effect at runtime; its constants name the values 0 and 1
     * used as the background colour type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackgroundColorType {
        int WHITE = 0;
        int BLUE = 1;
    }
}

/*
 * Lists the autoplay settings, each with a string code and an integer ad parameter.
 */
package jp.co.weltalin.android.yjtop.domain.model;

public enum VideoAutoPlayMode {

    OFF("off", 0),
    ON("on", 1),
    WIFI("wifi", 2);

    public final String value;
    public final int adParam;

    VideoAutoPlayMode(String value, int adParam) {
        this.value = value;
        this.adParam = adParam;
    }

    public static VideoAutoPlayMode create(String value) {
        for (VideoAutoPlayMode mode : values()) {
            // Because equals is called on the constant's value, a null input falls through to ON
            // instead of throwing.
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        // 該当する値がない場合はONとする
        return ON;
    }

}

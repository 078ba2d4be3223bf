package jp.co.weltalin.android.ycommonwidget;

/**
 * Checked exception that FortuneParser throws when a response yields no usable fortune entries.
 */
public final class FortuneException extends Exception {

    public FortuneException() {
    }

    public FortuneException(String detailMessage) {
        super(detailMessage);
    }

}

package jp.co.weltalin.android.yjtop.domain.model.localemg;

/**
 * 防災速報表示時のUIモードです。
 */
public enum Mode {
    /**
     * 緊急性高
     */
    CRITICAL,
    /**
     * 緊急性低
     */
    NORMAL
}

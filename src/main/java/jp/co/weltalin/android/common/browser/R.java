package jp.co.weltalin.android.common.browser;

public final class R {
}

package jp.co.weltalin.android.ycommonwidget;

public final class R {
}

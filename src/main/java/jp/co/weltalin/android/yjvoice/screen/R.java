package jp.co.weltalin.android.yjvoice.screen;

public final class R {
}

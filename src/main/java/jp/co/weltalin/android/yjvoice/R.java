package jp.co.weltalin.android.yjvoice;

public final class R {
}

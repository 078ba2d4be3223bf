package jp.co.weltalin.android.common.agreementlib;

public final class R {
}

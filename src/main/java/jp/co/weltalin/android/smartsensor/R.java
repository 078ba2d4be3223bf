package jp.co.weltalin.android.smartsensor;

public final class R {
}

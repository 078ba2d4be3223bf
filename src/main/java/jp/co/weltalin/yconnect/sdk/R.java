package jp.co.weltalin.yconnect.sdk;

public final class R {
}

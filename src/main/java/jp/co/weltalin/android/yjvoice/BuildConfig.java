package jp.co.weltalin.android.yjvoice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "jp.co.weltalin.android.yjvoice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String SDK_VERSION = "4.9.2";
  public static final String LIBRARY_PACKAGE_NAME = "jp.co.weltalin.android.yjvoice";
}

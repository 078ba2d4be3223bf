package jp.co.weltalin.android.yjtop;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.weltalin.android.yjtop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplayProduction";
  public static final int VERSION_CODE = 1053;
  public static final String VERSION_NAME = "10.1.13";
  // Fields from product flavor: googleplay
  public static final String FLAVOR_distribution = "googleplay";
  // Fields from product flavor: production
  public static final String FLAVOR_environment = "production";
}

/*
 * Permission name strings as constants, so code can name the app's own and shared permissions
 * without literals.
 */
package jp.co.weltalin.android.yjtop;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="jp.co.weltalin.android.yjtop.permission.C2D_MESSAGE";

    public static final String READ_YJAPP="yahoo.permission.READ_YJAPP";

    public static final String WRITE_YJAPP="yahoo.permission.WRITE_YJAPP";
  }
}

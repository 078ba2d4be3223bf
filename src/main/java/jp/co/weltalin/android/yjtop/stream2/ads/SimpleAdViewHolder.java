package jp.co.weltalin.android.yjtop.stream2.ads;

/** An ad row that is view-logged as a whole. */
public interface SimpleAdViewHolder {
}

package jp.co.weltalin.android.yjtop2.model;

/**
 * Defaults to false, so notifications count as disabled until this is set.
 */
public class PushEnableModel {
	
	/** 通知の有効無効に使うフラグ true:有効 false:無効 */
	public boolean enable;

}

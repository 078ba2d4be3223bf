package jp.co.weltalin.android.yjvoice;

/**
 * STOP follows wrapper state 2; ERROR follows state 3 or a failed stop.
 */
public enum YJVO_WAKEUP_STATE {
	WAKEUP_START,						// Wake Up 開始
	WAKEUP_STOP,						// Wake Up 停止
	WAKEUP_ERROR,						// Wake Up 失敗
}

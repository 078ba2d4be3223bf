package jp.co.weltalin.android.ycommonwidget;

import java.util.List;

/**
 * Callback interface that receives a finished download's result, items and flags.
 */
public interface ResponseListener {
	public void onDownloadResult(int url, String cachegroup, String statusCode, int overTime, List items, int flags);
}

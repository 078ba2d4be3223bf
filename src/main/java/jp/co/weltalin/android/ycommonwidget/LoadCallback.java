package jp.co.weltalin.android.ycommonwidget;

import java.util.List;

/**
 * Callback interface for the stages of a load: start, completion with results, error, cancel and
 * retry.
 */
public interface LoadCallback {

	public void onLoadStart();

	public void onLoadComplete(List params);

	public void onLoadError();

	public void onCancel();

	public void onRetry();

}

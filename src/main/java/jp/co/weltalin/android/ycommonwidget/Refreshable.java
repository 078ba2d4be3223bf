package jp.co.weltalin.android.ycommonwidget;

/**
 * Interface for objects that can rebuild their content on demand.
 */
public interface Refreshable {

	void refresh();

}

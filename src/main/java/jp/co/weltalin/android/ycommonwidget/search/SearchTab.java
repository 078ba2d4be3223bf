/*
 * RadioGroup of six search tabs, each tied by index to a host, with the choice kept in default
 * SharedPreferences under "SELECTED_SEARCH_TAB". The constructor restores the saved host and
 * checks its tab. saveSelectedTab stores the current host after a search, and onLayout scrolls the
 * enclosing HorizontalScrollView to center the checked tab.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.weltalin.android.ycommonwidget.R;

public class SearchTab extends RadioGroup {

	/**
	 * Parallel to tabHosts: the same index links a tab ID to its host.
	 */
	final int[] tabIds = new int[] {
			R.id.ycommonwidget_search_search_tab_web,
			R.id.ycommonwidget_search_search_tab_realtime,
			R.id.ycommonwidget_search_search_tab_image,
			R.id.ycommonwidget_search_search_tab_chiebukuro,
			R.id.ycommonwidget_search_search_tab_news,
			R.id.ycommonwidget_search_search_tab_app };
	final String[] tabHosts = new String[] { "search.weltalin.co.jp",
			"realtime.search.weltalin.co.jp", "image.search.weltalin.co.jp",
			"chiebukuro.search.weltalin.co.jp", "news.search.weltalin.co.jp",
			"app.search.weltalin.co.jp" };

	private SharedPreferences prefs;
	int selectedTabId;
	String selectedHost;

	public SearchTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// With nothing saved, the first host is used.
		selectedHost = prefs.getString("SELECTED_SEARCH_TAB", tabHosts[0]);
		selectedTabId = hostToTabId(selectedHost);
		check(selectedTabId);
	}

	private int hostToTabId(String host) {
		for (int i = 0; i < tabHosts.length; i++) {
			if (tabHosts[i].equals(host)) {
				return tabIds[i];
			}
		}
		// An unknown saved host falls back to the first tab.
		return tabIds[0];
	}

	// タブ ID に対応するホストを返す。見つからなければ先頭のホスト
	String tabIdToHost(int tabId) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == tabId) {
				return tabHosts[i];
			}
		}
		return tabHosts[0];
	}

	public final String getSelectedHost() {
		return selectedHost;
	}

	public final void saveSelectedTab() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SELECTED_SEARCH_TAB", selectedHost);
		editor.commit();
	}

	public final void updateTabShadows() {
		for (int i = 0; i < tabIds.length; i++) {
			final RadioButton tab = (RadioButton) findViewById(tabIds[i]);
			if (tabIds[i] == selectedTabId) {
				// The checked tab gets a black shadow drawn upward; the others get a white one
				// drawn downward.
				tab.setShadowLayer(1f, 0f, -2f, Color.BLACK);
			} else {
				tab.setShadowLayer(1f, 0f, 2f, Color.WHITE);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Needs a checked button and a HorizontalScrollView parent.
		final RadioButton item = (RadioButton) findViewById(getCheckedRadioButtonId());
		final int left = item.getLeft(), width = item.getWidth(), windowWidth = ((WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();

		((HorizontalScrollView) getParent()).scrollTo(left + width / 2
				- windowWidth / 2, 0);

	}
}

/*
 * Concrete search screen. It supplies the top URL, the fr tag from FirstRunTagHelper and the
 * first-run secret as the default tag. It also adds the text watcher and search button listener on
 * top of the base setup.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import jp.co.weltalin.android.ycommonwidget.R;
import jp.co.weltalin.android.ycommonwidget.fr.AppFirstRunConfig;
import jp.co.weltalin.android.ycommonwidget.fr.FirstRunTagHelper;

public class SearchActivity extends AbsSearchActivity {

	@Override
	protected final String getTopUrl() {
		return UrlHelper.build(getString(R.string.ycommonwidget_ytop_url), "ytop2");
	}

	@Override
	protected final String getFrTag() {
		return FirstRunTagHelper.getTag(this);
	}

	@Override
	protected final String getDefaultFrTag() {
		return new AppFirstRunConfig().getSecret();
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		// The base onCreate sets the layout, so the views looked up below exist only after it
		// runs.
		super.onCreate(icicle);

		// Runs on every create and before any search can reach getFrTag, so a saved tag is in
		// place first.
		FirstRunTagHelper.initTag(getApplicationContext());

		final EditText query = (EditText) findViewById(R.id.ycommonwidget_search_query);
		query.addTextChangedListener(new SearchTextWatcher(this));

		final View searchButton = (ImageButton) findViewById(R.id.ycommonwidget_search_search_button);
		searchButton.setOnClickListener(new SearchButtonClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the assist queries each time the screen becomes visible.
		assistController.refreshQueries();
	}
}

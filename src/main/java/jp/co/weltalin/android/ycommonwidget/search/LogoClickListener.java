/*
 * Click handler for the search logo: it hides the keyboard and opens either the subclass's top URL
 * or the top URL resource, as SearchIntentBuilder.useAppTopUrl decides. The extra query is carried
 * when the activity has one. The byte-taking constructor only delegates to the private one.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Intent;
import android.view.View;

import jp.co.weltalin.android.ycommonwidget.R;

final class LogoClickListener implements View.OnClickListener {

	final AbsSearchActivity activity;

	private LogoClickListener(AbsSearchActivity activity) {
		this.activity = activity;
	}

	LogoClickListener(AbsSearchActivity activity, byte marker) {
		this(activity);
	}

	@Override
	public final void onClick(final View v) {
		Intent i = null;

		// キーボードを隠す
		activity.hideKeyboard(v);

		final Boolean useAppTop = SearchIntentBuilder.useAppTopUrl(activity);

		String url = null;
		if (useAppTop) {
			url = activity.getTopUrl();
		} else {
			url = activity.getString(R.string.ycommonwidget_ytop_url);
		}

		SearchIntentBuilder builder = new SearchIntentBuilder(activity, url);
		if (activity.extraQuery != null) {
			builder.setExtraQuery(activity.extraQuery);
		}
		i = builder.build();
		activity.startActivity(i);
	}

}

/*
 * Starts a SuggestionLoader on a new thread for each text change, skipping events whose text
 * equals the last one handled.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {

	final AbsSearchActivity activity;
	protected String lastText;

	public SearchTextWatcher(AbsSearchActivity activity) {
		this.activity = activity;
		// Starting from an empty string means an initial empty change starts no loader.
		this.lastText = new String("");
	}

	@Override
	public final void afterTextChanged(final Editable s) {

	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {

	}

	/**
	 * 文字入力イベント文字入力イベントを受け取って、検索入力補助への通知とか。<br/>
	 * 前回イベント発火時と入力された文字列が変わっていないなら処理しない
	 */
	@Override
	public final void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {

		final String targetText = s.toString();
		if (targetText.equals(lastText)) {
			return;
		}
		SearchController assistController = activity.assistController;
		new Thread(new SuggestionLoader(assistController, targetText)).start();

		// Updated only after a loader is started, so only changed texts count.
		lastText = targetText;
	}
}

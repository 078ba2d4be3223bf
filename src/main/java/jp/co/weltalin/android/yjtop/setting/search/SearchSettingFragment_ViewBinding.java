/*
 * Binds SearchSettingFragment's view fields and click handlers to the views under a given root,
 * and later undoes that binding. The constructor looks up each view by id, stores the ones the
 * fragment needs as fields, and attaches a listener to each clickable row that calls the matching
 * fragment method. The views that got listeners are also kept here, so that unbind can detach
 * them. Unbind must run at most once after the constructor: it clears the fragment's fields,
 * removes the listeners and drops the stored views.
 */
package jp.co.weltalin.android.yjtop.setting.search;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import l1.b_2;
import l1.d_2;

public class SearchSettingFragment_ViewBinding implements Unbinder {
    /**
     * Stays non-null from construction until unbind; unbind uses null to mean the bindings are
     * already cleared.
     */
    private SearchSettingFragment target;

    /**
     * Each stored view is only kept so that unbind can reach it and detach its listener after the
     * fragment's fields are cleared.
     */
    private View view2131297648;

    private View view2131297650;

    private View view2131297646;

    private View view2131297645;

    private View view2131297654;

    public SearchSettingFragment_ViewBinding(final SearchSettingFragment target, View source) {
        this.target = target;

        View view;
        // The same view looked up for suggest_layout becomes both the mSuggestLayout field and the
        // click source, so one lookup serves both purposes.
        view = d_2.e(source, R.id.suggest_layout, "field 'mSuggestLayout' and method 'onClickSuggest'");
        target.mSuggestLayout = d_2.c(view, R.id.suggest_layout, "field 'mSuggestLayout'", RelativeLayout.class);
        view2131297648 = view;
        // Each anonymous listener captures the final target parameter, ignores the clicked view
        // and forwards to a no-argument fragment handler.
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickSuggest();
            }
        });
        // The four check boxes are bound as fields only and get no listener here; clicks are taken
        // on their surrounding layout rows or delete view instead.
        target.mSuggestCheckBox = d_2.f(source, R.id.suggest_check, "field 'mSuggestCheckBox'", CheckBox.class);
        target.mClipboardCheckBox = d_2.f(source, R.id.clipboard_call_check, "field 'mClipboardCheckBox'", CheckBox.class);
        target.mHistoryCheckBox = d_2.f(source, R.id.history_check, "field 'mHistoryCheckBox'", CheckBox.class);
        target.mVibrationCheckBox = d_2.f(source, R.id.search_voice_vibration_check, "field 'mVibrationCheckBox'", CheckBox.class);
        // The next four views get listeners but are never stored on the fragment, so the local
        // stored-view fields are their only references in this class.
        view = d_2.e(source, R.id.clipboard_call_layout, "method 'onClickClipboard'");
        view2131297650 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickClipboard();
            }
        });
        view = d_2.e(source, R.id.history_layout, "method 'onClickHistory'");
        view2131297646 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickHistory();
            }
        });
        view = d_2.e(source, R.id.search_history_delete, "method 'onClickSearchHistoryDelete'");
        view2131297645 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickSearchHistoryDelete();
            }
        });
        view = d_2.e(source, R.id.search_voice_vibration_layout, "method 'onClickSearchVoiceVibration'");
        view2131297654 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickSearchVoiceVibration();
            }
        });
    }

    @Override
    public void unbind() {
        SearchSettingFragment target = this.target;
        // A second call to unbind fails here instead of hitting null stored views further down.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSuggestLayout = null;
        target.mSuggestCheckBox = null;
        target.mClipboardCheckBox = null;
        target.mHistoryCheckBox = null;
        target.mVibrationCheckBox = null;

        // Clearing each listener drops its captured reference to the fragment, so the views no
        // longer reach it.
        view2131297648.setOnClickListener(null);
        view2131297648 = null;
        view2131297650.setOnClickListener(null);
        view2131297650 = null;
        view2131297646.setOnClickListener(null);
        view2131297646 = null;
        view2131297645.setOnClickListener(null);
        view2131297645 = null;
        view2131297654.setOnClickListener(null);
        view2131297654 = null;
    }
}

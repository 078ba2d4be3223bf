/*
 * Binds the views of a SearchThemeActivity found under the source view, namely the theme list
 * layout, toolbar, query text field, clear icon and query container, into its fields, and unbind
 * releases all five. The constructor must run before unbind, and one binding can be released only
 * once.
 */
package jp.co.weltalin.android.yjtop.follow;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import jp.co.weltalin.android.haas.R;
import jp.co.weltalin.android.yjtop.follow.view.SearchThemeListLayout;

import viewbinding.ViewFinder;

public class SearchThemeActivity_ViewBinding implements Unbinder {
    private SearchThemeActivity target;

    public SearchThemeActivity_ViewBinding(SearchThemeActivity target, View source) {
        this.target = target;

        target.mSearchThemeListLayout = ViewFinder.findViewAsType(source, R.id.search_theme_list, "field 'mSearchThemeListLayout'", SearchThemeListLayout.class);
        target.mToolbar = ViewFinder.findViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mQueryText = ViewFinder.findViewAsType(source, R.id.query, "field 'mQueryText'", EditText.class);
        // The clear icon is taken from the layout's cancel id, not an id named after the field.
        target.mClearText = ViewFinder.findViewAsType(source, R.id.cancel, "field 'mClearText'", ImageView.class);
        // Unlike the other lookups, this one passes no expected class, so the container is
        // assigned as a plain view.
        target.mQueryTextContainer = ViewFinder.findView(source, R.id.query_container, "field 'mQueryTextContainer'");
    }

    @Override
    public void unbind() {
        SearchThemeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the stored target first means a second unbind fails at the check above rather
        // than clearing fields twice.
        this.target = null;

        target.mSearchThemeListLayout = null;
        target.mToolbar = null;
        target.mQueryText = null;
        target.mClearText = null;
        target.mQueryTextContainer = null;
    }
}

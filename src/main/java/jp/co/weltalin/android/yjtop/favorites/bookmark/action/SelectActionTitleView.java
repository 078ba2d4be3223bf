/*
 * Wraps a title and a subtitle in a LinearLayout; both TextViews are looked up once in
 * onFinishInflate, and the setters and the show and hide methods then write to them, so those
 * methods work only after inflation has finished.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

/**
 * タイトルとサブタイトルを表示する{@link View}
 */
public class SelectActionTitleView extends LinearLayout {

    /**
     * Null until onFinishInflate runs, and every public method here dereferences one of these two
     * fields.
     */
    private TextView titleView;
    private TextView subtitleView;

    public SelectActionTitleView(Context context) {
        super(context);
    }

    public SelectActionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectActionTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden subtitle takes no space in the layout.
     */
    public void hideSubtitle() {
        subtitleView.setVisibility(View.GONE);
    }

    public void showSubtitle() {
        subtitleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.l_yj_bookmark_action_dialog_title);
        subtitleView = (TextView) findViewById(R.id.l_yj_bookmark_action_dialog_subtitle);
    }

    public void setSubtitle(String str) { subtitleView.setText(str); }

    public void setTitle(String str) {
        titleView.setText(str);
    }

}

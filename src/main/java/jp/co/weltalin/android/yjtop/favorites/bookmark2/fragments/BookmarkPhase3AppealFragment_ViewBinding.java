/*
 * Binds the appeal fragment's layout to its fields and routes taps on two views to its click
 * handlers, and unbind undoes both. The constructor looks up the title, message, button and text
 * link views in the source view and fails at once if any id is missing. It keeps the two clickable
 * views so their listeners can be cleared later. unbind may run once per binding; a second call
 * throws.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class BookmarkPhase3AppealFragment_ViewBinding implements Unbinder {
    private BookmarkPhase3AppealFragment target;

    /**
     * These are kept apart from the target's fields because unbind nulls those fields first and
     * then needs these copies to remove the listeners.
     */
    private View buttonView;
    private View textLinkView;

    public BookmarkPhase3AppealFragment_ViewBinding(BookmarkPhase3AppealFragment target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
        target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
        View view;
        // If R.id.button is absent from the layout, this description becomes part of the exception
        // message, naming both the field and the handler that could not be bound.
        view = Utils.findRequiredView(source, R.id.button, "field 'mButtonView' and method 'onClickButton'");
        target.mButtonView = Utils.castView(view, R.id.button, "field 'mButtonView'", Button.class);
        buttonView = view;
        // Taps go through a debouncing listener, so a repeat tap that arrives right after another
        // is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickButton(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_link, "field 'mTextLinkView' and method 'onClickLinkText'");
        target.mTextLinkView = Utils.castView(view, R.id.text_link, "field 'mTextLinkView'", Button.class);
        textLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLinkText(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BookmarkPhase3AppealFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTitleView = null;
        target.mMessageView = null;
        target.mButtonView = null;
        target.mTextLinkView = null;

        buttonView.setOnClickListener(null);
        buttonView = null;
        textLinkView.setOnClickListener(null);
        textLinkView = null;
    }
}

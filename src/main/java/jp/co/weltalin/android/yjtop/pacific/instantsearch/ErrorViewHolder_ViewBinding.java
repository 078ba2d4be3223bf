/*
 * Fills an ErrorViewHolder's message and button fields from the source view, and reads its two top
 * paddings from resources as pixel sizes, all at construction. unbind clears only the two view
 * fields and leaves the padding integers as they are. A second unbind throws IllegalStateException
 * because the target is already null.
 */
package jp.co.weltalin.android.yjtop.pacific.instantsearch;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import viewbinding.ViewFinder;

public class ErrorViewHolder_ViewBinding implements Unbinder {
    private ErrorViewHolder target;

    public ErrorViewHolder_ViewBinding(ErrorViewHolder target, View source) {
        this.target = target;

        target.mErrorMessage = ViewFinder.findRequiredViewAsType(source, R.id.instant_search_error_message, "field 'mErrorMessage'", TextView.class);
        target.mErrorButton = ViewFinder.findRequiredViewAsType(source, R.id.instant_search_error_button, "field 'mErrorButton'", TextView.class);

        Resources res = source.getContext().getResources();
        // getDimensionPixelSize yields whole pixels, the unit setPadding takes.
        target.mTopPaddingNetworkError = res.getDimensionPixelSize(2131165734);
        target.mTopPaddingOtherError = res.getDimensionPixelSize(2131165735);
    }

    @Override
    public void unbind() {
        ErrorViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mErrorMessage = null;
        target.mErrorButton = null;
    }
}

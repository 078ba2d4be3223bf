package jp.co.weltalin.android.yjtop.toplink;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.home.view.AspectImageView;

import butterknife.internal.Utils;

public class TopLinkView_ViewBinding implements Unbinder {
    private TopLinkView target;

    public TopLinkView_ViewBinding(TopLinkView target, View source) {
        this.target = target;

        // The ButterKnife required-lookup helpers throw if the id is missing or the view is of the
        // wrong type, so binding fails early on a mismatched layout.
        target.mText = Utils.findRequiredViewAsType(source, R.id.top_link_title, "field 'mText'", TextView.class);
        target.mCopyright = Utils.findRequiredViewAsType(source, R.id.top_link_copyright, "field 'mCopyright'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.top_link_image, "field 'mImage'", AspectImageView.class);
        // The untyped lookup leaves mClickTarget as a plain View.
        target.mClickTarget = Utils.findRequiredView(source, R.id.top_link_click_buffer, "field 'mClickTarget'");
    }

    @Override
    public void unbind() {
        TopLinkView target = this.target;
        // Unbinding twice throws, matching the other bindings.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mText = null;
        target.mCopyright = null;
        target.mImage = null;
        target.mClickTarget = null;
    }
}

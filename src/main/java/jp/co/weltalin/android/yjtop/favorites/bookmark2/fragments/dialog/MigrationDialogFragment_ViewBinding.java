/*
 * Fills the dialog's mYid field from the yid view of the inflated content, failing at bind with a
 * message that names the field if the id is missing. unbind clears the field and throws if it is
 * called a second time.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class MigrationDialogFragment_ViewBinding implements Unbinder {
    private MigrationDialogFragment target;

    public MigrationDialogFragment_ViewBinding(MigrationDialogFragment target, View source) {
        this.target = target;

        target.mYid = Utils.findRequiredViewAsType(source, R.id.yid, "field 'mYid'", TextView.class);
    }

    @Override
    public void unbind() {
        MigrationDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mYid = null;
    }
}

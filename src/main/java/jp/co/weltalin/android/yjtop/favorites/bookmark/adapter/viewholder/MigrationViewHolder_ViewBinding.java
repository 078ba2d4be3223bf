/*
 * Binds a MigrationViewHolder's views: the constructor fills the text field and wires the click
 * view to onMigrationClick through a debouncing listener, and unbind reverses both, clearing the
 * references it set.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import jp.co.weltalin.android.yjtop.R;

public class MigrationViewHolder_ViewBinding implements Unbinder {
    private MigrationViewHolder target;

    private View migrationView;

    public MigrationViewHolder_ViewBinding(final MigrationViewHolder target, View source) {
        this.target = target;

        View view;
        target.mMigrationWords = Utils.findRequiredViewAsType(source, R.id.bookmark2_migration_info_text, "field 'mMigrationWords'", TextView.class);
        // findRequiredView throws when the id is absent from the source view, so a layout lacking
        // this view fails at bind time rather than on a click.
        view = Utils.findRequiredView(source, R.id.l_progress, "method 'onMigrationClick'");
        migrationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMigrationClick();
            }
        });
    }

    @Override
    public void unbind() {
        MigrationViewHolder target = this.target;
        // A second call to unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMigrationWords = null;

        migrationView.setOnClickListener(null);
        migrationView = null;
    }
}

package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class BookmarkPhase3SyncErrorFragment_ViewBinding implements Unbinder {
    private BookmarkPhase3SyncErrorFragment target;

    /**
     * This is kept so unbind can remove the listener. The constructor's local of the same name
     * shadows it, which is why the constructor assigns this.view.
     */
    private View view;

    public BookmarkPhase3SyncErrorFragment_ViewBinding(BookmarkPhase3SyncErrorFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.migration_redo, "method 'onMigrationRedoClick'");
        this.view = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMigrationRedoClick();
            }
        });
    }

    @Override
    public void unbind() {
        BookmarkPhase3SyncErrorFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        view.setOnClickListener(null);
        view = null;
    }
}

/*
 * Binds the recovery fragment's migration button to its button field and routes taps to
 * onMigrationClick through a debouncing listener that drops rapid repeats; unbind clears both.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public final class BookmarkPhase3NeedRecoveryFragment_ViewBinding implements Unbinder {
    private BookmarkPhase3NeedRecoveryFragment target;
    private View buttonView;

    public BookmarkPhase3NeedRecoveryFragment_ViewBinding(BookmarkPhase3NeedRecoveryFragment target, View source) {
        View view;
        this.target = target;
        view = Utils.findRequiredView(source, R.id.migration_button, "field 'button' and method 'onMigrationClick'");
        target.button = Utils.castView(view, R.id.migration_button, "field 'button'", Button.class);
        buttonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The tapped view is ignored because the handler takes no arguments.
                target.onMigrationClick();
            }
        });
    }

    @Override
    public void unbind() {
        BookmarkPhase3NeedRecoveryFragment target = this.target;
        // This is the same once-only rule as the other bindings with the check inverted: the
        // normal path returns early, and only a second call reaches the throw.
        if (target != null) {
            this.target = null;
            target.button = null;
            buttonView.setOnClickListener(null);
            buttonView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}

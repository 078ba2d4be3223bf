/*
 * Shows the bookmark sync-error screen and lets the user retry moving bookmarks to their account.
 * A retry tap opens the migration dialog directly when the user is logged in. Otherwise it starts
 * login with request code 7, and onActivityResult opens the dialog once the login succeeds. On
 * every resume the stored sync status is read again, and the host is told when the error is gone,
 * if it implements the listener.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BookmarkPreferenceRepository;
import jp.co.weltalin.android.yjtop.favorites.BookmarkPhase3Listener;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.MigrationDialogFragment;

public class BookmarkPhase3SyncErrorFragment extends Fragment {

    /**
     * This stays null when the host does not implement BookmarkPhase3Listener, so each use must
     * check it.
     */
    private BookmarkPhase3Listener listener;
    /**
     * This is read when the fragment is constructed, so DomainRegistry must be ready before
     * newInstance is called.
     */
    private BookmarkPreferenceRepository syncPreference = DomainRegistry.getInstance().getPreferenceRepositories().bookmark();
    private final LoginService authManager = DomainRegistry.getInstance().getLoginService();
    private Unbinder unbinder;

    public static Fragment newInstance() {
        return new BookmarkPhase3SyncErrorFragment();
    }

    private boolean isSyncError(BookmarkYidSyncStatus status) {
        return status == BookmarkYidSyncStatus.SYNC_ERROR;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 must match the one passed to startLoginFromFragment below. The dialog
        // opens only if the login left the user logged in.
        if (authManager.handleActivityResult(requestCode, 7)) {
            if (authManager.isLoggedIn()) {
                showMigrationDialog();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookmarkPhase3Listener) {
            listener = (BookmarkPhase3Listener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phase3_sync_error, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // unbinder is set only in onCreateView, so this relies on the view having been created.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.migration_redo)
    void onMigrationRedoClick() {
        if (authManager.isLoggedIn()) {
            showMigrationDialog();
        } else {
            authManager.startLoginFromFragment(this, 7, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any status other than SYNC_ERROR counts as resolved.
        if (!isSyncError(syncPreference.getYidSyncStatus())) {
            if (listener != null) {
                listener.onSyncErrorResolved();
            }
        }
    }

    private void showMigrationDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        // getFragmentManager is null when the fragment is not attached, and in that case the
        // dialog is skipped.
        if (fragmentManager == null) {
            return;
        }
        // The tag lets show skip a second dialog if one is already added; stage 3 and source "fav"
        // become the dialog's arguments.
        MigrationDialogFragment.show(fragmentManager, "migration_dialog", 3, "fav");
    }
}

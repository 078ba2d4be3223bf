/*
 * Renames an existing folder. submit compares the typed name with the folder's stored title and
 * just closes the dialog when nothing changed or when the repository or bookmark is missing.
 * Otherwise the rename runs through the repository update on a background scheduler with a
 * progress dialog, and editDisposable marks it as in flight until doFinally closes it. On
 * completion the target fragment receives a rebuilt folder with the new name and its list
 * position. An event is then logged and the dialog closes with a toast.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking.BookmarkEvent;

import io.reactivex.CompletableObserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;

public class EditFolderDialogFragment extends FolderDialogFragment {

    public EditFolderDialogFragment() {
        setRetainInstance(true);
    }

    private Disposable editDisposable = Disposables.disposed();

    /**
     * TextUtils.equals treats two nulls as equal; for example, a stored title "Work" with typed
     * "Work" gives false, and typed "Jobs" gives true.
     */
    private boolean hasChanges() {
        if (bookmark == null) {
            return false;
        }

        return !TextUtils.equals(getFolderName(), bookmark.title());
    }

    @UiThread
    private void onSubmitStarted(Disposable disposable) {
        showProgress();
    }

    @UiThread
    private void onSubmitCancelled() {
        // Called from doFinally after completion, error or disposal; disposing lets the next
        // submit pass the in-flight check.
        editDisposable.dispose();

        dismissProgress();
    }

    public static FolderDialogFragment newInstance(@NonNull Bookmark bookmark, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_BOOKMARK, bookmark);
        bundle.putInt(BUNDLE_KEY_POSITION, position);

        EditFolderDialogFragment fragment = new EditFolderDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void submit() {
        if (bookmarkRepository == null
                || bookmark == null
                || !hasChanges()) {
            // An unchanged name closes the dialog without any repository call.
            dismiss();
            return;
        }

        // prevent multi click
        if (!editDisposable.isDisposed()) {
            // A tap while an update is pending is ignored; the pending update finishes the dialog.
            return;
        }

        bookmarkRepository.update(
                bookmark,
                TextUtils.equals(getFolderName(), bookmark.title()) ? null : getFolderName(),
                null, null)
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe(this::onSubmitStarted)
                .doFinally(this::onSubmitCancelled)
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onComplete() {
                        Fragment targetFragment = getTargetFragment();
                        if (targetFragment != null) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Rebuilds the folder from the stored keepId, folder id, URL and
                            // creation time together with the typed name, so only the name differs
                            // from the bookmark passed in.
                            bundle.putSerializable(BUNDLE_KEY_BOOKMARK, Bookmark.create(
                                    bookmark.keepId(),
                                    bookmark.folderId(),
                                    getFolderName(),
                                    bookmark.url(),
                                    true,
                                    bookmark.createTime()));
                            bundle.putInt(BUNDLE_KEY_POSITION, position);
                            intent.putExtras(bundle);

                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }

                        ServiceLogger2.send(BookmarkEvent.edited());

                        finishWithMessage(R.string.favorite_toast_folder_changes_saved_message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        editDisposable = d;
                    }
                });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setTitle(R.string.favorite_edit_folder_dialog_title);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a pending rename when the view is destroyed, which for this retained fragment
        // includes configuration changes.
        editDisposable.dispose();
    }
}

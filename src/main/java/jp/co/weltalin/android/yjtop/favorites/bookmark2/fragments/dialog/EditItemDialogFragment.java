/*
 * Edits the title, URL and folder of an existing bookmark entry. submit first checks for any
 * difference from the stored bookmark and just closes the dialog if there is none. Otherwise it
 * snapshots the edited entry and sends only the changed fields to the repository update, run on a
 * background scheduler with a progress dialog. editDisposable marks the request as in flight until
 * doFinally closes it. On completion the target fragment receives the snapshot and the list
 * position, an event is logged and the dialog closes with a toast.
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

public class EditItemDialogFragment extends ItemDialogFragment {

    public EditItemDialogFragment() {
        setRetainInstance(true);
    }

    private Disposable editDisposable = Disposables.disposed();

    /**
     * Returns true as soon as the title, URL or folder id differs; for example, the same title and
     * URL with folder 3 instead of 1 gives true at the third check.
     */
    private boolean hasChanges() {
        if (bookmark == null) {
            return false;
        }

        if (!TextUtils.equals(getTitleText(), bookmark.title()))
            return true;

        if (!TextUtils.equals(getUrlText(), bookmark.url()))
            return true;

        if (getSelectedFolderId() != bookmark.folderId())
            return true;

        return false;
    }

    @UiThread
    private void onSubmitStarted(Disposable disposable) {
        showProgress();
    }

    @UiThread
    private void onSubmitCancelled() {
        // Closed by doFinally after completion, error or disposal, which reopens submit for the
        // next tap.
        editDisposable.dispose();

        dismissProgress();
    }

    public static ItemDialogFragment newInstance(@NonNull Bookmark bookmark, int position) {
        ItemDialogFragment fragment = new EditItemDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_BOOKMARK, bookmark);
        bundle.putInt(BUNDLE_KEY_POSITION, position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    void submit() {
        if (bookmarkRepository == null
                || bookmark == null
                || !hasChanges()) {
            // When nothing was edited, the dialog closes without a repository call.
            dismiss();
            return;
        }

        // prevent multi click
        if (!editDisposable.isDisposed()) {
            // A tap while an update is pending is ignored; the pending update finishes the dialog.
            return;
        }

        // Built from the inputs at tap time and captured by the observer, so the result reflects
        // what was submitted even if the fields change while saving.
        Bookmark updated = Bookmark.create(
                bookmark.keepId(),
                getSelectedFolderId(),
                getTitleText(),
                getUrlText(),
                false);

        // Each changed field is passed and each unchanged one is null; for example, a new URL
        // alone gives update(bookmark, null, newUrl, null), and a new folder id is boxed with
        // Long.valueOf.
        bookmarkRepository.update(
                bookmark,
                TextUtils.equals(getTitleText(), bookmark.title()) ? null : getTitleText(),
                TextUtils.equals(getUrlText(), bookmark.url()) ? null : getUrlText(),
                getSelectedFolderId() != bookmark.folderId() ? Long.valueOf(getSelectedFolderId()) : null)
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
                            bundle.putSerializable(BUNDLE_KEY_BOOKMARK, updated);
                            bundle.putInt(BUNDLE_KEY_POSITION, position);
                            intent.putExtras(bundle);

                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }

                        ServiceLogger2.send(BookmarkEvent.edited());

                        finishWithMessage(R.string.favorite_toast_changes_saved_message);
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

        dialog.setTitle(R.string.favorite_edit_item_dialog_title);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a pending update when the view goes, which for this retained fragment includes
        // configuration changes.
        editDisposable.dispose();
    }
}

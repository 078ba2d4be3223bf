/*
 * Asks for confirmation, then deletes the bookmark or folder passed in the arguments.
 * onCreateDialog chooses a folder or item message based on the bookmark and places it in the
 * inherited dialog. The positive tap reaches submit, which runs the repository delete on a
 * background scheduler and handles completion on the main thread, with a progress dialog in
 * between. On completion the target fragment gets back only the list position, an event is logged
 * and the dialog closes with a toast; errors go to the shared showError.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking.BookmarkEvent;

import io.reactivex.CompletableObserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;

public class DeleteDialogFragment extends BookmarkDialogFragment {

    /**
     * Holds the live delete subscription from onSubscribe until doFinally, so it can be cancelled
     * when the view is destroyed.
     */
    private Disposable deleteDisposable = Disposables.disposed();

    public DeleteDialogFragment() {
        setRetainInstance(true);
    }

    @UiThread
    private void onSubmitStarted(Disposable disposable) {
        showProgress();
    }

    @UiThread
    private void onSubmitCancelled() {
        // Runs from doFinally on completion, error or disposal.
        deleteDisposable.dispose();

        dismissProgress();
    }

    public static DeleteDialogFragment newInstance(@NonNull Bookmark bookmark, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_BOOKMARK, bookmark);
        bundle.putInt(BUNDLE_KEY_POSITION, position);

        DeleteDialogFragment fragment = new DeleteDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    void submit() {
        if (bookmarkRepository == null) {
            return;
        }
        // bookmark comes from the arguments in onAttach; without it there is nothing to delete, so
        // submit returns.
        if (bookmark == null) {
            return;
        }

        bookmarkRepository.delete(bookmark)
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
                            // Only the position goes back, taken from the arguments; nothing from
                            // the deleted bookmark is included.
                            bundle.putInt(BUNDLE_KEY_POSITION, position);
                            intent.putExtras(bundle);

                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }

                        ServiceLogger2.send(BookmarkEvent.deleted());

                        finishWithMessage(R.string.favorite_toast_item_deleted_message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        deleteDisposable = d;
                    }
                });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View dialogView = View.inflate(getContext(), R.layout.dialog_bookmark_delete, null);

        TextView messageText = dialogView.findViewById(R.id.message);
        // With no bookmark, the message view keeps whatever text the layout defines.
        if (bookmark != null) {
            String message = getString(bookmark.isFolder()
                    ? R.string.favorite_delete_folder_dialog_content_template
                    : R.string.favorite_delete_item_dialog_content_template);
            messageText.setText(message);
        }

        // The cast relies on the base class building an AlertDialog; the view is set after
        // creation and before the dialog is shown.
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        dialog.setView(dialogView);
        dialog.setTitle(R.string.favorite_delete_dialog_title);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Because of setRetainInstance(true) this also runs on configuration changes, so a delete
        // still in progress is cancelled then.
        deleteDisposable.dispose();
    }
}

/*
 * Creates a new bookmark folder from the name typed into the inherited folder dialog. A tap on the
 * positive button reaches submit, which builds a folder from the current name. It adds the folder
 * through the repository on a background scheduler and handles the outcome on the main thread. A
 * progress dialog is shown while the request runs, and addDisposable serves as the in-flight flag
 * that submit checks and doFinally closes. On success the new id goes back to the target fragment
 * in a result bundle, an event is logged and the dialog closes with a toast.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking.BookmarkEvent;

import io.reactivex.SingleObserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;

public class AddFolderDialogFragment extends FolderDialogFragment {

    /**
     * Keeps this instance across configuration changes, so the pending subscription and the fields
     * stay with the same object.
     */
    public AddFolderDialogFragment() {
        setRetainInstance(true);
    }

    /**
     * Starts disposed so the first submit passes the in-flight check; onSubscribe replaces it with
     * the live subscription.
     */
    private Disposable addDisposable = Disposables.disposed();

    @UiThread
    private void onSubmitStarted(Disposable disposable) {
        showProgress();
    }

    @UiThread
    private void onSubmitCancelled() {
        // Runs from doFinally after success, error or disposal; disposing here closes the flag so
        // a later tap can submit again, for example after a BookmarkError re-enables the button.
        addDisposable.dispose();

        dismissProgress();
    }

    public static FolderDialogFragment newInstance(@NonNull Bookmark bookmark, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_BOOKMARK, bookmark);
        bundle.putInt(BUNDLE_KEY_POSITION, position);

        AddFolderDialogFragment fragment = new AddFolderDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void submit() {
        if (bookmarkRepository == null) {
            return;
        }
        // prevent multi click
        if (!addDisposable.isDisposed()) {
            return;
        }

        // Built from the name as it stands at tap time, and it replaces the bookmark that onAttach
        // read from the arguments.
        bookmark = Bookmark.newFolder(getFolderName());

        bookmarkRepository.add(bookmark)
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe(this::onSubmitStarted)
                .doFinally(this::onSubmitCancelled)
                .subscribe(new SingleObserver<Long>() {

                    @Override
                    public void onSuccess(Long id) {
                        Fragment targetFragment = getTargetFragment();
                        if (targetFragment != null) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The result carries the id the repository returned, with 0, the
                            // current name, an empty string and true in the positions where
                            // AddItem passes folder id, title, URL and false.
                            bundle.putSerializable(BUNDLE_KEY_BOOKMARK, Bookmark.create(id, 0, getFolderName(), "", true));
                            intent.putExtras(bundle);

                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }

                        ServiceLogger2.send(BookmarkEvent.folderAdded());

                        finishWithMessage(R.string.favorite_toast_folder_added_message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable = d;
                    }
                });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setTitle(R.string.favorite_add_folder_dialog_title);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        addDisposable.dispose();
    }
}

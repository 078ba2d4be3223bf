/*
 * Adds a new bookmark entry from the title, URL and folder chosen in the inherited item dialog.
 * submit builds the entry, runs the repository add on a background scheduler and handles the
 * result on the main thread, with a progress dialog shown for the duration. The disposable field
 * serves as an in-flight flag: submit refuses to start while it is open, and doFinally closes it.
 * On success the hosting activity receives the stored bookmark with its new id if it implements
 * ItemAddedListener. An event is then logged and the dialog closes with a toast.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking.BookmarkEvent;

import io.reactivex.SingleObserver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;

public class AddItemDialogFragment extends ItemDialogFragment {

    public interface ItemAddedListener {
        void onBookmarkAdded(Bookmark bookmark);
    }

    /**
     * Set only in onAttach, and only when the activity implements ItemAddedListener; while it is
     * null, success skips the callback.
     */
    private ItemAddedListener listener;

    public AddItemDialogFragment() {
        // Retained across configuration changes; onAttach then runs again with the new activity
        // and refreshes listener if that activity implements the interface.
        setRetainInstance(true);
    }

    private Disposable disposable = Disposables.disposed();

    @UiThread
    private void onSubmitStarted(Disposable disposable) {
        showProgress();
    }

    @UiThread
    private void onSubmitCancelled() {
        // Called through doFinally on every termination or disposal; disposing here is what lets
        // the guard in submit accept the next tap.
        disposable.dispose();

        dismissProgress();
    }

    public static ItemDialogFragment newInstance(@NonNull Bookmark bookmark, int position) {
        ItemDialogFragment fragment = new AddItemDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_BOOKMARK, bookmark);
        bundle.putInt(BUNDLE_KEY_POSITION, position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    void submit() {
        if (bookmarkRepository == null) {
            return;
        }
        // prevent multi click
        if (!disposable.isDisposed()) {
            return;
        }

        // Uses the inputs as they are at tap time for the entry that gets stored.
        Bookmark newBookmark = Bookmark.newBookmark(getTitleText(), getUrlText(), getSelectedFolderId());

        bookmarkRepository.add(newBookmark)
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe(this::onSubmitStarted)
                .doFinally(this::onSubmitCancelled)
                .subscribe(new SingleObserver<Long>() {

                    @Override
                    public void onSuccess(Long id) {
                        if (listener != null) {
                            // Reads the inputs again at success time, so the reported bookmark
                            // carries the text present when the add finished, plus the
                            // repository-assigned id.
                            Bookmark added = Bookmark.create(
                                    id,
                                    getSelectedFolderId(),
                                    getTitleText(),
                                    getUrlText(),
                                    false);
                            listener.onBookmarkAdded(added);
                        }

                        ServiceLogger2.send(BookmarkEvent.itemAdded());

                        finishWithMessage(R.string.favorite_toast_item_added_message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ItemAddedListener) {
            listener = (ItemAddedListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setTitle(R.string.favorite_add_item_dialog_title);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        disposable.dispose();
    }
}

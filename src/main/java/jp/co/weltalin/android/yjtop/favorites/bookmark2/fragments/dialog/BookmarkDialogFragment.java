/*
 * Supplies the shared base for the bookmark dialogs: an AlertDialog with positive and negative
 * buttons, arguments that hold a bookmark and a list position, and a repository created on attach.
 * When the dialog is shown, the positive button is rewired so a tap hides the keyboard, disables
 * the button and calls the subclass submit instead of closing. Subclasses report progress, errors
 * and success through the helpers here. Every dismissal is passed on to the activity when it
 * implements DismissListener.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import android.widget.Toast;

import jp.co.weltalin.android.common.YToast;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkRepository;
import jp.co.weltalin.android.yjtop.common.SoftInputHelper;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkError;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkFragment;

public abstract class BookmarkDialogFragment extends DialogFragment {

    public interface DismissListener {
        void onDismiss();
    }

    protected static final String BUNDLE_KEY_BOOKMARK = "bookmark";
    protected static final String BUNDLE_KEY_POSITION = "position";

    protected Bookmark bookmark;
    protected int position;

    private void onPositiveClicked(View v) {
        new SoftInputHelper().hide(v);

        // Disabling the button before submit blocks repeat taps; showError re-enables it for a
        // BookmarkError.
        setPositiveEnabled(DialogInterface.BUTTON_POSITIVE, false);

        submit();
    }

    private void onDialogShown(AlertDialog dialog, DialogInterface dialogInterface) {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Setting the listener on the button itself after show replaces the default handler that
        // would dismiss the dialog, so the dialog stays open while the request runs.
        button.setOnClickListener(this::onPositiveClicked);
    }

    protected void dismissProgress() {
        ProgressDialogFragment.dismissProgressDialog(getFragmentManager(), "progress_dialog");
    }

    /**
     * A BookmarkError leaves the dialog open for another try, and any other error closes it;
     * dismissAllowingStateLoss does not throw if the fragment state has already been saved.
     */
    protected void showError(Throwable throwable) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String message = BookmarkFragment.getErrorMessage(activity, throwable);
            showToastMessage(message);
        }

        // 業務エラーならダイアログを継続する
        if (throwable instanceof BookmarkError) {
            setPositiveEnabled(DialogInterface.BUTTON_POSITIVE, true);
        } else {
            dismissAllowingStateLoss();
        }
    }

    protected void finishWithMessage(int messageResId) {
        showToast(messageResId);
        dismissAllowingStateLoss();
    }

    protected void notifyDismissListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DismissListener) {
            ((DismissListener) activity).onDismiss();
        }
    }

    protected BookmarkRepository bookmarkRepository;

    abstract void submit();

    /**
     * Does nothing before the dialog exists, and throws if the dialog is not an AlertDialog,
     * because getButton exists only on AlertDialog.
     */
    protected void setPositiveEnabled(int whichButton, boolean enabled) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        if (!(dialog instanceof AlertDialog)) {
            throw new IllegalStateException("Dialog must be an instance of AlertDialog");
        }

        Button btnOK = ((AlertDialog) dialog).getButton(whichButton);
        btnOK.setEnabled(enabled);
    }

    protected void showToast(int messageResId) {
        YToast.showMes(getActivity(), messageResId);
    }

    protected void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showProgress() {
        ProgressDialogFragment.showProgressDialog(getFragmentManager(), "progress_dialog", getString(R.string.favorite_save_changes));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Requires the arguments that each subclass newInstance sets; for a fragment built without
        // them, getArguments is null and this line throws.
        position = getArguments().getInt(BUNDLE_KEY_POSITION);
        bookmark = (Bookmark) getArguments().getSerializable(BUNDLE_KEY_BOOKMARK);

        // Creates a new repository on each attach; every subclass submit returns early while this
        // is still null.
        bookmarkRepository = new BookmarkRepository(DomainRegistry.getInstance());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.message_edit, null)
                .setNegativeButton(R.string.action_cancel, null)
                .create();

        dialog.setOnShowListener(dialogInterface -> onDialogShown(dialog, dialogInterface));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        notifyDismissListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the progress dialog shown under the shared tag whenever this fragment pauses,
        // even if a request is still running.
        dismissProgress();
    }
}

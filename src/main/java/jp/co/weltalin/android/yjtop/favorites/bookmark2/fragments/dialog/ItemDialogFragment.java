/*
 * Builds the shared form behind the bookmark item dialogs: a title field, a URL field and a folder
 * spinner, filled from the inherited bookmark when one is set. Watchers on both text fields enable
 * the positive button only while both fields are non-empty, and they show a toast when the edited
 * field becomes empty. The spinner starts with one placeholder entry and is refilled when the
 * repository's folder list arrives on the main thread, after which the bookmark's current folder
 * is selected. Subclasses read the input through the protected getters, and the folder load is
 * disposed in onDestroyView.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;


import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter.FolderAdapter;

import jp.co.weltalin.android.yjtop.common.SimpleTextWatcher;

public abstract class ItemDialogFragment extends BookmarkDialogFragment {
    private FolderAdapter folderAdapter;
    /**
     * Starts out already disposed so the isDisposed check in setupFolderSpinner lets the first
     * load through, while a load still running is not started a second time.
     */
    private Disposable loadSubscription = Disposables.disposed();

    private EditText titleEditText;
    private EditText urlEditText;
    private Spinner folderSpinner;

    /**
     * Placeholder row that heads the spinner list both before and after folders load, so it always
     * sits at position 0.
     */
    private Bookmark createNoneBookmark() {
        return Bookmark.create(0, 0, "指定なし", "", true);
    }

    @NonNull
    private TextWatcher createTitleWatcher() {
        return new SimpleTextWatcher() {
            @Override
            protected void onTextChanged(String s) {
                // An empty title disables the button and toasts; a non-empty one enables it only
                // if the URL is also non-empty, e.g. title "a" with URL "" stays disabled but
                // shows no toast.
                if (TextUtils.isEmpty(s)) {
                    setPositiveEnabled(AlertDialog.BUTTON_POSITIVE, false);
                    showToast(R.string.bookmark_input_message_missing_title);
                } else {
                    String url = getUrlText();
                    if (TextUtils.isEmpty(url)) {
                        setPositiveEnabled(AlertDialog.BUTTON_POSITIVE, false);
                    } else {
                        setPositiveEnabled(AlertDialog.BUTTON_POSITIVE, true);
                    }
                }
            }
        };
    }

    @NonNull
    private TextWatcher createUrlWatcher() {
        return new SimpleTextWatcher() {
            @Override
            protected void onTextChanged(String s) {
                // Mirror of the title watcher with the roles swapped: an empty URL toasts, and a
                // filled URL still needs a non-empty title.
                if (TextUtils.isEmpty(s)) {
                    setPositiveEnabled(AlertDialog.BUTTON_POSITIVE, false);
                    showToast(R.string.bookmark_input_message_missing_url);
                } else {
                    String title = getTitleText();
                    if (TextUtils.isEmpty(title)) {
                        setPositiveEnabled(AlertDialog.BUTTON_POSITIVE, false);
                    } else {
                        setPositiveEnabled(AlertDialog.BUTTON_POSITIVE, true);
                    }
                }
            }
        };
    }

    private void setupFolderSpinner() {
        List<Bookmark> sampleFolders = new ArrayList<>();
        sampleFolders.add(createNoneBookmark());
        folderAdapter = new FolderAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, sampleFolders);

        folderSpinner.setAdapter(folderAdapter);

        // A failed folder query becomes an empty list, so the spinner keeps just the placeholder
        // instead of the error reaching subscribe.
        if (bookmarkRepository != null && loadSubscription.isDisposed()) {
            loadSubscription = bookmarkRepository.getFolders()
                    .subscribeOn(AppSchedulers.background())
                    .observeOn(AppSchedulers.mainThread())
                    .onErrorReturnItem(BookmarkList.emptyList())
                    .subscribe(this::onFoldersLoaded);
        }
    }

    /**
     * Rebuilds the list with the placeholder first; with no bookmark, or a folderId of 0, nothing
     * is selected and the placeholder stays current.
     */
    private void onFoldersLoaded(BookmarkList bookmarks) {
        List<Bookmark> list = new ArrayList<>();
        list.add(createNoneBookmark());
        list.addAll(bookmarks.getBookmarkList());

        folderAdapter.setFolders(list);

        if (bookmark == null || bookmark.folderId() == 0) {
            return;
        }

        // Positions count the placeholder, e.g. folders with keepId 7 and 9 give [placeholder, 7,
        // 9], so folderId 9 selects position 2; if no keepId matches, the selection is left
        // unchanged.
        int position = 0;
        for (Bookmark item : list) {
            if (item.keepId() == bookmark.folderId()) {
                folderSpinner.setSelection(position, false);
                break;
            }
            position++;
        }
    }

    protected long getSelectedFolderId() {
        // The value is whatever FolderAdapter reports as the item id of the selected row.
        return folderSpinner.getSelectedItemId();
    }

    protected String getTitleText() {
        return titleEditText.getText().toString();
    }

    protected String getUrlText() {
        return urlEditText.getText().toString();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_add_bookmark_edit_text, null);

        titleEditText = view.findViewById(R.id.bookmark_add_title_edit_text);
        urlEditText = view.findViewById(R.id.bookmark_add_url_edit_text);
        folderSpinner = view.findViewById(R.id.bookmark_add_folder_spinner);

        // Text is set before the watchers are attached, so filling in an existing bookmark does
        // not fire the missing-input toasts; the cursor is placed at the end of the title.
        if (bookmark != null) {
            titleEditText.setText(bookmark.title());
            titleEditText.setSelection(bookmark.title().length());
            urlEditText.setText(bookmark.url());
        }

        titleEditText.addTextChangedListener(createTitleWatcher());
        urlEditText.addTextChangedListener(createUrlWatcher());

        setupFolderSpinner();

        // The base class's dialog is expected to be an AlertDialog; the inflated form becomes its
        // content.
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        dialog.setView(view);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending folder load from calling onFoldersLoaded after the spinner's view is
        // gone.
        loadSubscription.dispose();
    }
}

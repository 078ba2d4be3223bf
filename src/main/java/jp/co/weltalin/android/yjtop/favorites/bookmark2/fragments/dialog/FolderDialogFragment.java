/*
 * Builds the folder-name dialog shared by the folder add and edit dialogs: an inflated layout with
 * one name field, placed into the base AlertDialog. The field is pre-filled from the bookmark
 * argument. A text watcher and onStart keep the positive button disabled while the name is empty.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.SoftInputHelper;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;

import jp.co.weltalin.android.yjtop.common.SimpleTextWatcher;

public abstract class FolderDialogFragment extends BookmarkDialogFragment {

    private EditText nameInput;

    private TextWatcher createTextWatcher() {
        return new SimpleTextWatcher() {

            @Override
            protected void onTextChanged(String text) {
                // Each edit that leaves the field empty disables the button and shows a prompt
                // toast; any non-empty text re-enables it.
                if (TextUtils.isEmpty(text)) {
                    setPositiveEnabled(DialogInterface.BUTTON_POSITIVE, false);

                    showToast(R.string.favorite_input_folder_name);
                } else {
                    setPositiveEnabled(DialogInterface.BUTTON_POSITIVE, true);
                }
            }
        };
    }

    /**
     * Valid only after onCreateDialog has set nameInput.
     */
    protected String getFolderName() {
        return nameInput.getText().toString();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View dialogView = View.inflate(getContext(), R.layout.dialog_bookmark_folder, null);

        nameInput = (EditText) dialogView.findViewById(R.id.name_input);

        if (bookmark != null) {
            // 既存のフォルダ名
            if (!TextUtils.isEmpty(bookmark.title())) {
                // setText runs before the watcher is added, so pre-filling never triggers the
                // empty-name toast.
                nameInput.setText(bookmark.title());
                // カーソルを末尾に置きます
                nameInput.setSelection(bookmark.title().length());
            }
        }

        // 入力が空かをチェック
        nameInput.addTextChangedListener(createTextWatcher());
        new SoftInputHelper().show(nameInput);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setView(dialogView);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // submitボタンの有効無効の初期化です
        if (TextUtils.isEmpty(getFolderName())) {
            // Runs after super.onStart has shown the dialog, when its buttons exist; the watcher
            // fires only on edits, so this covers a dialog that opens with an empty name.
            setPositiveEnabled(DialogInterface.BUTTON_POSITIVE, false);
        }
    }
}

/*
 * Adds one bookmark, using the title and url from its intent, through dialogs alone. When the user
 * is logged in it shows the add dialog. When not, it shows a login prompt: a positive answer
 * stores the item as pending and starts login with request code 7, after which the activity
 * relaunches itself with the pending item and finishes. Dismissing the add dialog finishes the
 * activity and returns the added bookmark as the RESULT_OK extra "bookmark" when one was added.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.AddItemDialogFragment;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.BookmarkDialogFragment;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BookmarkPreferenceRepository;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking;

public class AddItemActivity extends BaseActivity
        implements BookmarkDialogFragment.DismissListener,
        AddItemDialogFragment.ItemAddedListener,
        AbstractDialogFragment.DialogResultListener {

    private final LoginService authManager = DomainRegistry.getInstance().getLoginService();
    private final BookmarkPreferenceRepository bookmarkRepository = DomainRegistry.getInstance().getPreferenceRepositories().bookmark();

    /**
     * Set by onBookmarkAdded; null means nothing was added, and then onDismiss leaves the result
     * unset.
     */
    private Bookmark selectedBookmark;

    /**
     * True only for a first creation whose intent asks for it, and cleared after the single log in
     * onResume, so neither a recreation nor a later resume logs the login again.
     */
    private boolean sendLoginEvent;

    public static Intent createIntent(Context context, String title, String url, boolean sendLoginEvent) {
        Intent intent = new Intent(context, AddItemActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("send_login_event", sendLoginEvent);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        sendLoginEvent = savedInstanceState == null && intent.getBooleanExtra("send_login_event", false);
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        // Without both extras the activity returns with no dialog and does not finish.
        if (title == null || url == null) {
            return;
        }

        if (!authManager.isLoggedIn()) {
            // After recreation the fragment manager restores the login dialog.
            if (savedInstanceState == null) {
                showLoginDialog(title, url);
            }
            return;
        }

        if (savedInstanceState == null) {
            // Shown only on first creation; after a recreation the fragment manager restores the
            // tagged dialog.
            AddItemDialogFragment.newInstance(Bookmark.newBookmark(title, url, 0), -1)
                    .show(getSupportFragmentManager(), "item_dialog");
        }
    }

    @Override
    public void onDismiss() {
        // With no bookmark added, setResult is never called, so the caller gets the default
        // cancelled result.
        if (selectedBookmark != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bookmark", selectedBookmark);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sendLoginEvent) {
            ServiceLogger2.send(BookmarkTracking.BookmarkEvent.loginCompleted());
            sendLoginEvent = false;
        }
    }

    @Override
    public void onBookmarkAdded(Bookmark bookmark) {
        selectedBookmark = bookmark;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity finishes whenever the login service accepts this result for request code 7;
        // the relaunch happens only if the user is now logged in.
        if (authManager.handleActivityResult(requestCode, 7)) {
            restartWithPendingItem();
            finish();
        }
    }

    @Override
    public void onDialogCancel(int requestCode, Bundle args) {
        finish();
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle args) {
        // Request code 7 belongs to the login dialog. Its args carry the title and url put in by
        // showLoginDialog, with empty strings if either is missing.
        if (requestCode == 7) {
            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                String title = args.getString("title", "");
                String url = args.getString("url", "");
                // Keep the item so it can be added again after login.
                bookmarkRepository.savePendingItem(title, url);
                // Reusing request code 7 lets onActivityResult recognise the result of the login.
                authManager.startLogin(this, 7, null);
            } else if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
                finish();
            }
        }
    }

    private void showLoginDialog(String title, String url) {
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        // The title and url travel in the dialog's params so that onDialogResult can store them as
        // the pending item.
        new AlertDialogBuilder(this).requestCode(7).iconAttribute(android.R.attr.alertDialogIcon).title(2131886190).message(2131886729).positiveButton(2131886448).tag("login_dialog").params(args).show(AlertDialogFragment.class);
    }

    private void restartWithPendingItem() {
        if (!authManager.isLoggedIn()) {
            return;
        }

        // Reads back the item saved in onDialogResult. The new instance gets sendLoginEvent true,
        // so it logs the completed login on its first resume.
        Pair<String, String> pending = bookmarkRepository.getPendingItem();
        startActivity(createIntent(this, pending.first, pending.second, true));
    }
}

/*
 * Hosts the add dialog: callers build the launch Intent with createIntent, onCreate refuses to
 * continue while bookmark sync is running, and otherwise it shows AddItemDialogFragment and
 * finishes when the dialog reports its dismissal.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.favorites.bookmark.BookmarkDialog;

/**
 * ブックマークへの登録画面
 */
public class AddItemActivity extends BaseActivity implements BookmarkDialog.OnDismissListener {

    private static final String dialogTag = AddItemDialogFragment.class.getSimpleName();


    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, AddItemActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // During a sync the activity shows a short toast and finishes without setting a layout;
        // the return keeps the rest of onCreate from running.
        if (DomainRegistry.getInstance().getPreferences().bookmark().getSyncStatus().isSyncing()) {
            Toast.makeText(getApplicationContext(), 2131820714, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(2131492893);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        // On recreation, such as after rotation, the fragment manager restores the existing
        // dialog, so a new one is shown only on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            AddItemDialogFragment.newInstance(title, url).show(getSupportFragmentManager(), dialogTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Closing the dialog ends the whole activity, since it has no other content to show.
        finish();
    }
}

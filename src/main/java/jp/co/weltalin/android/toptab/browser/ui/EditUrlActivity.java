/*
 * Shows a URL entry field, optionally prefilled from the IN_URL extra, and returns the trimmed
 * text under RESULT when Enter is released. Closing through the keyboard's back key or a tap on
 * the background finishes without setting a result, so the caller receives the default
 * RESULT_CANCELED.
 */
package jp.co.weltalin.android.toptab.browser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class EditUrlActivity extends Activity {
    public static final String RESULT = "result";
    public static final String IN_URL = "in_url";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toptab_activity_edit_url);

        final EditUrlText text = (EditUrlText) findViewById(R.id.edit_url_text);

        // 初期値が入ってきている場合
        String in_url = getIntent().getStringExtra(IN_URL);
        if (null != in_url) {
            text.setText(in_url);
        }

        // Enter押されたときに呼び出し元に値を渡す
        text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled; an empty or blank entry is consumed but keeps the
                // activity open.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String url = text.getText().toString().trim();
                    if (false == url.isEmpty()) {
                        setResult(RESULT_OK, new Intent().putExtra(RESULT, url));
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });

        // IMEのバックキーで閉じられた場合
        text.setOnCloseImeListener(new EditUrlText.OnCloseImeListener() {
            @Override
            public void onCloseIme() {
                // Runs when EditUrlText intercepts the back key before the keyboard handles it.
                finish();
            }
        });

        // 背景タップで終了
        View bg = findViewById(R.id.edit_url_bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Turns off the exit animation on every close path, since each of them goes through finish().
     */
    @Override
    public void finish() {
        super.finish();
        // anim 無効化
        overridePendingTransition(0, 0);
    }
}

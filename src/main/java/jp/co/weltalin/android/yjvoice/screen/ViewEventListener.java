/*
 * A single key-down callback whose signature matches Android's View.onKeyDown.
 */
package jp.co.weltalin.android.yjvoice.screen;

import android.view.KeyEvent;

interface ViewEventListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
}

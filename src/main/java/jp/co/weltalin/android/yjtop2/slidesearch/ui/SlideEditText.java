/*
 * Wraps the paste context-menu action so that any exception thrown while pasting shows a centered
 * long toast instead of propagating; all other menu ids go straight to the platform handler.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.weltalin.android.yjtop.R;

/**
 * 貼り付けに失敗した場合にトーストを表示するEditText
 */
public class SlideEditText extends EditText {

    /**
     * コンストラクタ
     *
     * @param context
     */
    public SlideEditText(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public SlideEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SlideEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Stays true when paste throws, so the menu item is still reported as handled.
        boolean result = true;

        if (android.R.id.paste != id) {
            result = super.onTextContextMenuItem(id);
        } else {
            try {
                // The catch covers only the paste call; a failure in any other menu action
                // propagates as usual.
                result = super.onTextContextMenuItem(id);
            } catch (Exception e) {
                Resources resources = getResources();
                String message = resources.getString(R.string.ss_paste_error);
                final int duration = Toast.LENGTH_LONG;
                // The message comes from resources; the toast is centered on screen with no
                // offset.
                Toast toast = Toast.makeText(getContext(), message, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        return result;
    }
}

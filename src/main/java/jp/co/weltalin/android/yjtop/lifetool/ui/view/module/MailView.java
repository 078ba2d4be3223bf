/*
 * Mail module that shows a message line only when there is text, and reports whether one is
 * showing.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class MailView extends BaseView {
    private TextView text;

    public MailView(Context context) {
        super(context);
    }

    public MailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.lifetool_mail_text);
    }

    public void setMessage(String message) {
        // Null or empty text hides the line entirely instead of showing it blank.
        if (TextUtils.isEmpty(message)) {
            text.setVisibility(GONE);
        } else {
            text.setVisibility(VISIBLE);
            text.setText(message);
        }
    }

    public boolean hasMessage() {
        // Visibility doubles as the has-message flag, so it stays true until setMessage gets an
        // empty value. Before inflation the field is null, which counts as no message.
        return text != null && text.getVisibility() == VISIBLE;
    }
}

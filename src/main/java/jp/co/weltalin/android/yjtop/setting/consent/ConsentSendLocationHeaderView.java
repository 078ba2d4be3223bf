/*
 * A LinearLayout with only the three standard constructors. It is the type the consent screen
 * expects as its action bar's custom view, and it is registered with the application's header
 * registry.
 */
package jp.co.weltalin.android.yjtop.setting.consent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConsentSendLocationHeaderView extends LinearLayout {

    public ConsentSendLocationHeaderView(Context context) {
        super(context);
    }

    public ConsentSendLocationHeaderView(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    public ConsentSendLocationHeaderView(Context context, AttributeSet attribute, int defStyleAttr) {
        super(context, attribute, defStyleAttr);
    }
}

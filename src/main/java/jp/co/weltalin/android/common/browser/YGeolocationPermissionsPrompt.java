/*
 * A location-permission bar that answers the callback given to show. init must run first, once the
 * bar's children exist, because it looks up the message, the checkbox and both buttons by id. show
 * stores the origin and callback, fills the message and makes the bar visible. Either button hides
 * the bar and passes the origin, the choice and the checkbox state to the callback.
 */
package jp.co.weltalin.android.common.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar that asks whether a page may use the location: share or not, remembered for the origin
 * when the box is checked; the answer goes to the web view's callback.
 */
public class YGeolocationPermissionsPrompt extends LinearLayout {

    private TextView mMessage;
    private CheckBox mRemember;
    private String mOrigin;
    private GeolocationPermissions.Callback mCallback;

    public YGeolocationPermissionsPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        mMessage = (TextView) findViewById(R.id.geolocation_permissions_message);
        mRemember = (CheckBox) findViewById(R.id.geolocation_permissions_remember);
        findViewById(R.id.geolocation_permissions_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(R.id.geolocation_permissions_dont_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    public void show(String origin, GeolocationPermissions.Callback callback) {
        mOrigin = origin;
        mCallback = callback;
        mMessage.setText(getResources().getString(R.string.geolocation_permissions_prompt_message, origin));
        // Each prompt starts with the box checked, so the answer is remembered unless the user
        // unchecks it.
        mRemember.setChecked(true);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void answer(boolean allow) {
        // The bar is gone before the callback runs.
        hide();
        mCallback.invoke(mOrigin, allow, mRemember.isChecked());
    }
}

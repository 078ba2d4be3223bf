/*
 * Shows a preference row whose icon is a drawable set at runtime: setDrawable stores it and
 * requests a rebind, and onBindView then shows it in the row's icon view or hides that view when
 * none is set.
 */
package jp.co.weltalin.android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class YIconPreference extends Preference {

    /**
     * Null means no icon; it is read again on every bind.
     */
    private Drawable _drawable = null;

    public YIconPreference(Context context) {
        this(context, null);
    }

    public YIconPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public YIconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is expected to contain a view with id android.R.id.icon, which onBindView
        // looks up.
        setLayoutResource(R.layout.common_pref_information);
    }

    public void setDrawable(Drawable drawable) {
        _drawable = drawable;

        // Triggers a rebind so onBindView applies the new drawable.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
        if (_drawable != null) {
            iv.setImageDrawable(_drawable);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }
}

package jp.co.weltalin.android.yjtop.common;

import android.view.View;

import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;

/**
 * The older screens' headers: a registered header takes the applied theme's look.
 */
public class HeaderRegistry {

    public void register(View header) {
        KisekaeSettings.Companion.getInstance().applyTo(header);
    }
}

package jp.co.weltalin.android.yjtop.push;

import android.content.Context;

import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * A push that asks for a badge lights the badge of the assist tab, where the push list is shown,
 * until the tab is opened.
 */
class MenuBadgeUpdater {

    private final Context context;

    MenuBadgeUpdater(Context context) {
        this.context = context;
    }

    void update() {
        new TabBarBadgeService(DomainRegistry.getInstance()).markAssistUpdated(System.currentTimeMillis());
    }
}

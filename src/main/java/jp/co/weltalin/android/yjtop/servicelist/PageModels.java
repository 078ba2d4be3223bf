package jp.co.weltalin.android.yjtop.servicelist;

import jp.co.weltalin.android.yjtop.session.PageModel;

/**
 * The service list's two tab pages as its logs name them.
 */
final class PageModels {

    private PageModels() {
    }

    static PageModel getServiceModel() {
        return new PageModel("service");
    }

    static PageModel getPickupModel() {
        return new PageModel("pickup");
    }
}

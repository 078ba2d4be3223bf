package jp.co.weltalin.android.yjtop.common.callback;

import jp.co.weltalin.android.stream.common.model.PickupItem;
import jp.co.weltalin.android.stream.common.model.ServiceListModel;
import jp.co.weltalin.android.yjtop.common.HeaderView;
import jp.co.weltalin.android.yjtop.session.ServiceSession;

/**
 * The service list screen as its pages see it: the served list it keeps once loaded, the user's
 * carrier, the pickup it was opened with, its log session and the login.
 */
public interface ServiceListCallbacks extends HeaderView.OnBackClickListener {

    boolean isYmobile();

    String getCacheKey();

    ServiceSession getSession();

    ServiceListModel getModel();

    void setModel(ServiceListModel model);

    void startLogin();

    PickupItem getPickup();
}

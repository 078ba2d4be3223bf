package jp.co.weltalin.android.yjtop.servicelist.fragment;

import android.view.View;

import jp.co.weltalin.android.stream.common.model.ServiceListModel;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.common.LoginStateListener;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;

/**
 * The services tab: the served services (one only for Y!mobile users shows only to them); a tap opens
 * the service's page, or for a service only for logged-in users, while logged out, the login prompt.
 */
public class ServiceTabFragment extends ServiceListPageFragment {

    @Override
    void showRows(ServiceListModel model) {
        for (final ServiceListModel.Service service : model.services) {
            if (service.ymobile && !host.isYmobile()) {
                continue;
            }
            addRow(service.title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (service.login && !YConnectLoginChecker.isLoggedIn(getContext())) {
                        ((LoginStateListener) getActivity()).showLoggedOutView();
                    } else {
                        BrowserActivity.start(getContext(), service.url);
                    }
                }
            });
        }
    }
}

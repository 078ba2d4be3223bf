package jp.co.weltalin.android.yjtop.servicelist.fragment;

import android.view.View;

import jp.co.weltalin.android.stream.common.model.PickupItem;
import jp.co.weltalin.android.stream.common.model.ServiceListModel;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;

/**
 * The pickup tab: the pickup the screen was opened with, then the served pickups; a tap opens the
 * pickup's page.
 */
public class PickupTabFragment extends ServiceListPageFragment {

    @Override
    void showRows(ServiceListModel model) {
        if (host.getPickup() != null) {
            addPickup(host.getPickup());
        }
        for (PickupItem pickup : model.pickups) {
            addPickup(pickup);
        }
    }

    private void addPickup(final PickupItem pickup) {
        addRow(pickup.title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.start(getContext(), pickup.url);
            }
        });
    }
}

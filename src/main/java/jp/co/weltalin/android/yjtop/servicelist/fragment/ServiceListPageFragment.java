/*
 * Base of the service list's tabs. It inflates a page with a row container and an error message,
 * and the subclass fills the rows in showRows. The loaded model is kept on the host activity, so a
 * tab created after the list has loaded renders at once without a new request. Otherwise the tab
 * requests the list and renders the answer if its view still exists by then.
 */
package jp.co.weltalin.android.yjtop.servicelist.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.stream.common.model.ServiceListModel;
import jp.co.weltalin.android.stream.common.net.ResultCallback;
import jp.co.weltalin.android.stream.common.request.RequestExecutor;
import jp.co.weltalin.android.stream.common.request.ServiceListRequest;
import jp.co.weltalin.android.stream.common.ui.RequestQueueHolder;
import jp.co.weltalin.android.stream.common.volley.ApiError;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.callback.ServiceListCallbacks;

/**
 * A tab of the service list: the served list (kept by the screen once loaded) shown in rows; when it
 * cannot be loaded the error shows instead.
 */
abstract class ServiceListPageFragment extends Fragment {

    ServiceListCallbacks host;
    private LinearLayout items;
    private TextView message;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to ServiceListCallbacks, so attaching to an activity that does not
        // implement it throws ClassCastException here.
        host = (ServiceListCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_list_page, container, false);
        items = (LinearLayout) view.findViewById(R.id.service_list_items);
        message = (TextView) view.findViewById(R.id.service_list_message);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (host.getModel() != null) {
            render();
            return;
        }
        RequestExecutor.execute(RequestQueueHolder.get(), new ServiceListRequest())
                .listen(new ResultCallback<ServiceListModel>() {
                    @Override
                    public void onPickupLoaded(ServiceListModel model) {
                        host.setModel(model);
                        // The answer can arrive after the view is gone. The model is stored either
                        // way, so the next view created renders it at once without a new request.
                        if (getView() != null) {
                            render();
                        }
                    }

                    @Override
                    public void onPickupError(ApiError error) {
                        // The error shows only while the host has no model at all.
                        if (getView() != null && host.getModel() == null) {
                            message.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void render() {
        // removeAllViews clears the rows of an earlier render, so rendering again does not
        // duplicate them.
        message.setVisibility(View.GONE);
        items.removeAllViews();
        showRows(host.getModel());
    }

    abstract void showRows(ServiceListModel model);

    void addRow(String title, View.OnClickListener listener) {
        // Inflating with items as the parent but attachToRoot false gives the row the container's
        // layout params; addView attaches it afterwards.
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.service_list_row, items, false);
        row.setText(title);
        row.setOnClickListener(listener);
        items.addView(row);
    }
}

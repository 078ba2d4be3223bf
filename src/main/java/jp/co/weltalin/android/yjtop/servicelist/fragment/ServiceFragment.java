/*
 * Shows a login button over the service list and checks the login state on every resume. Once the
 * user is logged in, it asks the activity to show the logged-in view. The hosting activity must
 * implement both ServiceListCallbacks and LoginStateListener, or the casts throw
 * ClassCastException.
 */
package jp.co.weltalin.android.yjtop.servicelist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.LoginStateListener;
import jp.co.weltalin.android.yjtop.common.callback.ServiceListCallbacks;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;

/**
 * The login prompt over the service list: its button starts the login; once logged in it tells the
 * screen, which takes it away.
 */
public class ServiceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_list_login, container, false);
        view.findViewById(R.id.service_list_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ServiceListCallbacks) getActivity()).startLogin();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        if (YConnectLoginChecker.isLoggedIn(getContext())) {
            ((LoginStateListener) getActivity()).showLoggedInView();
        }
    }
}

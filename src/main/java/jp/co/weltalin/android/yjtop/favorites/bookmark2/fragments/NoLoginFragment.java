/*
 * Shows the logged-out bookmark page and passes a tap on its login button to a listener that the
 * container sets. The listener is only a plain field set by setListener and is kept in neither the
 * arguments nor the saved state, so a recreated fragment has none until setListener is called
 * again.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;

/**
 * The bookmark page while logged out: a message and a button that asks the container to log in.
 */
public class NoLoginFragment extends Fragment {

    public interface Listener {
        void onLoginClick();
    }

    private Listener listener;

    public static NoLoginFragment newInstance() {
        return new NoLoginFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark_no_login, container, false);
        view.findViewById(R.id.bookmark_login_button).setOnClickListener(v -> {
            // A tap that comes while no listener is set does nothing.
            if (listener != null) {
                listener.onLoginClick();
            }
        });
        return view;
    }
}

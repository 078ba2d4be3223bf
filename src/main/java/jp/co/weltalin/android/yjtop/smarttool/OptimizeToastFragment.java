/*
 * Headless fragment that shows its text argument as a long toast each time it starts, then removes
 * itself.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/** Shows the optimisation's result as a toast once it is added, then removes itself. */
public class OptimizeToastFragment extends Fragment {

    public static OptimizeToastFragment newInstance(String text) {
        OptimizeToastFragment fragment = new OptimizeToastFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Toast.makeText(requireContext(), requireArguments().getString("text"), Toast.LENGTH_LONG).show();
        // The removal allows state loss, so it does not throw when the state has already been
        // saved.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}

package jp.co.weltalin.android.yjtop.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;

/**
 * A page of the guide: its message and a button that does the page's job. Shown by the pager, it
 * logs its view; it has nothing to stop when the pager leaves it.
 */
abstract class GuidePageFragment extends Fragment implements GuidePageLifecycle {

    abstract int getMessage();

    abstract int getButtonLabel();

    abstract void onButtonClick();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_page, container, false);
        ((TextView) view.findViewById(R.id.guide_page_message)).setText(getMessage());
        TextView button = view.findViewById(R.id.guide_page_button);
        button.setText(getButtonLabel());
        button.setOnClickListener(v -> onButtonClick());
        return view;
    }

    GuideNavigator getNavigator() {
        return (GuideNavigator) requireActivity();
    }

    @Override
    public void onPageShown() {
        getNavigator().getPageLogger().logPageView(getClass().getName());
    }

    @Override
    public void onPageHidden() {
    }
}

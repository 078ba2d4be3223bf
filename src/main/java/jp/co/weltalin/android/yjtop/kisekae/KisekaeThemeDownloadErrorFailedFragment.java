/*
 * Failure screen for a theme download that shows the title query parameter of its url argument and
 * forwards its retry and close buttons to the host activity. The host must implement both
 * RetryListener and CloseListener, or the casts in onAttach throw ClassCastException.
 */
package jp.co.weltalin.android.yjtop.kisekae;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;

public class KisekaeThemeDownloadErrorFailedFragment extends Fragment {

    private RetryListener retryListener;
    private CloseListener closeListener;
    private Uri uri;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        retryListener = (RetryListener) context;
        closeListener = (CloseListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments holding "url", which the activity's showFragment supplies.
        uri = Uri.parse(getArguments().getString("url"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kisekae_download_error_failed, container, false);

        String title = uri.getQueryParameter("title");
        TextView titleView = view.findViewById(R.id.error_title);

        // A missing or empty title leaves the heading blank.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }

        view.findViewById(R.id.try_again).setOnClickListener(this::onRetryClick);
        view.findViewById(R.id.close).setOnClickListener(this::onCloseClick);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the host references makes any click after detaching do nothing.
        retryListener = null;
        closeListener = null;
    }

    private void onRetryClick(View view) {

        if (retryListener != null) {
            retryListener.onRetry();
        }
    }

    private void onCloseClick(View view) {

        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public interface RetryListener {

        void onRetry();
    }

    public interface CloseListener {

        void onClose();
    }
}

/*
 * Wraps the error panel of the instant-search screen: the constructor binds its message, button
 * and two top paddings, then attaches the caller's listener to the button. showError chooses the
 * message, button visibility and padding according to network connectivity and makes the panel
 * visible, while hide removes it from layout.
 */
package jp.co.weltalin.android.yjtop.pacific.instantsearch;

import android.view.View;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import network.NetworkStatus;

/** エラー表示用の要素 */
class ErrorViewHolder {
    private final View itemView;

    @BindView TextView mErrorMessage;
    @BindView TextView mErrorButton;

    @BindDimen int mTopPaddingNetworkError;
    @BindDimen int mTopPaddingOtherError;

    ErrorViewHolder(View view, final View.OnClickListener listener) {
        itemView = view;
        // Has to run before the listener is attached, because it is what fills mErrorButton.
        ButterKnife.bind(this, view);
        mErrorButton.setOnClickListener(listener);
    }

    void hide() {
        itemView.setVisibility(View.GONE);
    }

    /** 通信状態に応じて{@link #mErrorMessage}にエラーのテキストを設定して表示する */
    void showError() {
        // When online the failure is not a connectivity problem, so the retry button is hidden;
        // when offline the button is shown so the user can retry.
        if (NetworkStatus.isConnected(itemView.getContext())) {
            mErrorMessage.setText(2131820718);
            mErrorButton.setVisibility(View.GONE);
            itemView.setPadding(0, mTopPaddingOtherError, 0, 0);
        } else {
            mErrorMessage.setText(2131820720);
            mErrorButton.setVisibility(View.VISIBLE);
            itemView.setPadding(0, mTopPaddingNetworkError, 0, 0);
        }
        itemView.setVisibility(View.VISIBLE);
    }
}

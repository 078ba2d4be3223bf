/*
 * Shows a dialog that has no title bar and can't be cancelled. It displays the address passed
 * under the argument key "address", loads a remote image, and offers close, negative and positive
 * buttons. ButterKnife binds the views and click handlers when the content view is created and
 * releases them in onDestroyView. The window is sized in onActivityCreated, and the text and image
 * are filled in onStart. Each button reports to the inherited dialogListener with the request code
 * and the "params" bundle, then dismisses the dialog.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

import jp.co.weltalin.android.yjtop.common.dialog.BaseDialogFragment;

public class FirstLoginAppealDialogFragment extends BaseDialogFragment {

    @BindView
    TextView mTextView;

    @BindView
    ImageView mImageView;

    private Unbinder unbinder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches do not dismiss the dialog, so the user leaves it
        // through one of the three buttons.
        setCancelable(false);

        final androidx.fragment.app.c activity = getLifecycleActivity();
        final Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null) {
            // requestFeature must run before any content is set on the window, which is why it
            // runs here on the fresh Dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so the text is set again each time the dialog becomes visible.
        String address = getArguments().getString("address");
        mTextView.setText(address);

        Picasso.get().load("https://static.example/images/weather/popup/phone_setting_popup_img_02.png")
                .placeholder(2131230964)
                .into(mImageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131493217, container, false);
        // The Unbinder is kept so that onDestroyView can null the bound fields and remove the
        // click listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() == null) {
            return;
        }
        // Wide layouts wrap the content in both directions; otherwise the dialog spans the full
        // width and wraps its height.
        if (isWideLayout()) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            // The Unbinder is null if onCreateView never ran, and the check skips unbinding in
            // that case.
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @OnClick
    public void onCloseClick() {
        // The listener is read once into a local, so the null check and the call use the same
        // listener.
        DialogListener listener = this.dialogListener;
        if (listener != null) {
            listener.onDialogClosed(getRequestCode(), getArguments().getBundle("params"));
        }
        // The dialog is dismissed even when no listener is set; the state-loss variant does not
        // throw if state was already saved.
        dismissAllowingStateLoss();
    }

    @OnClick
    public void onNegativeClick() {
        DialogListener listener = this.dialogListener;
        if (listener != null) {
            listener.onDialogButtonClicked(getRequestCode(), DialogInterface.BUTTON_NEGATIVE, getArguments().getBundle("params"));
        }
        dismissAllowingStateLoss();
    }

    @OnClick
    public void onPositiveClick() {
        DialogListener listener = this.dialogListener;
        if (listener != null) {
            listener.onDialogButtonClicked(getRequestCode(), DialogInterface.BUTTON_POSITIVE, getArguments().getBundle("params"));
        }
        dismissAllowingStateLoss();
    }
}

/*
 * Shows an untitled confirmation dialog that cannot be canceled; it displays the current login ID
 * and an address taken from the fragment arguments, and reports which button was pressed to the
 * listener from the base class. onCreateDialog builds the bare dialog, onCreateView inflates and
 * binds the layout, onActivityCreated sizes the window, and onStart fills both text views. Each
 * button callback forwards the request code, the button constant and the arguments' "params"
 * bundle, then dismisses the dialog, and onDestroyView releases the bindings.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.common.dialog.BaseDialogFragment;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;

public class LocationConfirmDialogFragment extends BaseDialogFragment {

    @BindView
    TextView mLoginIdView;
    @BindView
    TextView mTextView;

    private Unbinder unbinder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window can be absent, and then the default size is kept.
        if(getDialog().getWindow() == null){
            return;
        }

        // Tablets get a window sized to its content, while phones stretch it to full width and
        // still wrap the height.
        if (isTablet()) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public LocationConfirmDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps cannot close it, so the user can leave only through one of
        // the two buttons.
        setCancelable(false);

        final Context context = getActivity();
        Dialog dialog = new Dialog(context);
        if (dialog.getWindow() != null) {
            // requestFeature has to run before any content is set, so it is called here on the
            // newly created dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131493178, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound views and click listeners.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        if(unbinder != null){
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @OnClick
    public void onNegativeClick() {
        // With no listener or no arguments the result is dropped, but the dialog still closes
        // below.
        if (listener != null && getArguments() != null) {
            listener.onDialogResult(getRequestCode(),
                    DialogInterface.BUTTON_NEGATIVE, getArguments().getBundle("params"));
        }
        // The state-loss variant lets the dialog close even after the host has saved its instance
        // state.
        dismissAllowingStateLoss();
    }

    @OnClick
    public void onPositiveClick() {
        if (listener != null && getArguments() != null) {
            listener.onDialogResult(getRequestCode(),
                    DialogInterface.BUTTON_POSITIVE, getArguments().getBundle("params"));
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();

        LoginService loginService = DomainRegistry.getInstance().getLoginService();
        // Both texts are set on every start, so a changed login ID shows up when the dialog
        // becomes visible again.
        mLoginIdView.setText(loginService.getLoginId());

        String buffer = getArguments().getString("address");
        mTextView.setText(buffer);
    }
}

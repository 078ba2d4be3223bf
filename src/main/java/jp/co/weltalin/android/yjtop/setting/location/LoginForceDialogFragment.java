/*
 * Shows an untitled dialog that cannot be canceled; it holds a remotely loaded image and two
 * buttons, and it reports the chosen button to the base class's listener with no extra data.
 * onCreateDialog builds a bare dialog, onCreateView inflates and binds the layout,
 * onActivityCreated sizes the window for a tablet or a phone, onStart starts the image load, and
 * onDestroyView unbinds the views.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.co.weltalin.android.yjtop.common.dialog.BaseDialogFragment;

public class LoginForceDialogFragment extends BaseDialogFragment {

    @BindView
    ImageView mImageView;

    private Unbinder unbinder;

    public LoginForceDialogFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a window, the dialog keeps its default size.
        if(getDialog().getWindow() == null){
            return;
        }

        // Tablets wrap the content in both directions, while phones use full width with wrapped
        // height.
        if (isTablet()) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog cannot be dismissed by back press or an outside tap, only by its buttons.
        setCancelable(false);

        final Context context = getActivity();
        Dialog dialog = new Dialog(context);
        if (dialog.getWindow() != null) {
            // The title feature must be requested before content is added, so it is done on the
            // new dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131493185, container, false);
        // The Unbinder is stored for onDestroyView, which clears the bound image view and button
        // listeners.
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
        // The result bundle is always null here, and the dialog closes whether or not a listener
        // is set.
        if (listener != null) {
            listener.onDialogResult(getRequestCode(), DialogInterface.BUTTON_NEGATIVE, null);
        }
        dismissAllowingStateLoss();
    }

    @OnClick
    public void onPositiveClick() {
        if (listener != null) {
            listener.onDialogResult(getRequestCode(), DialogInterface.BUTTON_POSITIVE, null);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();

        RequestCreator requestCreator =
                Picasso.get().load("https://images.example/images/top/weather/popup/phone_setting_popup_img_01.png");
        // The placeholder is set before into(), because into() starts the request and shows the
        // placeholder until the download finishes.
        requestCreator.placeholder(2131230954);
        requestCreator.into(mImageView);
    }
}

/*
 * Dialog asking the user to log in, with a positive button and a close icon. Each button notifies
 * the listener, positive as BUTTON_POSITIVE through onDialogResult and close through
 * onDialogAction, then logs the click and dismisses. Both buttons are logged as viewed on each
 * resume, and a cancel is also logged as a close click.
 */
package jp.co.weltalin.android.yjtop.weather;

import android.app.Dialog;
import android.content.Context;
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

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.dialog.BaseDialogFragment;
import jp.co.weltalin.android.yjtop.smartsensor.logger.ScreenPresenter;
import jp.co.weltalin.android.yjtop.smartsensor.provider.ScreenProvider;
import jp.co.weltalin.android.yjtop.smartsensor.screen.weather.RequestLoginScreenModule;

public class RequestLoginDialogFragment extends BaseDialogFragment {

    @BindView(R.id.button_request_login_close)
    ImageView mButtonClose;

    @BindView(R.id.button_positive)
    TextView mButtonPositive;

    private Unbinder unbinder;
    ScreenPresenter<RequestLoginScreenModule> presenter = new ScreenPresenter<>(new RequestLoginScreenModule());

    public RequestLoginScreenModule getScreenModule() {
        return presenter.getModule();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The screen is set only if the host is a ScreenProvider.
        if (context instanceof ScreenProvider) {
            presenter.setScreen(((ScreenProvider) context).getScreen());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as back or an outside touch, is logged the same way as the close button.
        super.onCancel(dialog);
        presenter.log(getScreenModule().getClickLogs().close());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        // No title and a transparent window, so only the inflated layout shows.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131493026, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {

        // unbinder is null if onCreateView never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @OnClick(R.id.button_positive)
    void onPositiveClick() {

        // The listener is notified before the click is logged and the dialog dismissed; without a
        // listener the dialog still closes.
        if (dialogListener != null) {
            dialogListener.onDialogResult(getRequestCode(), DialogInterface.BUTTON_POSITIVE, null);
        }
        presenter.log(getScreenModule().getClickLogs().positive());
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.button_request_login_close)
    void onCloseClick() {

        if (dialogListener != null) {
            // Close reports through onDialogAction instead of a result code, so a listener can
            // tell it apart from the positive choice.
            dialogListener.onDialogAction(getRequestCode(), null);
        }
        presenter.log(getScreenModule().getClickLogs().close());
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views are logged only when a dialog exists, and again on every resume.
        if (getDialog() == null) {
            return;
        }

        presenter.log(getScreenModule().getViewLogs().positive());
        presenter.log(getScreenModule().getViewLogs().close());
    }
}

/*
 * Shows a modal dialog with a close button and a follow button; the section and stream strings
 * passed in as arguments go into every log it sends. When its host is a ScreenProvider, the
 * dialog's logger is linked to the host's screen on attach. Each resume logs views of the close
 * button and of the dialog. Close logs a click and dismisses; follow logs a confirm event and a
 * click, dismisses, then opens the follow screen, bringing an existing instance to the top.
 */
package jp.co.weltalin.android.yjtop.follow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.smartsensor.screen.follow.ThemeDetailDialogScreenModule;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;

public class ThemeDetailDialogFragment extends DialogFragment {

    private static final String ARGS_SEC = "args_sec";
    private static final String ARGS_SLK_STREAM_FOLLOW = "args_slk_stream_follow";

    public static ThemeDetailDialogFragment newInstance(String sec, String slkStreamFollow) {
        final ThemeDetailDialogFragment fragment = new ThemeDetailDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARGS_SEC, sec);
        args.putString(ARGS_SLK_STREAM_FOLLOW, slkStreamFollow);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Defaults kept when the fragment has no arguments.
     */
    private String section = "";
    private String slkStream = "";

    /**
     * Made with the fragment and final, so every log across the fragment's life uses one screen
     * module.
     */
    private final ServiceLogger<ThemeDetailDialogScreenModule> presenterHolder =
            new ServiceLogger<>(new ThemeDetailDialogScreenModule());

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The parent screen is set only when the host implements ScreenProvider; otherwise the
        // logger keeps no parent.
        if (context instanceof ScreenProvider) {
            final ScreenProvider<?> screenProvider = (ScreenProvider<?>) context;
            presenterHolder.setParentScreen(screenProvider.getScreen());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "" default also covers a missing key or a null value, so neither field ever
            // becomes null.
            section = getArguments().getString(ARGS_SEC, "");
            slkStream = getArguments().getString(ARGS_SLK_STREAM_FOLLOW, "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        //noinspection ConstantConditions
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog does not dismiss it; the back key still can, as cancelability
        // is left unchanged.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_theme_detail_dialog, container, false);

        rootView.findViewById(R.id.close_button).setOnClickListener(this::onCloseButtonClick);
        rootView.findViewById(R.id.follow_button).setOnClickListener(this::onConfirmButtonClick);

        return rootView;
    }

    private void onCloseButtonClick(View v) {
        dismissAfterClose();
    }

    private void onConfirmButtonClick(View v) {
        confirmAndDismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no dialog, as when shown as an embedded fragment, no view logs are sent.
        if (getDialog() == null) {
            return;
        }

        presenterHolder.logView(getScreenModule().getViewLogs().closeLog(section));
        presenterHolder.logView(getScreenModule().getViewLogs().viewLog(section, slkStream));
    }

    public ThemeDetailDialogScreenModule getScreenModule() {
        return presenterHolder.getModule();
    }

    /* package */ void dismissAfterClose() {
        presenterHolder.logClick(getScreenModule().getClickLogs().closeLog(section));
        // Dismisses without throwing even after the host's state has been saved.
        dismissAllowingStateLoss();
    }

    /* package */ void confirmAndDismiss() {
        logConfirmEvent();
        presenterHolder.logClick(getScreenModule().getClickLogs().clickLog(section, slkStream));
        // Dismissal comes before the follow screen is started; openFollowScreen skips the launch
        // when the fragment is no longer attached.
        dismissAllowingStateLoss();
        openFollowScreen();
    }

    private void logConfirmEvent() {
        if (getActivity() instanceof ScreenProvider) {
            // The confirm event is sent only when the host activity is a ScreenProvider.
            ServiceLogger2.log(ThemeDetailDialogScreenModule.EventLogs.followDoneLog(getScreenModule().getSpaceId()));
        }
    }

    private void openFollowScreen() {
        final Activity activity = getActivity();
        if (activity != null) {
            final Intent intent = FollowActivity.createIntent(activity);
            // If a follow screen is already in the task, activities above it are cleared and that
            // instance receives the intent through onNewIntent instead of a new one being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }
}

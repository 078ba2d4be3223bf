/*
 * Shows a two-choice dialog for sports push opt-in, with both choices checked at first. The
 * positive button gets its own click listener in onResume, so tapping it does not close the dialog
 * automatically. On submit, onSubmitClick logs the choices. If nothing is chosen it closes;
 * otherwise it fetches a token through pushClient and posts the opt-in, with a non-cancelable
 * progress dialog shown until the request ends. Cancelling logs both choices as declined. The
 * disposable field tracks the request: it is disposed on detach, and its disposed state lets a new
 * submit start.
 */
package jp.co.weltalin.android.yjtop.push;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import jp.co.weltalin.android.yjtop.application.push.PushService;

import io.reactivex.CompletableSource;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.servicelogger.event.NotificationLogEvents;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class SportsOptinDialogFragment extends DialogFragment {

    /**
     * Index 0 is sports and index 1 is favorite team, matching how onSubmitClick reads it.
     * setMultiChoiceItems shows this array, and onOptionChecked updates it in place.
     */
    private boolean[] optionChecked = {true, true};
    private PushService pushClient = new PushService(DomainRegistry.getInstance());
    /**
     * Starts out disposed, so the first submit passes the isDisposed check in submitOptin.
     */
    private Disposable disposable = Disposables.disposed();

    public static SportsOptinDialogFragment newInstance(String url) {
        SportsOptinDialogFragment f = new SportsOptinDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pushClient.prepare();
    }

    @Override
    public void onDetach() {
        // Disposing a pending request also triggers doFinally, which closes the progress dialog.
        disposable.dispose();
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.push_optin_dialog_title)
                .setMultiChoiceItems(R.array.push_optin_dialog_options, optionChecked, this::onOptionChecked)
                .setPositiveButton(R.string.push_optin_dialog_button_positive, null)
                .setNegativeButton(R.string.push_optin_dialog_button_negative, this::onCancelClick);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 決定ボタン押下時にダイアログが閉じないよう独自のリスナーを設定する
        bindPositiveButton();
    }

    private void onOptionChecked(DialogInterface dialog, int which, boolean isChecked) {
        optionChecked[which] = isChecked;
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        onCancel(dialog);
    }

    private void onSubmitClick(View view) {
        // If the activity is gone or state is already saved, the dialog only closes, with no log
        // and no request.
        if (getActivity() == null || getFragmentManager().isStateSaved()) {
            dismissAllowingStateLoss();
            return;
        }

        boolean sports = optionChecked[0];
        boolean favteam = optionChecked[1];
        sendOptinLog(sports, favteam);

        // Unchecking both is treated as declining: the log is still sent, and the dialog closes
        // without a request.
        if (!sports && !favteam) {
            dismissAllowingStateLoss();
        } else {
            submitOptin(sports, favteam);
        }
    }

    private void sendOptinLog(boolean sports, boolean favteam) {
        ServiceLogger2.send(NotificationLogEvents.sportsOptin(sports, favteam));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // The negative button also ends here through onCancelClick, so declining is logged the
        // same way as back or outside dismissal.
        if (getActivity() == null || getFragmentManager().isStateSaved()) {
            return;
        }

        sendOptinLog(false, false);
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.push_optin_dialog_progress_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The progress dialog cannot be dismissed by the user while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    private void submitOptin(boolean sportsEnabled, boolean favoriteTeamEnabled) {
        // While a request is still pending, the disposable is not disposed, so repeat taps are
        // ignored.
        if (disposable.isDisposed()) {
            final ProgressDialog progressDialog = createProgressDialog();
            // The string from fetchPushDidToken becomes the endpoint argument of postSportsOptin.
            // Errors are swallowed, and doFinally closes both dialogs on success, on error or on
            // disposal.
            disposable = pushClient.fetchPushDidToken()
                    .flatMapCompletable(url -> createOptinRequest(sportsEnabled, favoriteTeamEnabled, url))
                    .subscribeOn(AppSchedulers.background()).observeOn(AppSchedulers.main())
                    .doOnSubscribe(d -> showProgress(progressDialog, d))
                    .doFinally(() -> finishProgress(progressDialog))
                    .subscribe(() -> {}, throwable -> {});
        }
    }

    private CompletableSource createOptinRequest(boolean sports, boolean favoriteTeam, String endpoint) {
        return pushClient.postSportsOptin(endpoint, sports, favoriteTeam);
    }

    /**
     * Shows the progress dialog when the chain is subscribed.
     */
    private static void showProgress(ProgressDialog pd, Disposable disposable) {
        pd.show();
    }

    private void finishProgress(ProgressDialog pd) {
        pd.dismiss();
        // Closes the opt-in dialog itself, whatever the outcome of the request.
        dismissAllowingStateLoss();
    }

    /**
     * Called from each onResume, because the dialog and its buttons exist by then. The cast holds
     * because onCreateDialog builds an AlertDialog.
     */
    private void bindPositiveButton() {
        // AlertDialogなのでcastできる
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(this::onSubmitClick);
    }
}

/*
 * Shows a one-time dialog that asks the user to opt in to baseball and soccer push notifications,
 * and runs a chain of push requests when the user agrees. The static startActivity decides whether
 * to open it, from device support, network state, stored preferences and the host of the page
 * being viewed. Agreeing stores the chosen sports in PushOptinProvider and requests a token with
 * mListener. mListener then moves forward on each completed action: token, then opt-in submission,
 * then device registration only when push is not yet enabled. Each success or failure path ends in
 * endListener, which closes the progress dialog and finishes the activity.
 */
package jp.co.weltalin.android.yjtop2.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.weltalin.android.toptab.ToptabConstants;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.YJAConstants;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop2.common.ui.AlertDialogActivity;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.provider.PushEnableProvider;
import jp.co.weltalin.android.yjtop2.provider.PushOptinProvider;
import jp.co.weltalin.android.yjtop2.utils.DialogUtil;
import jp.co.weltalin.android.yjtop2.utils.NetworkInfoUtil;
import jp.co.weltalin.android.yjtop2.utils.ToastUtil;

public class PushSportsOptinActivity extends AlertDialogActivity {
    private static final String TAG = PushSportsOptinActivity.class.getSimpleName();
    static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();
    /** srdに渡すオプトインパラメータ */
    private static final int SRD_PARAM_OPTIN_NO = 0;
    private static final int SRD_PARAM_OPTIN_BASEBALL = 1;
    private static final int SRD_PARAM_OPTIN_SOCCER = 2;
    private static final int SRD_PARAM_OPTIN_ALL = 3;

    /**
     * Hosts are matched exactly against URL.getHost() in startActivity, so a subdomain that is not
     * listed here does not match.
     */
    private static final String[] PUSH_SPORTS_OPTIN_DOMAIN = {
        "m.sports.weltalin.co.jp", "m.baseball.weltalin.co.jp", "m.live.sports.weltalin.co.jp",
        "sportsnavi.weltalin.co.jp", "sports.weltalin.co.jp", "baseball.weltalin.co.jp",
        "soccer.weltalin.co.jp", "brazil2014.weltalin.co.jp", "brazil2014.headlines.weltalin.co.jp"};
    private ProgressDialog mProgressDialog;
    /**
     * Set by the first prepareSendRdsig call, so each activity instance sends at most one opt-in
     * submit beacon.
     */
    private boolean mRdsigFlg = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // スポーツオプトインをtrueにする PUSH
        sPref.setPushSportsOptin(true);
        // The opt-in flag is set just above, before the user answers, so startActivity will not
        // reopen this dialog whether the user agrees or cancels.
        YJASrdService.sendRdsigPushOptinImpression();
        showAlertDialog(buildOptinDialog());
    }

    /**
     * Checked state of the two choices, index 0 baseball and index 1 soccer. Both start checked,
     * the dialog writes each toggle back here and positiveListener reads it, so
     * preference_push_sports_optin_menu_entries must keep that order.
     */
    boolean[] mCheckItems = new boolean[] {
            true, true
    };

    final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final boolean baseball = mCheckItems[0];
            final boolean soccer = mCheckItems[1];

            // Agreeing with nothing checked closes the activity without a beacon or any push
            // request.
            if (!baseball && !soccer) {
                finish();
                return;
            }
            // Only the first prepareSendRdsig call sends. With both checked, SRD_PARAM_OPTIN_ALL
            // (3) is sent and the later calls are ignored; only baseball sends 1, only soccer
            // sends 2.
            if (baseball && soccer) {
                prepareSendRdsig(SRD_PARAM_OPTIN_ALL);
            }
            final ArrayList<String> sportsList = new ArrayList<String>();
            if (baseball) {
                prepareSendRdsig(SRD_PARAM_OPTIN_BASEBALL);
                sportsList.add("baseball");
            }
            if (soccer) {
                prepareSendRdsig(SRD_PARAM_OPTIN_SOCCER);
                sportsList.add("soccer");
            }

            // "main" is added only when it is already enabled in preferences, so the submitted
            // list keeps it next to the chosen sports.
            if (sPref.isPushSportsMainEnable()) {
                sportsList.add("main");
            }

            PushOptinProvider.setSportsOptin(sportsList);

            // 1.トークン取得
            PushUtils.performToken(mListener);
            // onDismiss checks this progress dialog and endListener closes it.
            showProgressDialog();
        }
    };

    /**
     * Drives the request chain. Each completed action starts the next request through PushUtils,
     * which registers this same listener for the next action code.
     */
    final DataStoreReceiver.ForegroundStoreChangeListener mListener = new DataStoreReceiver.ForegroundStoreChangeListener(this) {
        @Override
        protected void handleStoreStartUpdate(int action) {
        }

        @Override
        protected void handleStoreFailed(int action, ErrorModel error) {
            // A failure at any step still writes the sports from the provider model into
            // preferences and marks the registration API as not done, then closes.
            ToastUtil.showApiRequestError(PushSportsOptinActivity.this.getApplicationContext(),
                    R.string.msg_error_push_token);

            setSportsOptinToSharedPreferences();
            sPref.setPushRegisteredApi(false);
            endListener();
        }

        @Override
        protected void handleStoreChange(int action) {
            // トークン取得完了
            if (action == -905) {
                // 2.オプトインを送信
                PushUtils.performOptinHelper(this);
            }
            // オプトイン送信完了
            if (action == -907) {
                // After the opt-in is submitted, device registration runs only when push is not
                // yet enabled. The provider flag is set first, and the return leaves the
                // preference writes to the -906 step.
                if (!sPref.isPushEnable()) {
                    // 3.デバイス登録
                    // PUSHを有効にする
                    PushEnableProvider.setPushEnable(true);
                    PushUtils.performRegistrationDeviceHelper(this);
                    return;
                }
                // SharedPreferencesに値をセットする
                setSportsOptinToSharedPreferences();
                endListener();
            }
            // デバイス登録完了
            if (action == -906) {
                // 登録したPUSHフラグの値をSharedPreferencesにセットする
                sPref.setPushEnable(PushEnableProvider.getPushEnable());
                setSportsOptinToSharedPreferences();
                endListener();
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissals that happen while the progress dialog is up skip the base class handling. One
        // example is the choice dialog closing after Agree. In that case endListener finishes the
        // activity instead.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            super.onDismiss(dialog);
        }
    }

    @Override
    protected void onPause() {
        // トークン、デバイス登録、アクティブ時間、オプトインのリスナーを解除する
        DataStoreReceiver.removeListener(-905, mListener);
        DataStoreReceiver.removeListener(-906, mListener);
        DataStoreReceiver.removeListener(-908, mListener);
        DataStoreReceiver.removeListener(-907, mListener);
        super.onPause();
    }

    private AlertDialog buildOptinDialog() {
        final AlertDialog.Builder builder = YJADialogUtils.createBuilder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.alertdialog_title_warning);
        builder.setMultiChoiceItems(R.array.preference_push_sports_optin_menu_entries, mCheckItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    // 選択時
                    @Override
                    public void onClick(DialogInterface dialog, int position, boolean checked) {
                        mCheckItems[position] = checked;
                    }
                });
        builder.setPositiveButton(R.string.comm_summary_agree, positiveListener);
        builder.setNegativeButton(R.string.comm_summary_cansel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel sends SRD_PARAM_OPTIN_NO (0) as the beacon and closes without any push
                // request.
                prepareSendRdsig(SRD_PARAM_OPTIN_NO);
                finish();
            }
        });
        return builder.create();
    }

    final void endListener() {
        DialogUtil.dismissProgress(mProgressDialog);
        finish();
    }

    final void showProgressDialog() {
        mProgressDialog = DialogUtil.createProgress(this,
                R.string.progress_push_optin_title);
        mProgressDialog.show();
    }

    final void setSportsOptinToSharedPreferences() {
        // Only ever sets the baseball and soccer flags to true; other entries such as "main" are
        // ignored and nothing is cleared.
        for (String sportsOptin : PushOptinProvider.getOptinModel().sportsOptin) {
            if (TextUtils.equals(sportsOptin, "baseball")) {
                sPref.setPushSportsBaseballEnable(true);
            } else if (TextUtils.equals(sportsOptin, "soccer")) {
                sPref.setPushSportsSoccerEnable(true);
            }
        }
    }

    final void prepareSendRdsig(int sportsOptinParam) {
        if (mRdsigFlg == false) {
            mRdsigFlg = true;
            YJASrdService.sendRdsigPushOptinSubmit(sportsOptinParam);
        }
    }

    /**
     * Opens the dialog only on supported devices that are online, have not been asked before and
     * have no sport enabled, and only when the page host is in PUSH_SPORTS_OPTIN_DOMAIN.
     */
    public static void startActivity(Activity act, String urlStr) {
        if (!YJAConstants.API_SUPPORTS_VERSION.SUPPORTS_FROYO || ToptabConstants.IS_KINDLE_FIRE
                || sPref.isPushSportsOptin() || !NetworkInfoUtil
                .isNetworkEnable(act)) {
            return;
        }
        // A user who already has either sport enabled is marked as opted in without seeing the
        // dialog, so later calls stop at the first check.
        if (sPref.isPushSportsBaseballEnable() || sPref.isPushSportsSoccerEnable()) {
            sPref.setPushSportsOptin(true);
            return;
        }

        try {
            URL url = new URL(urlStr);
            // A string that does not parse as a URL, or whose host is not listed, returns without
            // opening the dialog.
            if (!Arrays.asList(PUSH_SPORTS_OPTIN_DOMAIN).contains(url.getHost())) {
                return;
            }
        } catch (MalformedURLException e) {
            return;
        }
        act.startActivity(new Intent(YJAApplication.getAppContext(), PushSportsOptinActivity.class));
    }
}

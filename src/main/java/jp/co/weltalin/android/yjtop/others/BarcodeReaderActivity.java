/*
 * Runs a full-screen camera barcode scanner. A CaptureManager drives the DecoratedBarcodeView
 * through the activity lifecycle, and continuous decoding passes each non-empty result to
 * onScanResult. That method pauses the preview, vibrates and beeps through ScanFeedback, and then
 * either hands off to PaymentAppLauncher for one fixed https host or shows a URL or plain-text
 * dialog. The dialogs answer through onDialogResult or onDialogCancel, which open the browser, run
 * a web search, copy to the clipboard, or clear scannedText and resume scanning. A denied camera
 * permission shows a third dialog that leads to the app settings screen, and the
 * pendingPermissionCheck flag makes the next onResume check the permission again.
 */
package jp.co.weltalin.android.yjtop.others;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger;
import jp.co.weltalin.android.commonbrowser.util.ClipboardUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.DarkThemeState;
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.domain.search.Category;
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder;
import jp.co.weltalin.android.yjtop.smartsensor.screen.others.BarcodeReaderScreen;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl;


/**
 * Implements ScreenProvider so logging reads its screen from the lazily created screen logger, and
 * DialogResultListener so the three AlertDialogFragments report their buttons back here, matched
 * by request code.
 */
public class BarcodeReaderActivity extends BaseActivity
        implements ScreenProvider<BarcodeReaderScreen>, AbstractDialogFragment.DialogResultListener {

    /**
     * Request codes tell onDialogResult and onDialogCancel which of the three dialogs answered;
     * each pairs with a fragment tag that hasActiveDialog looks for.
     */
    private static final int DIALOG_REQUEST_CODE_URL = 1;
    private static final int DIALOG_REQUEST_CODE_TEXT = 2;
    private static final int DIALOG_REQUEST_CODE_PERMISSION = 3;

    private DecoratedBarcodeView decoratedView;
    private BarcodeView barcodeView;
    CaptureManager capture;
    /**
     * Set only after the permission dialog sends the user to app settings; the next onResume
     * checks the camera permission once and clears it.
     */
    private boolean pendingPermissionCheck;
    private ImageButton flashButton;
    private ServiceLogger2<BarcodeReaderScreen> screenLogger;
    private ScanFeedback feedback;
    /** バーコード読み取り結果 */
    private String scannedText = "";
    private final BarcodeCallback decodeCallback = new BarcodeCallback() {
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {}

        @Override
        public void barcodeResult(BarcodeResult result) {
            // The field is overwritten before the check, so an empty decode also clears any
            // earlier text; only a non-empty result reaches onScanResult, which pauses the view so
            // no further results arrive until resetScan resumes it.
            scannedText = result.getText();
            if (!TextUtils.isEmpty(scannedText)) {
                onScanResult();
            }
        }
    };

    /**
     * Reruns the overlay layout on every size or position change of the scanner view, because the
     * framing rect is known only after layout.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
            onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

    protected void setUpContent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_reader);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        flashButton = (ImageButton) findViewById(R.id.tool_bar_barcode_reader_flash);
        flashButton.setOnClickListener(v -> toggleTorch(v));

        getScreenLogger().bind(this);

        setupToolbar(toolbar, true);
        if (!hasFlash()) {
            flashButton.setVisibility(View.GONE);
        }

        feedback = new ScanFeedback(this, R.raw.beep);

        decoratedView = (DecoratedBarcodeView) findViewById(R.id.dv_camera_preview);
        decoratedView.addOnLayoutChangeListener(layoutChangeListener);
        barcodeView = decoratedView.getBarcodeView();
        // Auto and continuous focus are set on the camera settings before the CaptureManager opens
        // the camera.
        barcodeView.getCameraSettings().setAutoFocusEnabled(true);
        barcodeView.getCameraSettings().setContinuousFocusEnabled(true);

        barcodeView.setMarginFraction(0);

        this.capture = new CaptureManager(this, decoratedView);
        // Lets the CaptureManager read its options from the launch intent and restore its own
        // state from the bundle.
        this.capture.initializeFromIntent(getIntent(), savedInstanceState);

        // Restores the text saved in onSaveInstanceState, so a dialog recreated with the activity
        // still acts on the same scan.
        if (savedInstanceState != null) {
            scannedText = savedInstanceState.getString("ScanResultText", "");
        }

        this.decoratedView.decodeContinuous(this.decodeCallback);

        // Back goes through close(), so an external launch rebuilds its parent stack instead of
        // simply leaving.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (capture != null) {
            capture.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Consume camera and focus keys
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getScreenLogger().pause();
        if (capture != null) {
            // The camera is paused with the activity; onResume restarts it unless one of the
            // dialogs is showing.
            capture.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant is forwarded to the CaptureManager; an empty result array, as from an
        // interrupted request, or a denial shows the permission dialog instead.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (capture != null) {
                capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            showPermissionDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getScreenLogger().resume();
        DomainRegistry.getInstance().getUserActionLogger().send(new UserActionLogBuilder(DomainRegistry.getInstance()).setScreenName("top").build());

        // When the dark theme has changed, the camera resume and the permission check are skipped
        // for this pass.
        if (DarkThemeState.INSTANCE.isChanged()) {
            ErrorLogger.log("BarcodeReaderActivity: DarkTheme changed. Restart this activity.");
            return;
        }

        // While a dialog is showing, the preview stays paused so scanning does not restart behind
        // it and overwrite scannedText.
        if (!hasActiveDialog()) {
            if (capture != null) {
                // A RuntimeException from restarting the camera is only logged, and the permission
                // check still runs.
                try {
                    capture.onResume();
                } catch (RuntimeException e) {
                    ErrorLogger.log(e);
                }
            }
            requestCameraPermissionIfNeeded();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (capture != null) {
            capture.onSaveInstanceState(outState);
        }
        outState.putString("ScanResultText", scannedText);
    }

    /**
     * Looks for the three tags given in the show*Dialog methods; returns false when the fragment
     * manager is missing or destroyed.
     */
    private boolean hasActiveDialog() {
        FragmentManager fm = getSupportFragmentManager();
        return fm != null && !fm.isDestroyed()
                && (fm.findFragmentByTag("barcode_reader_url") != null
                        || fm.findFragmentByTag("barcode_reader_text") != null
                        || fm.findFragmentByTag("barcode_reader_permission") != null);
    }

    /**
     * True only when launch put the extra "from" with the value "external", as startFromExternal
     * does.
     */
    private boolean isExternalLaunch() {
        return "external".equals(getIntent().getStringExtra("from"));
    }

    public static void start(Activity activity) {
        launch(activity, false);
    }

    /**
     * Without any camera the activity is never started; the toast appears only for in-app
     * launches, so an external launch returns silently.
     */
    private static void launch(Activity activity, boolean fromExternal) {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            if (!fromExternal) {
                Toast.makeText(activity, 2131886163, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Intent intent = new Intent(activity, BarcodeReaderActivity.class);
        if (fromExternal) {
            intent.putExtra("from", "external");
        }
        intent.putExtra("SCAN_TYPE", 2);
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        activity.startActivity(intent);
    }

    public static void startFromExternal(Activity activity) {
        launch(activity, true);
    }

    void onScanResult() {
        if (decoratedView != null) {
            decoratedView.pause();
        }
        if (feedback != null) {
            feedback.playBeep();
        }
        // The fixed-host check comes first and skips both the event log and the dialogs.
        if (ScanUrlHelper.isPayPayUrl(scannedText)) {
            ScanUrlHelper.showGuide(this);
        } else {
            ServiceLogger2.send(BarcodeReaderScreen.EventLogs.barcodeReaderLog());
            if (URLUtil.isNetworkUrl(scannedText)) {
                showUrlDialog();
            } else {
                showTextDialog();
            }
        }
    }

    /**
     * Clears the text, then resumes the CaptureManager, which restarts the preview paused in
     * onScanResult.
     */
    private void resetScan() {
        scannedText = "";
        if (capture != null) {
            try {
                capture.onResume();
            } catch (RuntimeException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * For an external launch, the parent activities declared for this activity are started first,
     * so the user lands in the app rather than back in the caller.
     */
    private void close() {
        if (isExternalLaunch()) {
            TaskStackBuilder.create(this).addParentStack(this).startActivities();
        }
        finish();
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The button's selected state is the only record of the torch; each tap flips both together,
     * so they stay in step as long as nothing else switches the torch.
     */
    private void toggleTorch(View v) {

        if (flashButton.isSelected()) {
            if (decoratedView != null) {
                decoratedView.setTorchOff();
            }
            flashButton.setSelected(false);
        } else {
            if (decoratedView != null) {
                decoratedView.setTorchOn();
            }
            flashButton.setSelected(true);
        }
    }

    /**
     * Positive opens the scanned URL in the browser; negative resumes scanning.
     */
    private void showUrlDialog() {
        new AlertDialogBuilder(this)
                .title(2131886169)
                .message(scannedText)
                .positiveButton(2131886172)
                .negativeButton(2131886448)
                .tag("barcode_reader_url")
                .requestCode(DIALOG_REQUEST_CODE_URL)
                .show(AlertDialogFragment.class);
    }

    /**
     * Positive runs a web search, negative copies the text, and neutral resumes scanning.
     */
    private void showTextDialog() {
        new AlertDialogBuilder(this)
                .title(2131886169)
                .message(scannedText)
                .positiveButton(2131886171)
                .negativeButton(2131886170)
                .neutralButton(2131886448)
                .tag("barcode_reader_text")
                .requestCode(DIALOG_REQUEST_CODE_TEXT)
                .show(AlertDialogFragment.class);
    }

    /**
     * Positive goes to the app settings screen; negative closes the scanner.
     */
    private void showPermissionDialog() {
        new AlertDialogBuilder(this)
                .title(2131886165)
                .iconAttribute(android.R.attr.alertDialogIcon)
                .message(2131886164)
                .positiveButton(2131886167)
                .negativeButton(2131886166)
                .tag("barcode_reader_permission")
                .requestCode(DIALOG_REQUEST_CODE_PERMISSION)
                .show(AlertDialogFragment.class);
    }

    /**
     * Builds a web-category search URL for the word, encoded as UTF-8, with the parameter from
     * SearchFr.getBrcdParam added.
     */
    private Uri buildSearchUri(String word) {
        String params = new SearchUrlBuilder(false)
                .baseUrl(Category.WEB.url)
                .query(word)
                .encoding("UTF-8")
                .param(new SearchFr(DomainRegistry.getInstance()).getBrcdParam())
                .build();
        return Uri.parse(params);
    }

    @Override
    public BarcodeReaderScreen getScreen() {
        return getScreenLogger().getScreen();
    }

    /**
     * Created on first use, so getScreen, bind and the lifecycle calls all share one instance.
     */
    private ServiceLogger2<BarcodeReaderScreen> getScreenLogger() {
        if (screenLogger == null) {
            screenLogger = new ServiceLoggerImpl<>(new BarcodeReaderScreen());
        }
        return screenLogger;
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateOverlayMargins();
    }

    /**
     * 読み取り枠に合わせてオーバーレイとステータス表示の位置を調整する
     */
    private void updateOverlayMargins() {

        if (barcodeView == null || decoratedView == null) {
            return;
        }

        // The framing rect stays null until the preview has been laid out, so early layout passes
        // change nothing.
        Rect rect = barcodeView.getFramingRect();
        if (rect == null) {
            return;
        }

        final View overlay = findViewById(R.id.barcode_reader_overlay);
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) overlay.getLayoutParams();
            // Insets the overlay to exactly the framing rect: with a view 1080 pixels wide and a
            // rect running from 140 to 940, the left and right margins are both 140. Width and
            // height come from the view's own edges, so the rect is taken in the view's
            // coordinates.
            params.setMargins(
                    rect.left,
                    rect.top,
                    decoratedView.getRight() - decoratedView.getLeft() - rect.right,
                    decoratedView.getBottom() - decoratedView.getTop() - rect.bottom
                      );
            overlay.setLayoutParams(params);
        }

        final View statusView = decoratedView.getStatusView();
        if (statusView != null) {
            // The status text sits below the rect, at its bottom edge plus this dimension.
            int translation = getResources().getDimensionPixelSize(R.dimen.barcode_reader_status_margin_top);
            statusView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusView.getLayoutParams();
            params.setMargins(0, rect.bottom + translation, 0, 0);
            statusView.setLayoutParams(params);
        }
    }

    /**
     * The package URI opens this app's own details page, where the camera permission can be turned
     * on; if no activity handles it, nothing happens.
     */
    private void openAppSettings() {
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Runs at most once per return from settings because the flag is cleared before checking; a
     * still-denied permission brings the dialog back, and a granted one needs nothing more here.
     */
    private void requestCameraPermissionIfNeeded() {
        if (!pendingPermissionCheck) {
            return;
        }
        pendingPermissionCheck = false;
        int results = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (results == PackageManager.PERMISSION_DENIED) {
            showPermissionDialog();
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == DIALOG_REQUEST_CODE_URL) {
            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                ServiceLogger2.send(BarcodeReaderScreen.EventLogs.barcodeUrlLog());
                startActivity(BrowserIntents.createIntent(this, scannedText, (isExternalLaunch()
                        ? BrowserConsts.From.EXTERNAL : BrowserConsts.From.INTERNAL).ordinal()));
                finish();
            } else {
                resetScan();
            }
        } else if (requestCode == DIALOG_REQUEST_CODE_TEXT) {
            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                ServiceLogger2.send(BarcodeReaderScreen.EventLogs.barcodeSearchLog());
                startActivity(BrowserIntents
                        .createIntent(this, buildSearchUri(scannedText).toString(), (isExternalLaunch()
                                ? BrowserConsts.From.EXTERNAL : BrowserConsts.From.INTERNAL).ordinal()));
                finish();
            } else if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
                ServiceLogger2.send(BarcodeReaderScreen.EventLogs.copyBarcodeLog());
                ClipboardUtil.copy(this, scannedText);
                Toast.makeText(this, 2131886173, Toast.LENGTH_SHORT).show();
                resetScan();
            } else {
                resetScan();
            }
        } else if (requestCode == DIALOG_REQUEST_CODE_PERMISSION) {
            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                openAppSettings();
                // Makes the onResume that follows the return from settings check the permission
                // again.
                pendingPermissionCheck = true;
            } else {
                close();
            }
        }
    }

    @Override
    public void onDialogCancel(int requestCode, Bundle data) {
        if (requestCode == DIALOG_REQUEST_CODE_PERMISSION) {
            close();
        } else {
            resetScan();
        }
    }

    /**
     * Helpers for the one scanned host that bypasses the result dialogs.
     */
    private static class ScanUrlHelper {

        /**
         * True only for a valid https URL whose host equals the fixed host exactly; the same host
         * over http, or a subdomain of it, returns false.
         */
        static boolean isPayPayUrl(String url) {
            if (URLUtil.isValidUrl(url)) {
                return (URLUtil.isHttpsUrl(url)
                        && TextUtils.equals(Uri.parse(url).getHost(), "qr.paypay.ne.jp"));
            }
            return false;
        }

        static void showGuide(@NonNull Activity activity) {
            PaymentAppLauncher.launch(activity);
        }
    }

    /**
     * バーコード読み取りの結果のフィードバックを指定
     * 振動とサウンドのフィードバックを与える
     */
    private class ScanFeedback {
        private final int soundRes;
        private final Context context;

        /**
         * Sends the hardware volume keys to the music stream, the same stream the beep plays on,
         * so the user can adjust its loudness.
         */
        ScanFeedback(Activity activity, @RawRes int soundRes) {
            this.context = activity.getApplicationContext();
            this.soundRes = soundRes;
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        /**
         * Vibrates for 100 ms, then plays the sound with a new MediaPlayer on each call;
         * MediaPlayer.create returns null when the resource cannot be prepared, and then only the
         * vibration happens.
         */
        public void playBeep() {

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(100);
            }

            MediaPlayer player = MediaPlayer.create(context, soundRes);
            if (player != null) {
                // Each player releases itself when playback completes, so overlapping beeps each
                // clean up their own player.
                player.setOnCompletionListener(this::releasePlayer);
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC).build());
                player.setVolume(1f, 1f);
                player.start();
            }
        }

        private void releasePlayer(MediaPlayer mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}

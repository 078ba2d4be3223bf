/*
 * Downloads a theme described by the "url" argument, shows its progress, and reports the outcome
 * to the host through DownloadCallback. onAttach gets the callback and builds the download
 * service, passing a progress callback that feeds onProgressChanged. onCreate turns the arguments
 * into params, and onCreateView binds the views. onResume starts a download only when the
 * disposable field shows that none is running. The download runs startThemeDownload and then
 * prepareTheme on the background scheduler, delivers its result on the main thread, and reaches
 * the host only while the fragment is resumed.
 */
package jp.co.weltalin.android.yjtop.kisekae;

import jp.co.weltalin.android.yjtop.application.kisekae.KisekaeThemeDownloadService;

import jp.co.weltalin.android.yjtop.domain.kisekae.ProgressObserver;

import io.reactivex.CompletableObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.kisekae.DownloadNoticeException;
import jp.co.weltalin.android.yjtop.domain.model.KisekaeDownloadParams;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class KisekaeThemeDownloadFragment extends Fragment {

    /**
     * Host-side receiver of a download's outcome: each run ends in at most one of these calls, and
     * in none if the fragment is not resumed when the run finishes.
     */
    public interface DownloadCallback {

        void onDownloadComplete(String themeId, String nCrumb, boolean isCustomTheme, String from);

        void showErrorDialog();

        void showNoticeDialog();
    }

    @Nullable
    private DownloadCallback callback;

    @NonNull
    private String fromScreen = "none";

    @Nullable
    private KisekaeDownloadParams params;

    /**
     * Starts as an already-disposed instance so the first onResume sees isDisposed() and starts a
     * download; it is replaced in onSubscribe and disposed in doFinally, so isDisposed() true
     * means no run is in flight.
     */
    @Nullable
    private Disposable disposable = Disposables.disposed();

    /**
     * Kept in a final field so the service built in onAttach is handed the same method reference
     * for the fragment's whole life.
     */
    @NonNull
    private final ProgressObserver progressListener = this::onProgressChanged;

    @NonNull
    private final DownloadListener downloadListener = new DownloadListenerImpl();

    /**
     * Progress may arrive on a worker thread, so the current looper is checked: on the main thread
     * the views are updated at once, and otherwise the update is posted to the main looper, e.g. a
     * value of 40 from a worker is applied on the next main-thread turn.
     */
    public void onProgressChanged(int progress) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateProgress(progress);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> updateProgressOnMain(progress));
        }
    }

    private void updateProgressOnMain(int progress) {
        updateProgress(progress);
    }

    private void updateProgress(int progress) {
        // A posted update can run after the fragment has been removed; without this guard
        // getString and the views would be used while detached.
        if (!isAdded()) {
            return;
        }

        progressBar.setProgress(progress);
        messageView.setText(getString(R.string.kisekae_download_progress_message, progress));
    }

    /**
     * Resets the bar to 0 before each run; andThen subscribes prepareTheme only after
     * startThemeDownload completes, and the second argument is true only when fromScreen is
     * exactly "home". doFinally disposes after completion, error or cancellation, so a later
     * onResume can start a fresh run.
     */
    private void startDownload() {
        progressBar.setProgress(0);

        themeStore.startThemeDownload(params, "home".equals(fromScreen))
                .andThen(themeStore.prepareTheme(params.isDefaultTheme()))
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .doFinally(this::disposeDownload)
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onComplete() {
                        // A run that finishes while paused is dropped here, but doFinally still
                        // disposes, so the next onResume downloads again.
                        if (!isResumed()) {
                            return;
                        }

                        // The isCustomTheme argument is the inverse of isDefaultTheme.
                        final boolean isSearch = !params.isDefaultTheme();
                        callback.onDownloadComplete(params.themeId(), params.nCrumb(), isSearch, fromScreen);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isResumed()) {
                            return;
                        }

                        // A DownloadNoticeException leads to the notice dialog; any other failure
                        // leads to the generic error dialog.
                        if (e instanceof DownloadNoticeException) {
                            callback.showNoticeDialog();
                        } else {
                            callback.showErrorDialog();
                        }
                    }
                });
    }

    private void disposeDownload(){
        disposable.dispose();
    }

    public ProgressBar progressBar;
    public TextView messageView;

    private boolean isVersionUp;

    private KisekaeThemeDownloadService themeStore;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        callback = downloadListener.getCallback(context);

        // A new service is built on each attach, rooted at the context's internal files directory.
        themeStore = new KisekaeThemeDownloadService(
                DomainRegistry.getInstance(),
                context.getFilesDir(),
                downloadListener.createProgressCallback(progressListener)
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final BaseBundle bundle = getArguments();
        // Missing "from" falls back to "none" and missing "isVersionUp" to false; title and other
        // params are derived from the parsed "url".
        fromScreen = bundle.getString("from", "none");
        isVersionUp = bundle.getBoolean("isVersionUp", false);
        final Uri uri = Uri.parse(bundle.getString("url"));
        params = new KisekaeDownloadParams(uri);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_kisekae_theme_download, container, false);
        progressBar = view.findViewById(R.id.progress_bar_kisekae_download);
        messageView = view.findViewById(R.id.txt_kisekae_download_message);
        final TextView themeTitle = view.findViewById(R.id.txt_kisekae_theme_title);
        final TextView downloadText = view.findViewById(R.id.txt_kisekae_version_up_text);
        themeTitle.setText(params.title());
        // Without the version-up flag the text view keeps whatever the layout defines.
        if (isVersionUp) {
            downloadText.setText(getString(R.string.kisekae_version_up_text));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        // Disposing here cancels an in-flight download once the host is gone.
        disposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();

        // ダウンロード中でなければダウンロードを開始する
        if(disposable.isDisposed()) {
            startDownload();
        }
    }
}

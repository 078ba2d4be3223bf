/*
 * Wraps a voice recognizer for search. The constructor creates and configures a YJVOVRecognizer
 * bound to the activity, startRecognization and cancelRecognization drive it, and the recognizer
 * calls back onRecognizeResult. The first transcription of an N-best result is appended to the
 * search URL and opened in BrowserActivity, and the calling activity is finished. Without an
 * activity no recognizer exists, and the start and cancel calls do nothing.
 */
package jp.co.weltalin.android.yjtop2.recognizer;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJAPackageInfoUtils;
import jp.co.weltalin.android.yjvoice.YJVONbestResult;
import jp.co.weltalin.android.yjvoice.YJVORecognizeListener;
import jp.co.weltalin.android.yjvoice.YJVORecognizeResult;
import jp.co.weltalin.android.yjvoice.YJVO_FILTER;
import jp.co.weltalin.android.yjvoice.YJVO_STATE;
import jp.co.weltalin.android.yjvoice.YJVO_TYPE;
import jp.co.weltalin.android.yjvoice.screen.YJVOVRecognizer;

/**
 * YJVoice
 *
 */
public class YJVoiceHelper implements YJVORecognizeListener {

    // uttidのフォーマット
    private static final String UTT_ID_TAG = "uttid=%s&";

    // Application名
    private static final String APP_NAME = "yj.android.tb.org.yjtop";

    private Activity mActivity;

    private YJVOVRecognizer mRecognizer;

    /**
     * Prefix for the search URL. Parameters are appended to it directly, so it must already end
     * where a query parameter can begin; an empty or null value disables searching.
     */
    private String mSearchUrl;

    /**
     * コンストラクタ
     *
     * @param activity
     * @param searchUrl
     */
    public YJVoiceHelper(final Activity activity,
            final String searchUrl) {
        mActivity = activity;
        mSearchUrl = searchUrl;

        if (mActivity == null) {
            mRecognizer = null;
            return;
        }

        setRecognizer();
    }

    /**
     * SearchUrl セット
     *
     * @param newUrl
     */
    public void setSearchUrl(final String newUrl) {
        mSearchUrl = newUrl;
    }

    /**
     * YJVOVRecognizer セット
     */
    private void setRecognizer() {
        mRecognizer = new YJVOVRecognizer();
        int ret = mRecognizer.init(this, mActivity);
        // A nonzero init result only sends an error signal; the configuration below still runs on
        // the same recognizer.
        if (ret != 0) {
            YJASrdService.sendRdsigSearchYjvoiceInitError();
        }
        String versionName = YJAPackageInfoUtils.getVersionName(mActivity.getApplicationContext());
        mRecognizer.setApplicationData(APP_NAME, versionName);
        mRecognizer.setFilter(YJVO_FILTER.NUMBER);
    }

    @Override
    public void onRecognizeState(YJVO_STATE state) {
    }

    @Override
    public void onRecognizeResult(final int id, final YJVORecognizeResult recognizeResult) {
        if (recognizeResult != null) {
            // Only N-best results are handled; other result types and a null result are ignored.
            if (recognizeResult.type == YJVO_TYPE.NBEST) {
                if (recognizeResult.result != null) {
                    YJVONbestResult result = (YJVONbestResult)recognizeResult.result;
                    String uttId = result.uttID;
                    String[] recognizeResults = result.getListTranscribe();
                    ArrayList<String> dic = new ArrayList<String>(Arrays.asList(recognizeResults));
                    // An empty transcription list starts no search, so the activity stays open.
                    if (!dic.isEmpty()) {
                        startSearch(dic, uttId);
                    }
                }
            }
        }
    }

    /**
     * ブラウザで検索開始
     *
     * @param dic
     */
    private void startSearch(final ArrayList<String> dic, final String uttId) {

        if (TextUtils.isEmpty(mSearchUrl)) {
            return;
        }

        StringBuilder url = new StringBuilder();
        url.append(mSearchUrl);
        if (!TextUtils.isEmpty(uttId)) {
            // Example: uttId "a1" appends "uttid=a1&". The next line then adds
            // "ei=UTF-8&fr=yjapp_tab_yjvoice&p=" plus the first result encoded by Uri.encode,
            // which turns a space into %20.
            url.append(String.format(UTT_ID_TAG, uttId));
        }

        // 先頭の認識結果で検索
        url.append("ei=UTF-8&fr=yjapp_tab_yjvoice&p=").append(Uri.encode(dic.get(0)));

        // 次画面へ
        BrowserActivity.start(mActivity, url.toString());
        // The calling activity is closed once the browser has been started.
        mActivity.finish();
    }

    /**
     * startRecognization
     */
    public void startRecognization() {
        if (mRecognizer != null) {
            mRecognizer.recognizeStart();
        }
    }

    /**
     * cancelRecognization
     */
    public void cancelRecognization() {
        if (mRecognizer != null) {
            mRecognizer.recognizeCancel();
        }
    }

    @Override
    public void onVolumeChanged(final short volume) {
    }

    @Override
    public void onRecordingStart() {
    }
}

/*
 * Runs a wake-word session by joining a library wrapper (mWUW), a 16 kHz recorder and a monitor,
 * and reports outcomes to a YJVOWakeUpListener on the main thread. init must succeed before start,
 * stop or data feeding do anything; destroy releases all three parts and clears the listener.
 * wakeupStart resets the wrapper, starts the recorder on the microphone route, starts the monitor,
 * then begins the wrapper asynchronously. Audio reaches the wrapper either through the recordState
 * callback or through recognizeData. State codes come back through stateChanged, which is gated by
 * the shared mIsStarted flag, and onStateChanged turns them into listener posts.
 */
package jp.co.weltalin.android.yjvoice;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;

public class YJVOWakeUp implements WUMonitorListener, YJVORecorderListener {

    private static final String TAG = "YJVOICE:YJVOWakeUp:";

    /**
     * Listener callbacks are posted here so they run on the main thread whichever thread reported
     * the state.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    //処理用と状態通知用のロック
    private final Object mProcLock = new Object();
    /**
     * mProcLock keeps the wakeupStart and wakeupStop sequences from interleaving; mStateLock lets
     * only one stateChanged call check mIsStarted and act at a time.
     */
    private final Object mStateLock = new Object();

    private boolean mIsInitialized  = false;    //初期化済flag
    /**
     * Volatile because isRunning reads it without a lock while start, stop and state handling
     * write it; stateChanged ignores every state while it is false.
     */
    private volatile boolean mIsStarted = false;    //開始済flag

    YJVOWakeUpListener mListener    = null;
    private Context mContext        = null;
    private WUWrap  mWUW            = null;
    private WUMonitor mMonitor      = null;
    private YJVORecorder mRecorder  = null;
    /**
     * Read by wakeupStart: only ROUTE_MICROPHONE checks the record permission and starts the
     * recorder; other routes expect audio through recognizeData.
     */
    private YJVO_VOICE_ROUTE mVoiceRoute = YJVO_VOICE_ROUTE.ROUTE_MICROPHONE;

    //メモリ利用に多少の余裕がある場合に、動作を許可します
    public static final boolean isAvailable(final Context context) {
        // Needs API level 14 or later and a per-app memory class of at least 64 MB; a device
        // reporting 48 gives false.
        return Build.VERSION.SDK_INT >= 14
                && ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() >= 64;

    }

    /**
     * The monitor gets this object as its listener here; the recorder is linked to this object
     * only later, in init.
     */
    public YJVOWakeUp() {
        mListener = null;
        mContext  = null;
        mWUW      = new WUWrap();
        mMonitor  = new WUMonitor(this);
        mRecorder = new YJVORecorder();
    }

    /**
     * Returns YJVO_ERROR if already initialized, if any argument is null or if datapath is empty;
     * returns the wrapper's own code if its init fails, otherwise 0.
     */
    public int init(YJVOWakeUpListener listener, Context context, String datapath) {
        int ret = YJVO.YJVO_ERROR;

        if (mIsInitialized == true) {        //initが連続で呼ばれて複数回実行されるのをfailにします。
            return ret;
        }

        if (listener == null || context == null || datapath == null || datapath.isEmpty() == true) {
            return ret;
        }

    	String internalpath = LocalData.getLocalpath(context);
        if (internalpath != null && internalpath.isEmpty() == true) {
        }

        ret = mWUW.init(internalpath, datapath);
        switch (ret) {
        case 0:
        case 101:   //101 は続行可能
            break;
        default:
            // Any other code releases everything created so far and is passed back to the caller
            // unchanged.
            destroy();
            return ret;
        }

        //バージョン・端末情報の設定
        mWUW.setParam(8   , YJVORecognizer.getVersion());

        // Model and release strings are sent as parameters 4 and 9 only when the build reports
        // them.
        if (android.os.Build.MODEL != null)
            mWUW.setParam(4   , android.os.Build.MODEL);    //MODEL;
        
        if (android.os.Build.VERSION.RELEASE != null)
            mWUW.setParam(9     , "Android" + android.os.Build.VERSION.RELEASE);

        //録音機器の初期化 (16kHz)
        if (mRecorder.init(this, YJVORecorder.SAMPLERATE.K16, Integer.MAX_VALUE, 200) != 0) {
            // A recorder setup failure also tears down the wrapper that was already initialized.
            destroy();
            return YJVO.YJVO_ERROR;
        }

        // Stored only after every step succeeded, so a failed init leaves no listener to notify.
        mListener   = listener;
        mContext    = context;

        // Set last, so methods that check it stay inert until all the setup above has succeeded.
        mIsInitialized = true;  //初期化完了

        return 0;
    }

    /**
     * Extracts the bundled "yjvoice" assets into the resource directory, then runs the
     * three-argument init on it; a null context, an empty path or a failed copy yields YJVO_ERROR.
     */
    public int init(final YJVOWakeUpListener listener, final Context context) {
        int result = YJVO.YJVO_ERROR;
        // Checked first so that a repeated call returns before deleting the extracted files.
        if (mIsInitialized == true) {
            return result;
        }

        if (context != null) {
            final String resourcepath = LocalData.getResourcepath(context);
            if (resourcepath == null || resourcepath.isEmpty() == true) {
                return result;
            }

            //毎回全部削除します
            LocalData.deleteFiles(resourcepath);

            // Only a return of 0 from the copy leads on to init.
            if (LocalData.copyAssetFiles(context, "yjvoice", resourcepath) == 0) {
                result = init(listener, context, resourcepath);
            }
        }

        return result;
    }

    /**
     * Clearing mListener first means posts already queued on the main thread find null and notify
     * nothing; init also calls this to roll back a failure, and so does the finalizer.
     */
    public void destroy() {
        mListener = null;
        mContext = null;

        // ウェイク・アップの生成物の破棄
        mRecorder.destroy();
        mMonitor.destroy();
        mWUW.destroy();

        mIsInitialized = false;
    }
    /**
     * Forwarded to the wrapper unchanged; rejected before init or with a null key or value.
     */
    public int setApplicationData(final String key, final String value) {
        if (mIsInitialized == false || key == null || value == null) {
            return YJVO.YJVO_ERROR;
        }
        return mWUW.setApplicationData(key, value);
    }

    /** 録音開始（LPCM16k専用） */
    public int wakeupStart() {
        // Order: permission, init, running check, wrapper reset, recorder, monitor, async start;
        // each failure undoes the parts started before it and returns its code.
        int ret = YJVO.YJVO_ERROR;
        //mContextを利用してpermission確認
        if (     mVoiceRoute == YJVO_VOICE_ROUTE.ROUTE_MICROPHONE
                 && YJVORecorder.checkRecordAudioPermission(mContext) == false) {
            Log.e(TAG, "error:recognizeStart: return:-203");
            return YJVO.YJVO_ERROR_MICROPHONE;
        }

        if (mIsInitialized == false) {   // 前提となる初期化が未実行のエラー
            return ret;
        }

        synchronized(mProcLock){

            // WakeUp 実行中は新しく実行させない
            if (isRunning()) {
                // Also refuses while parts are still active, since isRunning checks the wrapper,
                // recorder and monitor as well as the flag.
                return YJVO.YJVO_ERROR_RUNNING;
            }

            // Clears the wrapper's data from any earlier session; a non-zero code is returned as
            // is.
            ret = mWUW.resetData();
            if (ret != 0) {
                return ret;
            }

            if (mVoiceRoute == YJVO_VOICE_ROUTE.ROUTE_MICROPHONE) {
                if (mRecorder.start() != 0) {
                    return YJVO.YJVO_ERROR;
                }
            }

            mMonitor.clearState();

            if (mMonitor.start() != 0) {
                //失敗は recorder だけ停止
                mRecorder.stop();
                return YJVO.YJVO_ERROR;
            }

            // Raised before the async start so states reported during the start are not dropped by
            // stateChanged; lowered again if the start fails.
            mIsStarted = true;
            ret = mWUW.wakeupStartAsync();
            if (ret != 0) {
                mIsStarted = false;
                //失敗はすべて停止
                mRecorder.stop();
                mMonitor.stop();
                return ret;
            }
        }
        return 0;
    }

    /** 録音停止 */
    public int wakeupStop() {
        // mIsStarted is not cleared here; that happens when state 2 or 3 reaches onStateChanged.
        if (mIsInitialized == false) {   // 前提となる初期化が未実行のエラー
            return YJVO.YJVO_ERROR;
        }

        int ret = 0;
        synchronized(mProcLock){
            // This result is overwritten, so stopping the wrapper proceeds even if the recorder
            // stop fails.
            ret = mRecorder.stop();
            if (ret != 0) {
                //エラーでも続ける
            }
            ret = mWUW.wakeupStopAsync();
            if (ret != 0) {
                mMonitor.stop();

                // YJVO_ERROR_STOPPED is passed back to the caller; any other failure is reported
                // as state 3 and the call returns 0.
                if (ret != YJVO.YJVO_ERROR_STOPPED) {
                    //別スレッドからエラー状態を通知します
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stateChanged(3);
                        }
                    });
                    th.start();
                    ret = 0;
                }
            }
        }

        return ret;
    }

    /** Wake up状態取得 */
    public boolean isRunning() {

        // After init it is true if any one of the flag, wrapper, recorder or monitor reports
        // activity, so wakeupStart refuses until all four are idle.
        if (mIsInitialized == false) {   // 前提となる初期化が未実行は false
            return false;
        }

        //開始してから結果取得するまでの間が問い合わせたい状態です
        return     (mIsStarted == true
                    || mWUW.isRunning() == true
                    || mRecorder.isRecording() == true
                    || mMonitor.isMonitoring() == true);
    }

    public int getWakeUpError() {
        if (mIsInitialized == false) {   // 前提となる初期化が未実行のエラー
            return YJVO.YJVO_ERROR;
        }

        //ライブラリから取得した wakeup の失敗状態
        return mWUW.getStateError();
    }

    public final int getAudioResource() {
        return mRecorder.getAudioSource();
    }

    /**
     * 録音するデバイスを選択します。
     * デバイスの種類は android.media.AudioSource です。
     * @param source
     */
    public final int setAudioResource(final int source) {
        return mRecorder.setAudioSource(source);
    }

    /**
     * 音声の入力経路を設定します。
     * @param speaker
     */
    public final int setVoiceRoute(final YJVO_VOICE_ROUTE speaker) {
        // Takes effect at the next wakeupStart; the value is not checked and 0 is always returned.
        mVoiceRoute = speaker;
        return 0;
    }

    /** 音声データを渡して Wake Up を行います */
    public int recognizeData(byte [] pData, int nSize, YJVO_CODEC codec, YJVO_ENDIAN endian, YJVO_SAMPLERATE samplerate, YJVO_SAMPLEBIT samplebits, short channels, short channel) {
        // Feeds caller-supplied audio straight to the wrapper; nSize must be positive and no
        // larger than pData.length.
        if (nSize <= 0) {
            Log.e(TAG, "error: recognizeData: dataSize:" + nSize);
            return YJVO.YJVO_ERROR_SIZE;
        }
        //チャンネル数は1または2、channelはその範囲内

        if (channels < 1 || 2 < channels) {
            Log.e(TAG, "error: recognizeData: channels:" + channels);
            return YJVO.YJVO_ERROR;
        }
        // channel is a 0-based index below channels: with channels 2, channel 0 or 1 passes and 2
        // is rejected.
        if (channel < 0 || channels <= channel) {
            Log.e(TAG, "error: recognizeData: channel:" + channel);
            return YJVO.YJVO_ERROR;
        }

        ByteBuffer buffer;
        try {
            // Copies the first nSize bytes of pData into a new direct buffer handed to setData.
            buffer = ByteBuffer.allocateDirect(nSize);
            buffer.put(pData, 0, nSize);

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "error: recognizeData: ByteBuffer");
            return YJVO.YJVO_ERROR;
        }

        //CORE向けの値 (LPCM, little endian, 16bit 固定)
        class conv {
            /**
             * Holds the core code set by whichever constructor matches the argument's type; the
             * codec, endian and sample-bit constructors each give one fixed code (0, 1 and 2).
             */
            int val;

            conv(final YJVO_CODEC codec) {
                switch (codec) {
                case LPCM:
                default:
                    val = 0;
                    break;
                }
            }
            conv(final YJVO_ENDIAN endian) {
                switch (endian) {
                case ENDIAN_LITTLE:
                default:
                    val = 1;
                    break;
                }
            }
            /**
             * For example, SAMPLERATE_8000 yields 8000 and SAMPLERATE_16000 yields 16000.
             */
            conv(final YJVO_SAMPLERATE samplerate) {
                switch (samplerate) {
                case SAMPLERATE_8000:
                    val = 8000;
                    break;
                case SAMPLERATE_44100:
                    val = 44100;
                    break;
                case SAMPLERATE_16000:
                default:
                    val = 16000;
                    break;
                }
            }
            conv(final YJVO_SAMPLEBIT samplebit) {
                switch (samplebit) {
                case REC_16BIT:
                default:
                    val = 2;
                    break;
                }
            }
        }

        //UI向けの設定値をCORE向けにconvします
        conv coderec_codec      = new conv(codec);
        conv coderec_endinan    = new conv(endian);
        conv coderec_samplerate = new conv(samplerate);
        conv coderec_samplebits = new conv(samplebits);
        
        // Argument order is buffer and size, then the codec, endian, rate and sample-bit codes,
        // then the channel count and the selected channel.
        int ret = mWUW.setData(
                buffer, nSize,
                coderec_codec.val, coderec_endinan.val,
                coderec_samplerate.val, coderec_samplebits.val,
                channels, channel);
        // Any non-negative wrapper result counts as success and is reported as 0; negative codes
        // pass through.
        if (ret >= 0) {
            return 0;
        }

        return ret;
    }

    //**********************************************************************
    //  Recorderのコールバック

    @Override
    public void recordStart() {
        //何もしません
    }

    @Override
    public void recordState(ByteBuffer byteBuffer, int size, boolean isClipped) {
        // Each recorded buffer of positive size goes to the wrapper with the codes conv gives for
        // LPCM, little endian, 16 kHz and 16-bit (0, 1, 16000, 2), then 1 channel with channel 0
        // selected.
        if (size <= 0) {
            //サイズがないものは無視します
            return;
        }

        //LPCM 16kHz 16bit mono 固定で録音されます
        int ret = mWUW.setData(byteBuffer, size, 0, 1, 16000, 2, (short)1, (short)0);

        //正常にデータとして受け取れています
        if (ret >= 0) {
            //wake upを停止してもらうようにしました
            if (isClipped == true) {
                // The clipped buffer has already been passed on; the stop is requested only
                // afterwards.
                mWUW.wakeupStopAsync();
            }
            return;
        }

        //一部のエラーを除き録音を停止します
        switch (ret)
        {
        // These two codes leave the recorder running; any other negative result stops it.
        case YJVO.YJVO_ERROR_DATACLOSED:
        case YJVO.YJVO_ERROR_BUFFEROVERFLOW:
            break;

        default:
            mRecorder.stop();
            break;
        }
    }

    /**
     * A negative result ends the session through wakeupStop.
     */
    @Override
    public void recordFinished(int result) {

        if (result < 0) {
            //失敗してる場合は監視を終了します
            wakeupStop();
        }
    }

    //**********************************************************************
    //  リスナーへの通知
    private void notifyWakeUpState(final YJVO_WAKEUP_STATE state) {
        // mListener is read when the post runs, not when it is queued, so a destroy in between
        // suppresses the call.
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onWakeUpState(state);
                }
            }
        });
    }

    /**
     * Same main-thread posting and null check as notifyWakeUpState.
     */
    private void notifyWakeUpResult(final YJVOWakeUpResult result) {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onWakeUpResult(result);
                }
            }
        });
    }

    //Wake Up Wrapperからのコールバック

    private void onStateChanged(int state) {
        // Codes: 0 start, 1 fetches and posts the wrapper's result, 2 stop, 3 error; any other is
        // ignored. Both 2 and 3 stop the recorder and monitor and clear mIsStarted before
        // notifying, so later states are dropped by stateChanged.
        switch (state) {
        case 0:
            notifyWakeUpState(YJVO_WAKEUP_STATE.WAKEUP_START);
            break;

        case 1:
            YJVOWakeUpResult result = mWUW.getResult();
            // A null result posts nothing.
            if (result != null) {
                notifyWakeUpResult(result);
            }
            break;

        case 2:
            //録音は停止して良いでしょう
            mRecorder.stop();
            mMonitor.stop();
            mIsStarted = false;

            notifyWakeUpState(YJVO_WAKEUP_STATE.WAKEUP_STOP);
            break;

        case 3:
            mRecorder.stop();
            mMonitor.stop();
            mIsStarted = false;

            notifyWakeUpState(YJVO_WAKEUP_STATE.WAKEUP_ERROR);
            break;
        default:
        }
    }
    /**
     * Receives states as a listener callback and state 3 from wakeupStop's thread; holding
     * mStateLock keeps the mIsStarted check and the handling of one state together.
     */
    @Override
    public void stateChanged(final int state) {
        synchronized (mStateLock) {
            if (mIsStarted == false) {
                //すでに認識停止されています
                return;
            }
            onStateChanged(state);
        }
    }

    @Override
    public WUWrap getWakeUpWrapper() {
        return mWUW;
    }

    //**********************************************************************

    private final Object finalizerGuardian = new Object() {
        // The guardian is referenced only by this field, so it becomes finalizable along with this
        // object, and its finalize calls destroy.
        @Override
        protected void finalize() throws Throwable {
            try {
                destroy();
            } finally {
                super.finalize();
            }
        }
    };
}

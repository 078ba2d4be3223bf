/*
 * Integer result and status codes shared by the wrapper classes and their native calls, plus two
 * limits. YJVO_OK is zero and the error codes are negative. The warning codes and YJVO_CLOSED are
 * positive, so a caller can separate success, warning and failure by sign before matching a
 * specific value. Related codes sit in numeric blocks, for example -10101 to -10102 and -10401 to
 * -10405.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * SDKで使用する定数定義
 */
public class YJVO {
    /**
     * Same magnitude as YJVO_WARNING_REQUESTED (10002) but negative, so checks must compare the
     * full signed value.
     */
    public static final int YJVO_ERROR_BIT = -10002;
    public static final int YJVO_WARNING_TIME = 400;
    /**  音声データの処理時間エラー */
    public static final int YJVO_ERROR_TIME = -10003;
    /**  音声サンプリング異常 */
    public static final int YJVO_ERROR_SAMPLERATE = -10001;

    public static final int YJVO_ERROR_DATACLOSED = -10101;
    /** バッファ領域外参照 */
    public static final int YJVO_ERROR_BUFFEROVERFLOW = -10102;
    /**
     * Block -10202 to -10207; -10206 and -10207 are defined further down the class.
     */
    public static final int YJVO_ERROR_CONNECTION = -10202;
    public static final int YJVO_ERROR_SESSION = -10203;
    public static final int YJVO_ERROR_UTTERANCE = -10204;
    public static final int YJVO_ERROR_UPLOAD = -10205;
    /**  発話未終了エラー */
    public static final int YJVO_ERROR_UNFINISH = -10301;
    /**  認識結果の取り出し不正 */
    public static final int YJVO_ERROR_RESULT_INDEX = -10401;
    public static final int YJVO_ERROR_RESULT_CANDIDATE = -10402;
    public static final int YJVO_ERROR_RESULT_WORD = -10403;
    public static final int YJVO_ERROR_RESULT_FILTER = -10404;
    public static final int YJVO_ERROR_RESULT_NONE = -10405;
    /**  ユーザ辞書登録時のエラー定義   */
    public static final int YJVO_ERROR_USERDIC = -10207;
    /**
     * Consecutive block -5000 to -5003, apart from the other five-digit codes.
     */
    public static final int YJVO_ERROR_DICNAME = -5000;
    public static final int YJVO_ERROR_READ = -5001;
    public static final int YJVO_ERROR_WRITE = -5002;
    public static final int YJVO_ERROR_DELETE = -5003;


    /**  音声の大きさ異常 */
    public static final short YJVO_ERROR_VOLUME = -1;
    /**
     * エラー: キャンセル要求を受け付けました.
     */
    public static final int YJVO_ERROR_CANCEL = -118;
    /** エラー: コールバックに失敗しました. */
    public static final int YJVO_ERROR_CALLBACK = -109;
    /**
     * Every code from -101 to -120 is defined, scattered out of order across the class.
     */
    public static final int YJVO_ERROR_CODEC = -111;
    /**  エラー: デフォルトエラー. */
    public static final int YJVO_ERROR_DEFAULT = -113;
    public static final int YJVO_ERROR_TYPE_SERVER = -112;
    /** エラー: 音声変換処理の内部でエラーが発生しました. */
    public static final int YJVO_ERROR_ENCODE = -400;
    public static final int YJVO_ERROR_ENCODE_NODATA = -401;
    /** エラー: 必要な情報が設定されていません. */
    public static final int YJVO_ERROR_PARAM = -110;

    public static final int YJVO_ERROR_LIMITS = -101;
    public static final int YJVO_ERROR_LENGTH = -102;
    public static final int YJVO_ERROR_INDEX = -103;
    public static final int YJVO_ERROR_THREAD = -104;
    public static final int YJVO_ERROR_CLOSE = -107;
    /**
     * Positive, the opposite sign of YJVO_ERROR_SIZE (-32766), so a sign check does not treat it
     * as an error.
     */
    public static final int YJVO_CLOSED = 32766;
    public static final int YJVO_ERROR_CONNECTOR = -105;
    public static final int YJVO_ERROR_OPEN = -106;
    public static final int YJVO_ERROR_TIMEOUT = -108;
    /** エラー: メモリの確保に失敗しました. */
    public static final int YJVO_ERROR_MALLOC = -32767;
    public static final int YJVO_ERROR_SIZE = -32766;
    /**
     * Both wrappers' destroy() also return zero when no native instance is held.
     */
    public static final int YJVO_OK = 0;
    public static final int YJVO_ERROR_STOP = -117;
    public static final int YJVO_ERROR_STOPPED = -202;
    public static final int YJVO_ERROR_RUNNING = -201;
    public static final int YJVO_ERROR_LOCAL_PATH = -351;
    /**  wavファイルの保存エラー */
    public static final int YJVO_ERROR_LOCAL_SAVE = -352;
    /**  wavファイルの読み込みエラー */
    public static final int YJVO_WARNING_LOCAL_LOAD = 101;
    /**  wavファイルの削除エラー */
    public static final int YJVO_WARNING_LOCAL_DELETE = 102;
    public static final int YJVO_WARNING_FINISHDATA = 201;
    public static final int YJVO_WARNING_REQUESTED = 10002;
    /**
     * Returned by most wrapper methods when the native handle is zero. WUWrap.getState() returns
     * it too, and because it matches no wake-up STATE constant, WUMonitor's loop handles it in the
     * default branch without sleeping.
     */
    public static final int YJVO_ERROR = -32768;
    public static final int YJVO_ERROR_CHANNEL = -402;
    public static final int YJVO_ERROR_SERVER_RECOG = -301;
    public static final int YJVO_ERROR_SERVER_UPLOAD = -302;
    /** サーバHTTPステータスエラー. */
    public static final int YJVO_ERROR_STATUS_HTTP = -119;
    public static final int YJVO_ERROR_CLOCK = -114;
    public static final int YJVO_ERROR_VAD = -115;
    public static final int YJVO_ERROR_EVENT = -116;
    public static final int YJVO_ERROR_CERTIFICATION = -120;
    /**
     * -29002 is declared before the rest of the -29001 to -29006 block.
     */
    public static final int YJVO_ERROR_XML = -29002;

    public static final int YJVO_ERROR_XML_PARSE = -29001;
    public static final int YJVO_ERROR_XML_STOP = -29003;
    public static final int YJVO_ERROR_XML_CANCEL = -29004;
    public static final int YJVO_ERROR_XML_VAD_STATE = -29005;
    public static final int YJVO_ERROR_XML_TYPE = -29006;
    /* マイクのエラー */
    public static final int YJVO_ERROR_MICROPHONE = -203;
    /**
     * Consecutive block -29101 to -29105.
     */
    public static final int YJVO_ERROR_RECOG_SEND = -29101;
    public static final int YJVO_ERROR_RECOG_SEND_DATAEMPTY = -29102;
    public static final int YJVO_ERROR_RECOG_RECEIVE = -29103;
    public static final int YJVO_ERROR_RECOG_RESPONCE_STOP = -29104;
    public static final int YJVO_ERROR_RECOG_RESPONCE_CANCEL = -29105;
    /**
     * Together with YJVO_ERROR_SIZE, YJVO_ERROR_MALLOC and YJVO_ERROR, fills -32765 to -32768, the
     * low end of the 16-bit short range.
     */
    public static final int YJVO_ERROR_CONVERT = -32765;
    public static final int YJVO_ERROR_KNOCK = -10206;

    /**  認識最大時間は20秒 */
    public static final int DATA_TIME_MAX = 20000; // ms
    /** 予約定義 */
    public static final int YJVO_RESERVED = 32767;
}

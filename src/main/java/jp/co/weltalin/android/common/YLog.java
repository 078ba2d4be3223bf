package jp.co.weltalin.android.common;

import android.util.Log;

import java.util.Formatter;

/**
 * ログを出力するクラス。
 *
 */
public class YLog {
    static final private String TAG = YLog.class.getSimpleName();

    /**
     * The missing-instance error is printed only once, not on every log call.
     */
    private static boolean mInstanceWarning = false;

    /** ログ出力優先順位 VERBOSE */
    public static final int VERBOSE = 2;
    /** ログ出力優先順位 DEBUG */
    public static final int DEBUG = 3;
    /** ログ出力優先順位 INFO */
    public static final int INFO = 4;
    /** ログ出力優先順位 WARN */
    public static final int WARN = 5;
    /** ログ出力優先順位 ERROR */
    public static final int ERROR = 6;

    /**
     * ログが出力出来るか否か。
     *
     * @return true-ログ出力可能。
     */
    public static boolean isLoggable() {
        // Logging stays off until YApplicationBase has an instance. After that it is on only when
        // isDebugSignature returns true.
        if (YApplicationBase.getInstance() == null) {
            if (!mInstanceWarning) {
                Log.e(TAG, "*** YLogクラスを利用する場合は、YApplicationBaseを設定してください。");
                mInstanceWarning = true;
            }
            return false;
        }

        return YApplicationBase.isDebugSignature();
    }

    /**
     * ログを出力します。
     *
     * @param priority プライオリティ。
     * @param tag タグ。
     * @param msg メッセージ。
     */
    private static void log(int priority, String tag, String msg) {
        // Index 2 skips this method and the public method that called it, so the file and line
        // shown are those of the code that called e, w, i, d, v, println or critical. Each of
        // those must call this method directly. An extra layer in between would shift the reported
        // location to the wrong frame.
        StackTraceElement elem = new Exception().getStackTrace()[2];
        Log.println(priority,
                tag,
                "(" + android.os.Process.myTid() + ")" + "[" + elem.getFileName() + ":" + elem.getLineNumber() + "] " + msg);
    }

    /**
     * ERRORログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     */
    public static void e(String tag, String msg) {
        if (isLoggable()) {
            log(YLog.ERROR, tag, msg);
        }
    }

    /**
     * ERRORログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     * @param args フォーマット文字列に対する引数
     */
    public static void e(String tag, String msg, Object... args) {
        // The message is formatted only when logging is enabled, so a disabled call costs just the
        // check. The Formatter is closed once the text has been logged.
        if (isLoggable()) {
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder);
            formatter.format(msg, args);

            log(YLog.ERROR, tag, builder.toString());

            formatter.close();
        }
    }

    /**
     * WARNログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     */
    public static void w(String tag, String msg) {
        if (isLoggable()) {
            log(YLog.WARN, tag, msg);
        }
    }

    /**
     * WARNログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     * @param args フォーマット文字列に対する引数
     */
    public static void w(String tag, String msg, Object... args) {
        if (isLoggable()) {
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder);
            formatter.format(msg, args);

            log(YLog.WARN, tag, builder.toString());

            formatter.close();
        }
    }

    /**
     * INFOログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     */
    public static void i(String tag, String msg) {
        if (isLoggable()) {
            log(YLog.INFO, tag, msg);
        }
    }

    /**
     * INFOログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     * @param args フォーマット文字列に対する引数
     */
    public static void i(String tag, String msg, Object... args) {
        if (isLoggable()) {
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder);
            formatter.format(msg, args);

            log(YLog.INFO, tag, builder.toString());

            formatter.close();
        }
    }

    /**
     * DEBUGログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     */
    public static void d(String tag, String msg) {
        if (isLoggable()) {
            log(YLog.DEBUG, tag, msg);
        }
    }

    /**
     * DEBUGログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     * @param args フォーマット文字列に対する引数
     */
    public static void d(String tag, String msg, Object... args) {
        if (isLoggable()) {
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder);
            formatter.format(msg, args);

            log(YLog.DEBUG, tag, builder.toString());

            formatter.close();
        }
    }

    /**
     * VERBOSEログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     */
    public static void v(String tag, String msg) {
        if (isLoggable()) {
            log(YLog.VERBOSE, tag, msg);
        }
    }

    /**
     * VERBOSEログの出力。
     *
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     * @param args フォーマット文字列に対する引数
     */
    public static void v(String tag, String msg, Object... args) {
        if (isLoggable()) {
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder);
            formatter.format(msg, args);

            log(YLog.VERBOSE, tag, builder.toString());

            formatter.close();
        }
    }

    /**
     * ログの出力。 指定された優先順位のログを出力します。
     *
     * @param priority 出力するログの優先順位
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     */
    public static void println(int priority, String tag, String msg) {
        // The priority goes straight to Log.println. The constants above use the same values as
        // android.util.Log.
        if (isLoggable()) {
            log(priority, tag, msg);
        }
    }
    
    /**
     * ERRORログの出力。
     * 
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     */
    public static void critical(String tag, String msg) {
        // Unlike the other methods, this one logs even when isLoggable returns false.
        log(YLog.ERROR, tag, msg);
    }
    
    /**
     * ERRORログの出力。
     * 
     * @param tag 出力するログのタグ
     * @param msg 出力するログの本文
     * @param args フォーマット文字列に対する引数
     */
    public static void critical(String tag, String msg, Object... args) {
        // This overload does check isLoggable, so it logs nothing while logging is disabled.
        if (isLoggable()) {
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder);
            formatter.format(msg, args);

            log(YLog.ERROR, tag, builder.toString());

            formatter.close();
        }
    }
}

/*
 * Stores and loads a user dictionary as a private app file of tab-separated word pairs, one per
 * line. The public read and write methods check the file name, start a new thread for each call
 * and return at once. The thread does the file work and passes a status code back through a
 * private callback, which turns it into a listener call, so the listener runs on that worker
 * thread. init must be called first, since every file operation uses the context it saves.
 * Deletion runs on the calling thread.
 */
package jp.co.weltalin.android.yjvoice;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 *@brief User Dictionary Text Access
*/
public class YJVOUserDicText
{

//変数


    private static final String TAG = "YJVOICE:YJVOUserDicText";
    /**
     * File names of 1 to 32 characters are accepted; a name of 33 characters, or an empty one,
     * gets YJVO_ERROR_LENGTH.
     */
    private static final int    DIC_TEXT_NAME_STRMAX = 32;

    /**
     * Set only by init. Until then, reads and writes fail inside their threads and delete returns
     * YJVO_ERROR_DELETE, because the null context throws and the exception is caught.
     */
    private Context             mContext = null;

//メソッド

    // Read
    private interface ReadCallback
    {
        public void onReadResult (int result, String text);
    }

    private static final class ReadTask implements Runnable
    {
        private final String  fileName;
        private final Context context;
        private ReadCallback callback = null;

        ReadTask (String fileName, Context context, ReadCallback callback)
        {
            this.fileName = fileName;
            this.context = context;
            this.callback = callback;
        }

        /**
         * The result code starts as an error and becomes 0 only after the whole file has been
         * read; a failure while closing turns it back into an error.
         */
        public final void run ()
        {
            int    retCode = YJVO.YJVO_ERROR;
            String diclist = null;
            FileInputStream    in = null;
            StringBuilder      sb = null;

            try
            {
                in = context.openFileInput(fileName);
                // No charset is given, so bytes are decoded with the platform default charset.
                final InputStreamReader inReader = new InputStreamReader(in);
                final BufferedReader    bufReader = new BufferedReader(inReader);
                sb = new StringBuilder();
                int c;
                while ((c = bufReader.read()) != -1)
                {
                    sb.append((char)c);
                }
                retCode = 0;
            } catch (Exception e)
            {
            } finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    } catch (final Exception unused)
                    {
                        retCode = YJVO.YJVO_ERROR;
                    }
                }
            }

            // コールバックがセットされている場合、結果を返す
            if (null != callback)
            {
                // If opening failed, sb is still null and null text is passed. If reading failed
                // part way, the partial text is passed with an error code, which onRead treats as
                // a failure.
                callback.onReadResult(retCode, null != sb ? sb.toString ( ) : diclist);
            }
        }
    }

    private void onRead (final int retCode, final String diclist, final YJVOUserDicTextReadListener listener)
    {
        // A successful read of an empty file still reports success, with a dictionary that holds
        // no words.
        if (retCode == 0 && diclist != null)
        {
            final YJVOUserDicData recData = new YJVOUserDicData();

            final String        token = "\n";
            final String        token2 = "\t";
            // A limit of -1 keeps trailing empty strings, so text ending in a newline yields one
            // final empty line, which the tab check below skips.
            String              lines[] = diclist.split (token, -1);
            String              pair[];

            if (lines != null)
            {
                for (final String line : lines)
                {
                    // A limit of 2 splits only at the first tab: a line holding a, tab, b, tab, c
                    // gives the pair a and b-tab-c, and a line without a tab is dropped.
                    pair = line.split (token2, 2);
                    if (pair.length == 2)
                    {
                        // The first field is what writeUserDicText stores from getTranscribe, with
                        // spaces already turned into underscores that are not turned back here;
                        // the second is the pronunciation.
                        recData.addWord (pair[0], pair[1]);
                    }
                }
            } else
            {
                //error
                if (null!=listener){
                    listener.onUserDicTextReadFailure(YJVO.YJVO_ERROR);
                }
                return;
            }

            if (listener != null)
            {
                listener.onUserDicTextReadSuccess ( recData );
            }
        } else
        {
            if ( listener != null)
            {
                listener.onUserDicTextReadFailure ( YJVO.YJVO_ERROR );
            }
        }
    }

    // Write
    private interface WriteCallback
    {
        public void onWriteResult (int result);
    }

    private static final class WriteTask implements Runnable
    {
        private final String  fileName;
        private final String  content;
        private final Context context;
        private WriteCallback callback = null;

        WriteTask (final String fileName, final String content, final Context context, final WriteCallback callback)
        {
            this.fileName = fileName;
            this.content = content;
            this.context = context;
            this.callback = callback;
        }

        public final void run ()
        {
            int              retCode = 0;
            FileOutputStream out = null;

            try {
                // MODE_PRIVATE replaces any existing file of that name, so each write stores the
                // full dictionary and does not add to the old one.
                out = context.openFileOutput ( fileName, Context.MODE_PRIVATE );
                final OutputStreamWriter outputStreamWriter = new OutputStreamWriter ( out );
                final BufferedWriter bufferedWriter = new BufferedWriter ( outputStreamWriter );
                bufferedWriter.write ( content );
                // Only the underlying stream is closed below, so this flush is what pushes the
                // buffered text into the file.
                bufferedWriter.flush ( );
            } catch ( final Exception e )
            {
                retCode = YJVO.YJVO_ERROR;
            } finally
            {
                if ( out != null )
                {
                    try
                    {
                        out.close ( );
                    } catch ( final Exception unused )
                    {
                        retCode = YJVO.YJVO_ERROR;
                    }
                }
            }

            if ( callback != null )
            {
                callback.onWriteResult ( retCode );
            }
        }
    }

    private void onWrite ( final int retCode, final YJVOUserDicTextWriteListener listener )
    {
        if ( listener != null )
        {
            // The failure code passed on comes from the worker, which uses YJVO_ERROR for both
            // write and close failures.
            if ( retCode != 0 )
            {
                listener.onUserDicTextWriteFailure ( retCode );
            } else
            {
                listener.onUserDicTextWriteSuccess ( );
            }
        }
    }

    /**
     * 初期化.
     * @param context アプリケーションコンテキストの取得に使用
     * @return 0(正常終了)、-110(contextがnull)
     */
    public int init ( Context context )
    {
        if(null==context){
            return YJVO.YJVO_ERROR_PARAM;
        }

        // Keeping the application context means the worker threads hold no reference to an
        // Activity passed in.
        mContext = context.getApplicationContext();

        return 0;
    }

    /**
     * ユーザ辞書ファイルの削除.
     * @param fileName ユーザ辞書名
     * @return 0(正常終了)、-5003(ファイルが存在しない、または削除に失敗)
     */
    public int deleteUserDicText ( final String fileName )
    {
        int     retCode = YJVO.YJVO_ERROR_DELETE;
        File    file;

        try {
            file = mContext.getFileStreamPath ( fileName );
            // A missing file leaves YJVO_ERROR_DELETE; once the file is found, 0 is returned after
            // the delete call.
            if ( file.exists ( ) )
            {	// ファイルが存在する場合のみ削除
                file.delete ( );
                retCode = 0;
            }
        } catch ( Exception e ) {
        }

        return retCode;
    }

    //  !== ユーザ辞書読み込み ==============================================
    /**
     * [データ読み込み] 非同期ユーザ辞書読み込み処理を行います.
     * <p>
     * 読み込み結果はリスナに通知されます.
     *
     * @param fileName ユーザ辞書名
     * @param listener ユーザ辞書読み込み結果通知リスナ
     * @return 0 : 正常応答
     * @return -110 : 引数fileNameがnullです
     * @return -102 : 引数fileNameの長さが不正です
     */
    public int readUserDicText ( final String fileName,
                                 final YJVOUserDicTextReadListener listener )
    {
        int retCode = 0;

        if ( fileName == null )
        {
            retCode = YJVO.YJVO_ERROR_PARAM;
        } else {
            if (   fileName.length ( ) > DIC_TEXT_NAME_STRMAX ){
                retCode = YJVO.YJVO_ERROR_LENGTH;
            } else if (  0 == fileName.length ( ) )
            {
                retCode = YJVO.YJVO_ERROR_LENGTH;
            }
        }

        // Validation errors return at once and no thread is started, so the listener is not called
        // for them.
        if ( retCode != 0 )
        {
            return retCode;
        }

        // コールバック.
        final ReadCallback localReadCallback = new ReadCallback ( )
        {
            @SuppressWarnings ( "synthetic-access" )
            @Override
            public void onReadResult ( int result, String text )
            {
                onRead ( result, text, listener );
            }
        };

        final ReadTask readTask = new ReadTask ( fileName, mContext, localReadCallback );
        // Each call runs on its own new thread, and calls do not wait for one another.
        new Thread ( readTask ).start ( );
        // Always 0 here: a 0 return means only that the read was started, and the outcome arrives
        // later through the listener.
        return retCode;
    }

    //  !== ユーザ辞書書き込み ==============================================
    /**
     * [データ書き込み] 非同期ユーザ辞書書き込み処理を行います.
     * <p>
     * 書き込み結果はリスナに通知されます.
     *
     * @param fileName ユーザ辞書名
     * @param recData 書き込みユーザ辞書データ
     * @param listener ユーザ辞書書き込み結果通知リスナ
     * @return 0 : 正常応答
     * @return -110 : 引数がnull、または登録データがありません
     * @return -102 : 引数fileNameの長さが不正です
     */
    public int writeUserDicText ( final String fileName,
                                  final YJVOUserDicData recData,
                                  final YJVOUserDicTextWriteListener listener )
    {
        int retCode = 0;

        if ( fileName == null || recData == null )
        {
            retCode = YJVO.YJVO_ERROR_PARAM;
        } else {
            if (   fileName.length ( ) > DIC_TEXT_NAME_STRMAX ){
                retCode = YJVO.YJVO_ERROR_LENGTH;
            } else if (  0 == fileName.length ( ) )
            {
                retCode = YJVO.YJVO_ERROR_LENGTH;
            }
        }

        if ( retCode != 0 )
        {
            return retCode;
        }


        // 書き込み対象データを作成
        final int               num = recData.getRegistNum ( );
        String                  pron;
        String                  tran;
        final StringBuilder     sb = new StringBuilder ( );
        // A dictionary with no entries is rejected with YJVO_ERROR_PARAM after the name checks,
        // and the listener is not called.
        if ( num == 0 )
        {
            return YJVO.YJVO_ERROR_PARAM;
        }

        for ( int i = 0; i < num; i++ )
        {
            tran = recData.getTranscribe ( i );
            pron = recData.getPronounce ( i );
            // Entries missing either part are skipped; if all of them are skipped, an empty file
            // is written and success is still reported.
            if ( tran == null || pron == null )
            {
                continue;
            }

            // Each entry becomes transcription, tab, pronunciation, newline; for example,
            // transcription "New York" with pronunciation "nyuyoku" is written as "New_York", a
            // tab, "nyuyoku" and a newline.
            tran=tran.replace(" ","_");

            sb.append ( tran );
            sb.append ( "\t" );
            sb.append ( pron );
            sb.append ( "\n" );
        }

        // コールバック.
        final WriteCallback localWriteCallback = new WriteCallback ( )
        {
            @SuppressWarnings ( "synthetic-access" )
            @Override
            public void onWriteResult ( int result )
            {
                onWrite ( result, listener );
            }
        };

        final WriteTask writeTask = new WriteTask ( fileName,
                                                     sb.toString ( ), mContext, localWriteCallback );
        // The text is built on the calling thread before the worker starts, so later changes to
        // recData do not affect what is written.
        new Thread ( writeTask ).start ( );

        return retCode;
    }
}

/*
 * Static helpers for text I/O: read a whole stream into a string, write a string to a file path,
 * and close a resource while swallowing its IOException. write calls close in its finally block,
 * so the file is released whether or not opening succeeded.
 */
package jp.co.weltalin.android.common;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.http.util.CharArrayBuffer;

public class YIoUtils {
    private static final String TAG = YIoUtils.class.getSimpleName();

    /**
     * InputStreamを文字列に変換します。
     * 
     * @param in InputStream
     * @return 結果文字列
     */
    public static final String InputStreamToString(final InputStream in) {
        // Decodes with the platform default charset.
        return InputStreamToString(in, java.nio.charset.Charset.defaultCharset().name());
    }

    /**
     * InputStreamを文字列に変換します。
     *
     * @param in InputStream
     * @param charsetName the text's encoding
     * @return 結果文字列
     */
    public static final String InputStreamToString(final InputStream in, final String charsetName) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charsetName));

            // Chunks of up to 1024 chars are appended until read returns -1 at end of stream.
            CharArrayBuffer buffer = new CharArrayBuffer(1024);
            char[] b = new char[1024];

            int c;
            while ((c = reader.read(b)) != -1) {
                buffer.append(b, 0, c);
            }

            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the caller's stream even on success, so it cannot be reused afterwards.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after an IOException, including an unknown charset name, so callers must
        // handle a null result.
        return null;
    }

    /**
     * ファイルに文字列を書きこみます。
     * 
     * @param path ファイルへのパス。
     * @param data ファイルに書き出すデータ。
     * @return true-正常処理
     */
    public static final boolean write(String path, String data) {
        boolean ret = true;

        PrintStream fos = null;
        try {
            fos = new PrintStream(path);
            fos.print(data);
        } catch (FileNotFoundException e) {
            YLog.e(TAG, e.getClass().getSimpleName() + ":" + e.getMessage());
            e.printStackTrace();

            // The result is false only when the file cannot be opened or created.
            ret = false;
        } finally {
            close(fos);
        }

        return ret;
    }

    /**
     * クローズします。
     * 
     * @param closeable 対象
     */
    public static final void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

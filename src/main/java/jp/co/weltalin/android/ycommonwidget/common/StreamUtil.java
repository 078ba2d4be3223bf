/*
 * Reads an InputStream to its end into a byte array and always closes it, printing rather than
 * throwing errors.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * ストリーム操作ユーティリティ
 *
 */
public final class StreamUtil {

    /**
     * コンストラクタ
     */
    public StreamUtil() {
    }
    
    /**
     * ストリームを全て読み込みbyte配列にする(読み込み後ストリームは閉じる)
     *
     * @param stream stream
     * @return byte[] (失敗時・streamがnullの場合はnull)
     */
    public static byte[] readAll(InputStream stream) {
        byte[] result = null;
        if (stream != null) {
            int read_size = 0;
            byte b[] = new byte[1024];
            
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until read returns -1; a 2500-byte stream takes reads
                // of 1024, 1024 and 452.
                while ((read_size = stream.read(b)) > 0) {
                    baos.write(b, 0 , read_size);
                }
                // An exception before this point leaves result null, discarding any bytes read; an
                // empty stream gives a zero-length array.
                result = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closing happens in finally so the caller's stream is released on success and
                // failure alike.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                    
                }
            }
        }
        return result;
    }    
}

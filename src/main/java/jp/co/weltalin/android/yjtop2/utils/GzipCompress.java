/*
 * Gzip-compresses byte arrays and inflates gzip bytes back into a string, using in-memory streams
 * only.
 */
package jp.co.weltalin.android.yjtop2.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompress {

    public static final byte[] compress(byte[] src) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(src);
        // Closing the gzip stream writes the remaining deflate data and the gzip trailer into bos,
        // so it must come before toByteArray.
        gzip.close();
        bos.close();
        return bos.toByteArray();
    }

    public static final String decompress(byte[] src) {
        GZIPInputStream gzip = null;
        ByteArrayOutputStream sos = new ByteArrayOutputStream();
        String ret = null;
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(src));
            final int length = 4 * 1024;
            final byte[] buff = new byte[length];
            int npos1 = 0;
            // Copies the inflated data in 4 KB chunks until read returns -1.
            while ((npos1 = gzip.read(buff, 0, buff.length)) != -1) {
                sos.write(buff, 0, npos1);
            }
            // Bytes are decoded with the platform default charset. Any IOException leaves ret
            // null, and that null is returned.
            ret = sos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                sos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}

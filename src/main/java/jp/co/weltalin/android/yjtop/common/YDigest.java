package jp.co.weltalin.android.yjtop.common;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ダイジェストクラス.
 */
public final class YDigest {

    /**
     * 指定されたInputStreamのダイジェスト値を文字列で返す.
     *
     * @param is    ダイジェストを得る対象の入力ストリーム
     * @param type  ダイジェストタイプの文字列 ("MD5", "SHA1", etc.)
     * @return      入力ストリームのhex文字列のダイジェスト値
     */
    public static String digest(InputStream is, String type) {
        byte[] data = digestArray(is, type);
        return toHexString(data);
    }

    /**
     * 指定された文字列のダイジェスト値を文字列で返す.
     *
     * @param text  ダイジェストを得る対象の文字列
     * @param type  ダイジェストタイプの文字列 ("MD5", "SHA1", etc.)
     * @return      入力文字列のhex文字列のダイジェスト値
     * @throws NoSuchAlgorithmException アルゴリズムが存在しない
     */
    public static String digest(String text, String type) throws NoSuchAlgorithmException {
        byte[] data = digestArray(text, type);
        return toHexString(data);
    }

    /**
     * 指定された文字列のMD5ダイジェスト値を文字列で返す.
     *
     * @param text ダイジェストを得る対象の文字列
     * @return 入力文字列のhex文字列のダイジェスト値
     */
    public static String md5(String text) {
        // Returns "" if the algorithm is unavailable.
        String result = "";
        try {
            byte[] data = digestArray(text, "MD5");
            result = toHexString(data);
        } catch (NoSuchAlgorithmException ignored) {
            // 標準のアルゴリズムのため発生しない想定
        }
        return result;
    }

    /**
     * 指定された入力ストリームのMD5ダイジェスト値を文字列で返す.
     *
     * @param is ダイジェストを得る対象の入力ストリーム
     * @return 入力ストリームのhex文字列のダイジェスト値
     */
    public static String md5(InputStream is) {
        String result = "";
        try {
            byte[] data = digestArray(is, "MD5");
            result = toHexString(data);
        } catch (Exception e) {
            // NoSuchAlgorithmException のみ握りつぶし、それ以外はそのまま送出する
            if (!(e instanceof NoSuchAlgorithmException)) {
                // digestArray(InputStream) throws checked exceptions undeclared, hence catching
                // Exception. Precise rethrow lets e, an IOException included, leave without a
                // throws clause.
                throw e;
            }
        }
        return result;
    }

    /**
     * 指定された文字列のSHA1ダイジェスト値を文字列で返す.
     *
     * @param text ダイジェストを得る対象の文字列
     * @return 入力文字列のhex文字列のダイジェスト値
     */
    public static String sha1(String text) {
        String result = "";
        try {
            byte[] data = digestArray(text, "SHA1");
            result = toHexString(data);
        } catch (NoSuchAlgorithmException ignored) {
            // 標準のアルゴリズムのため発生しない想定
        }
        return result;
    }

    /**
     * 指定された入力ストリームのSHA1ダイジェスト値を文字列で返す.
     *
     * @param is ダイジェストを得る対象の入力ストリーム
     * @return 入力ストリームのhex文字列のダイジェスト値
     */
    public static String sha1(InputStream is) {
        String result = "";
        try {
            byte[] data = digestArray(is, "SHA1");
            result = toHexString(data);
        } catch (Exception e) {
            // NoSuchAlgorithmException のみ握りつぶし、それ以外はそのまま送出する
            if (!(e instanceof NoSuchAlgorithmException)) {
                throw e;
            }
        }
        return result;
    }

    /**
     * 指定された入力ストリームのダイジェスト値をバイト列で返す.
     *
     * @param is    ダイジェストを得る対象の入力ストリーム
     * @param type  ダイジェストタイプの文字列 ("MD5", "SHA1", etc.)
     * @return      入力ストリームのダイジェスト値を表すバイト列
     * @throws NoSuchAlgorithmException アルゴリズムが存在しない
     */
    public static byte[] digestArray(InputStream is, String type) {
        MessageDigest messageDigest;
        try {
            // Checked exceptions escape undeclared here, so callers cannot see them in the
            // signature.
            messageDigest = MessageDigest.getInstance(type);
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }
        try {
            byte[] buf = new byte[4096];
            int len;
            // Reads until read() returns -1. The stream is not closed here, so the caller still
            // owns it.
            while ((len = is.read(buf, 0, buf.length)) >= 0) {
                messageDigest.update(buf, 0, len);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return messageDigest.digest();
    }

    /**
     * 指定された文字列のダイジェスト値をバイト列で返す.
     *
     * @param text  ダイジェストを得る対象の文字列
     * @param type  ダイジェストタイプの文字列 ("MD5", "SHA1", etc.)
     * @return      入力文字列のダイジェスト値を表すバイト列
     * @throws NoSuchAlgorithmException アルゴリズムが存在しない
     */
    public static byte[] digestArray(String text, String type) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(type);
        // getBytes() uses the platform default charset, so the same text can hash differently
        // where that default differs.
        return messageDigest.digest(text.getBytes());
    }

    /**
     * バイト列のhex文字列表現を返す.
     *
     * @param data バイト列
     * @return  hex文字列表現
     */
    private static String toHexString(byte[] data) {
        // Two hex characters per byte: 16 MD5 bytes give 32 characters.
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; ++i) {
            // The "& 0xff" stops sign extension: byte -1 gives "ff", not "ffffffff". One-digit
            // values are padded, so 0x0a gives "0a".
            String s = Integer.toHexString(data[i] & 0xff);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * 検査例外を宣言なしで送出する.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

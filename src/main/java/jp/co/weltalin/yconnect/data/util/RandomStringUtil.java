/*
 * Produces the state and nonce strings for a login request. Each instance draws one random UUID
 * when it is created, and generateState and generateNonce hash its first and second halves with
 * MD5 into 32-digit lowercase hex.
 */
package jp.co.weltalin.yconnect.data.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 乱数生成クラス nonce,stateに使用 UUIDを元にMD5で32文字の文字列を生成
 */
public class RandomStringUtil {

    private MessageDigest digest;
    private String uuid = UUID.randomUUID().toString();

    public RandomStringUtil() throws NoSuchAlgorithmException {
        if (digest == null) {
            //暗号化モジュール利用
            digest = MessageDigest.getInstance("MD5");
        }
    }

    /**
     * UUIDの前半からstateを生成する
     */
    public String generateState() throws UnsupportedEncodingException {
        // The UUID text is 36 characters long, so state hashes characters 0–17 and nonce hashes
        // characters 18–35. Repeated calls on one instance return the same value.
        return encryptMD5(uuid.substring(0, uuid.length() / 2));
    }

    /**
     * UUIDの後半からnonceを生成する
     */
    public String generateNonce() throws UnsupportedEncodingException {
        return encryptMD5(uuid.substring(uuid.length() / 2));
    }

    /**
     * 文字列のMD5ハッシュを求める
     *
     * @param text
     *            ハッシュ化したい文字列
     * @return 16進数32桁の文字列
     * @throws UnsupportedEncodingException
     */
    private String encryptMD5(String text) throws UnsupportedEncodingException {

        digest.update(text.getBytes("US-ASCII"));
        // digest() finishes the hash and resets the MessageDigest, so each encryptMD5 call starts
        // from an empty state.
        byte[] md5Bytes = digest.digest();

        StringBuffer md5 = new StringBuffer();

        // Masking with 0xff turns the signed byte into 0–255. For example, byte -1 becomes 255 and
        // gives "ff" instead of a negative value.
        for(byte byteMd5 : md5Bytes) {
            //2桁の16進数に変換
            String value = Integer.toHexString(byteMd5 & 0xff);

            //1桁の場合は、"0"で補う
            while (value.length() < 2) {
                // For example, byte 0x0a gives "a", which is padded to "0a", and 16 digest bytes
                // give 32 characters.
                value = "0" + value;
            }

            //32桁の文字列にする
            md5.append(value);
        }

        return md5.toString();
    }
}

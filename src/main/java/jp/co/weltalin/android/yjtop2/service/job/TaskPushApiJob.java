/*
 * Base for push jobs that must always reach the server. checkOverTime is always false, so only
 * network availability decides whether a request is made. load and accessFailure both throw, so
 * being offline, a 304 or a cancel ends run as a failure instead of showing cached data. The
 * connect timeout is raised to ten seconds, and subclasses can build a hashed crumb from three
 * values.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import jp.co.weltalin.android.common.MD5;

abstract public class TaskPushApiJob extends TaskApiJob {

    private static final int CONNECTION_TIMEOUT = 1000 * 10;

    public TaskPushApiJob(List sectionIds, String fileName) {
        super(sectionIds, fileName);
    }

    @Override
    protected void load() throws Exception {
        throw new Exception("Network Failed");
    }

    @Override
    protected void update() {
    }

    /**
     * データ取得に失敗した場合の処理。ネットワーク障害なのでloadと同じように失敗させる
     */
    @Override
    protected void accessFailure() throws Exception {
        load();
    }

    @Override
    protected int getConnectionTimeOutMillisec() {
        return CONNECTION_TIMEOUT;
    }

    @Override
    protected boolean checkOverTime() {
        // プッシュ通知なので毎回データを取りに行く
        return false;
    }

    /**
     *  Crumbを作成する
     *
     */
    protected String generateCrumb(String lang, String version, String areaCode2) throws Exception {
        // A null or empty value throws NullPointerException before hashing. The three values are
        // joined in order and hashed with MD5.crypt, and its errors or a null result become
        // exceptions, so a returned crumb is never null.
        String[] params = { lang, version, areaCode2 };

        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                throw new NullPointerException("Fail Generated Crumb ");
            }
        }

        String src = new StringBuilder(lang).append(version).append(areaCode2).toString();
        String crumb = null;

        try {
            // MD5でハッシュ化して返す
            crumb = MD5.crypt(src);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("Fail Crypt MD5");
        } catch (NullPointerException e) {
            throw new Exception("Fail Crypt MD5");
        }

        if (crumb == null) {
            throw new NullPointerException("crumb is null");
        }

        return crumb;
    }
}

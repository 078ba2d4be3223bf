/*
 * Requests the newMailCount endpoint with a Cookie header and parses the XML reply with
 * YJASaxMailHandler. getUrl refuses to build the URL when no user is logged in, and
 * createErrorModel maps that case, and a cookie failure, to error id 4. checkOverTime never treats
 * the cache as fresh and update does nothing, so stored data is read only by load, which also runs
 * on access failures.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import android.util.Xml;

import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import jp.co.weltalin.android.yjtop.service.YJASaxMailHandler;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.provider.UpsMailProvider;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

import org.xml.sax.SAXException;

public class JobUpsMail extends YConnectApiJob {
    private static final String TAG = JobUpsMail.class.getSimpleName();

    /**
     * Written into the Cookie request header by getHttpUrlConnection; it starts as null.
     */
    private String mCookie = null;

    public JobUpsMail(List jobMessages, String filePath) {
        super(jobMessages, filePath);
    }

    @Override
    protected void load() {
        UpsMailProvider.loadUpsMailArticle();
    }

    @Override
    protected void update() {
        // キャッシュ更新はここでは行わない
    }

    @Override
    protected ErrorModel createErrorModel(Throwable th) {
        ErrorModel err;
        // Login and cookie failures both produce id 4 with the exception's message; any other
        // throwable gets the inherited error model.
        if (th instanceof NoLoginException) {
            // NoLoginの場合
            err = new ErrorModel();
            err.id = 4;
            err.message = th.getMessage();
        } else if (th instanceof CookieFailedException) {
            // Cookieの取得に失敗
            err = new ErrorModel();
            err.id = 4;
            err.message = th.getMessage();
        } else {
            err = super.createErrorModel(th);
        }

        return err;
    }

    @Override
    protected void accessFailure() {
        load();
    }

    @Override
    protected boolean checkOverTime() {
        // キャッシュ使わない
        return false;
    }

    @Override
    protected String getUrl() throws NoLoginException {
        // Throwing here stops the request before any URL is returned.
        if (!YJAYConnect.isLogin()) {
            throw new NoLoginException("No Login");
        }

        return "https://ups.yahooapis.jp" + "/Mail/V1/newMailCount";
    }

    @Override
    protected void parse() throws IOException, SAXException {
        FileReader reader = null;
        try {
            reader = new FileReader(filePath);
            Xml.parse(reader, new YJASaxMailHandler());
        } catch (Exception e) {
            throw e;
        } finally {
            // reader stays null if the FileReader constructor throws, so it is closed only when it
            // was opened.
            if (reader != null) {
                reader.close();
            }
        }

    }

    @Override
    protected HttpURLConnection getHttpUrlConnection() throws IOException {
        HttpURLConnection con = super.getHttpUrlConnection();
        con.setRequestProperty("Cookie", mCookie);
        return con;
    }

    static class CookieFailedException extends Exception {
        public CookieFailedException(String msg) {
            super(msg);
        }
    }
}

/*
 * Serializable copy of an SslError together with the page URL and title, so it can be carried in
 * an Intent extra. The constructor keeps the primary error code, both certificate distinguished
 * names and the validity dates. hasError compares against the stored code, and getCertificate
 * rebuilds an SslCertificate from the copied fields.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;

import java.io.Serializable;
import java.util.Date;

public class SslErrorSerializable implements Serializable {

    private static final long serialVersionUID = 1157255206874467151L;

    /**
     * Only the primary error is kept, so any other errors the original SslError carried are lost.
     */
    private int mError = 0;
    private String mUrl = null;
    private String mTitle = null;

    private String mIssuedToDName = null;
    private String mIssuedByDName = null;

    /**
     * On FROYO and later only the Date pair is filled and before that only the String pair;
     * getCertificate picks whichever pair is complete.
     */
    private String mValidNotBefore = null;
    private Date mValidNotBeforeDate = null;
    private String mValidNotAfter = null;
    private Date mValidNotAfterDate = null;

    public SslErrorSerializable(SslError error, String url, String title) {
        mError = error.getPrimaryError();
        mUrl = url;
        mTitle = title;
        SslCertificate certificate = error.getCertificate();

        mIssuedToDName = certificate.getIssuedTo().getDName();
        mIssuedByDName = certificate.getIssuedBy().getDName();

        setValidNotBeforeDate(certificate);
        setValidNotAfterDate(certificate);
    }

    private void setValidNotBeforeDate(SslCertificate certificate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mValidNotBeforeDate = certificate.getValidNotBeforeDate();
        } else {
            mValidNotBefore = certificate.getValidNotBefore();
        }
    }

    private void setValidNotAfterDate(SslCertificate certificate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mValidNotAfterDate = certificate.getValidNotAfterDate();
        } else {
            mValidNotAfter = certificate.getValidNotAfter();
        }
    }

    /**
     * Plain equality rather than a bit test: a stored SSL_EXPIRED matches hasError(SSL_EXPIRED)
     * only.
     */
    public boolean hasError(int targetError){
        return mError == targetError;
    }

    public SslCertificate getCertificate() {
        // The String pair is checked first; when neither pair is complete the result is null,
        // which SslErrorActivity treats as cancel.
        if (mValidNotBefore != null && mValidNotAfter != null) {
            return new SslCertificate(mIssuedToDName, mIssuedByDName, mValidNotBefore, mValidNotAfter);
        } else if (mValidNotBeforeDate != null && mValidNotAfterDate != null) {
            return new SslCertificate(mIssuedToDName, mIssuedByDName, mValidNotBeforeDate, mValidNotAfterDate);
        } else {
            return null;
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

}

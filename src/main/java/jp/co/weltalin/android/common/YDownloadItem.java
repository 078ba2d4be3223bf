package jp.co.weltalin.android.common;

import java.io.InputStream;

/** One download of {@link YDownloadManager}: its address, the caller's object and, once answered, the body (null on failure). */
public class YDownloadItem {

    private final String mUrl;
    private final Object mOptionalObj;
    InputStream mInputStream;

    YDownloadItem(String url, Object optionalObj) {
        mUrl = url;
        mOptionalObj = optionalObj;
    }

    public String getUrl() {
        return mUrl;
    }

    public Object getOptionalObj() {
        return mOptionalObj;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }
}

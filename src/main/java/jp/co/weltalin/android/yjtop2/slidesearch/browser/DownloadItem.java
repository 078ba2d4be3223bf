/*
 * Holds one download request: the context, URL, listener, request properties and an opaque
 * optional object, all fixed at construction. The response stream, status code and content length
 * are public fields that other code assigns.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;

public class DownloadItem
{
    private Context _context;
    private String _url;
    public InputStream _input;
    public int _code;
    /**
     * Starts at -1 and keeps that value until a length is assigned.
     */
    public int _contentLength = -1;
    
    private DownloadListener _listener;
    
    private Map _requestProperty;

    /**
     * Passed through untouched so callers can attach their own data.
     */
    private Object _optionalObj = null;
    
    public DownloadItem(Context context, String url, DownloadListener listener, Map requestProperty, Object optionalObj)
    {
        _context = context;
        _url = url;
        _listener = listener;
        _requestProperty = requestProperty;
        _optionalObj = optionalObj;
    }

    public Context getContext()
    {
        return _context;
    }

    public String getUrl()
    {
        return _url;
    }

    public InputStream getInputStream()
    {
        return _input;
    }

    public int getStatusCode()
    {
        return _code;
    }

    public int getContentLength()
    {
        return _contentLength;
    }
    
    public DownloadListener getListener()
    {
        return _listener;
    }
    
    public Map getRequestProperty()
    {
        return _requestProperty;
    }
    
    public Object getOptionalObj()
    {
        return _optionalObj;
    }
}

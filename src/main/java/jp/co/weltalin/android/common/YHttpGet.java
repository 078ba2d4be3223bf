package jp.co.weltalin.android.common;

import android.net.Uri;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A GET with the library's client: the headers added are sent with each request, redirects are
 * followed unless turned off. A request answers its response when the status is 200, else null;
 * the last response and the address it came from (after redirects) are kept either way.
 */
public class YHttpGet extends YHttpClient {

    /** Thrown by a SAX handler to end parsing once it has what it needs. */
    public static class YSaxStopException extends SAXException {
    }

    private final List<BasicHeader> mHeaders = new ArrayList<>();
    private HttpResponse mResponse;
    private String mRedirectedUrl;

    public void addHeader(String name, String value) {
        mHeaders.add(new BasicHeader(name, value));
    }

    public void enableRedirect(boolean enable) {
        HttpClientParams.setRedirecting(getParams(), enable);
    }

    public HttpResponse get(Uri uri) throws IOException {
        return get(uri.toString());
    }

    public HttpResponse get(String url) throws IOException {
        final HttpGet request = new HttpGet(url);
        for (BasicHeader header : mHeaders) {
            request.addHeader(header);
        }
        final HttpContext context = new BasicHttpContext();
        mResponse = execute(request, context);
        final HttpUriRequest last = (HttpUriRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
        final HttpHost host = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        mRedirectedUrl = last == null || host == null || last.getURI().isAbsolute()
                ? url : host.toURI() + last.getURI();
        return mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? mResponse : null;
    }

    /** The body of a 200 answer as text, else null. */
    public String getString(String url) throws IOException {
        final HttpResponse response = get(url);
        return response == null || response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /** The body of a 200 answer as a JSON object, else null. */
    public JSONObject getJson(String url) throws IOException, JSONException {
        final String body = getString(url);
        return body == null ? null : new JSONObject(body);
    }

    public HttpResponse getResponse() {
        return mResponse;
    }

    public String getRedirectedUrl() {
        return mRedirectedUrl;
    }
}

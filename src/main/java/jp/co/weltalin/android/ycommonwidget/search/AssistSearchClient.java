/*
 * Fetches query completions from a remote web API over HTTP and returns them as a list of strings.
 * One instance per application ID is kept in a static map, so all callers with the same ID share
 * its connection settings. connect() must run before fetchSuggestions(), since it builds the HTTP
 * client that requests go through; disconnect() shuts that client's connection manager down. Each
 * failure path (no network as reported by SearchIntentBuilder.isConnected, a non-200 status, an
 * I/O error, bad JSON) returns an empty or partial list rather than throwing.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Assist検索へのリクエストを行なうクラスです。
 */
public final class AssistSearchClient {
  /** Assistの検索API */
  private static final Uri searchUri = Uri
      .parse("http://assist.search.yahooapis.jp/AssistSearchService/V1/webassistSearch");

  /** インタンスのキャッシュ */
  private static final HashMap instances = new HashMap();
  /**
   * The registry and params are filled once in the constructor and reused by every connect() call.
   */
  private SchemeRegistry schemeRegistry = new SchemeRegistry();
  private HttpParams httpParams = new BasicHttpParams();
  /**
   * Null until connect() runs; each connect() call replaces it with a new client.
   */
  private DefaultHttpClient httpClient;
  /** Assist用のアプリケーションID */
  private String appId;

  /**
   * このクラスのインスタンスを取得します。
   * インスタンスはアプリケーションID毎にキャッシュされ、動的に生成されます。
   *
   * @param appId Assist用のアプリケーションID
   * @return このクラスのインスタンス
   */
  public static synchronized AssistSearchClient getInstance(String appId) {
    // Synchronized so two threads asking for the same ID never build two instances.
    if (!instances.containsKey(appId)) {
      instances.put(appId, new AssistSearchClient(appId));
    }
    return ((AssistSearchClient) instances.get(appId));
  }

  private AssistSearchClient(String appId) {
    this.appId = appId;
    this.schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    this.schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    HttpProtocolParams.setVersion(this.httpParams, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(this.httpParams, "UTF-8");
    // Values are milliseconds: 1 second to open a connection and 5 seconds waiting for data.
    HttpConnectionParams.setConnectionTimeout(this.httpParams, 1000);
    HttpConnectionParams.setSoTimeout(this.httpParams, 5000);
  }

  /**
   * Assistのコネクションを接続します。
   */
  public synchronized void connect() {
    // A thread-safe connection manager lets requests from several loader threads share this one
    // client.
    ClientConnectionManager cm = new ThreadSafeClientConnManager(this.httpParams,
        this.schemeRegistry);
    this.httpClient = new DefaultHttpClient(cm, this.httpParams);
  }

  /**
   * Assistのコネクションを解除します。
   */
  public synchronized void disconnect() {
    if (this.httpClient != null) {
      this.httpClient.getConnectionManager().shutdown();
    }
  }

  /**
   * 指定された検索クエリに対するsuggestを取得します。
   *
   * @param context コンテキスト
   * @param query 検索クエリ
   * @return クエリリスト
   */
  public final ArrayList fetchSuggestions(Context context, String query) {
    ArrayList suggestions = new ArrayList();
    if (!SearchIntentBuilder.isConnected(context)) {
      return suggestions;
    }
    Uri.Builder builder = searchUri.buildUpon();
    // Uri.Builder URL-encodes both values; e.g. the query "a b" is sent as p=a%20b.
    builder.appendQueryParameter("appid", appId);
    builder.appendQueryParameter("p", query);
    String requestUrl = builder.build().toString();
    HttpGet request = new HttpGet(requestUrl);
    String output;
    try {
      HttpResponse response = httpClient.execute(request);
      // Only a 200 response body is read; any other status aborts the request so its connection is
      // released.
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        HttpEntity entity = response.getEntity();
        output = EntityUtils.toString(entity);
      } else {
        request.abort();
        return suggestions;
      }
    } catch (Exception e) {
      return suggestions;
    }
    // An empty body yields the empty list.
    if (TextUtils.isEmpty(output)) {
      return suggestions;
    }
    try {
      JSONArray array = new JSONArray(output);
      // The response is read as a JSON array whose second element (index 1) holds the suggestion
      // strings; e.g. ["ab",["abc","abd"]] gives abc and abd.
      JSONArray jsonSuggestions = array.getJSONArray(1);
      for (int i = 0; i < jsonSuggestions.length(); ++i) {
        suggestions.add(jsonSuggestions.getString(i));
      }
    } catch (Exception e) {}
    // If parsing fails part-way, the strings added before the failure are still returned.
    return suggestions;
  }

}

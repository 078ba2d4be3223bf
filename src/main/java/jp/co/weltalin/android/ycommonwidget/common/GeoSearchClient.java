/*
 * Builds geocoder and reverse-geocoder request URLs from its fields and fetches them through its
 * own TaskManager, acting as that manager's TaskListener. The setters fill the fields; search or
 * reverseSearch builds a URL and queues it with a fresh ResponseHolder as tag. parseResponse reads
 * the body into that holder on the background thread, and onLoaded or onError then forwards status
 * and body, or failure, to the GeoCallback on the UI thread. Fields persist between calls, so
 * values set for one request carry into the next.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import android.location.Location;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Yahoo!ジオコーダークライアント
 *
 */
public final class GeoSearchClient implements TaskListener {
    protected String appId;         // アプリケーションID
    protected String query;         // 住所
    protected String datum;         // 測地系
    protected String latitude;        
    protected String longitude;
    protected String page;
    protected String results;

    private TaskManager taskManager = null;
    GeoCallback listener;

    /**
     * コンストラクタ
     * @param appId　アプリケーションID
     */
    public GeoSearchClient(String appId){
    	// Datum is sent with both request kinds while it is non-null.
    	this.datum = "wgs";
        this.appId = appId;
        this.taskManager = new TaskManager();
    }

    /**
     * リクエストを作成する URLを構築 住所->緯度・経度変換
     *
     * @return URL
     * @throws Exception 必須パラメータなし
     */
    public final String buildSearchUrl()
    {
        try
        {
            if (this.appId == null
            || this.query == null) {
                // A checked Exception, rethrown below without wrapping, so callers receive it
                // undeclared when appId or query is missing.
                throw new Exception("Request parameter invalid.");
            }
            // With appId X and setQuery("a b"), the result is
            // ...geoCoder?appid=X&ei=UTF-8&query=a+b&datum=wgs; page, results, lat and lon are
            // added only once set.
            String url = "http://geo.search.olp.yahooapis.jp/OpenLocalPlatform/V1/geoCoder"
                + "?appid=" + this.appId + "&ei=UTF-8";
            if (this.query != null) {
                url += "&query=" + this.query;
            }
            if (this.page != null) {
                url += "&page=" + this.page;
            }
            if (this.results != null) {
                url += "&results=" + this.results;
            }
            if (this.latitude != null) {
                url += "&lat=" + this.latitude;
            }
            if (this.longitude != null) {
                url += "&lon=" + this.longitude;
            }
            if (this.datum != null) {
                url += "&datum=" + this.datum;
            }
            return url;
        }
        catch (Exception e)
        {
            throw GeoSearchClient.<RuntimeException>rethrowUnchecked(e);
        }
    }

    public final void setPaging(int currentPage, int currentCount) {
        // setPaging(2, 10) adds &page=2&results=10 to search URLs.
        this.page = Integer.toString(currentPage);
        this.results = Integer.toString(currentCount);
    }

    public final void setLocation(Location location) {
        // These coordinates feed both the lat/lon filters of search and the required parameters of
        // reverseSearch.
        this.latitude = String.valueOf(location.getLatitude());
        this.longitude = String.valueOf(location.getLongitude());        
    }
    
    public final void setQuery(String address) throws UnsupportedEncodingException {
        // The address is URL-encoded as UTF-8 here, so buildSearchUrl appends query unchanged.
        this.query = URLEncoder.encode(address, "utf-8");   
    }
    
    public final void setListener(GeoCallback listener) {
        this.listener = listener;
    }

    /**
     * reverseSearch のリクエストを作成する URLを構築
     *
     * @return URL
     * @throws Exception 必須パラメータなし
     */ 	
    public final String buildReverseUrl()
    {
        try
        {
            if (this.appId == null
            	|| this.latitude == null
            	|| this.longitude == null) {
                throw new Exception("Request parameter invalid.");
            }
            String url = "http://reverse.search.olp.yahooapis.jp/OpenLocalPlatform/V1/reverseGeoCoder"
                + "?appid=" + this.appId;
            if (this.latitude != null) {
                url += "&lat=" + this.latitude;
            }
            if (this.longitude != null) {
                url += "&lon=" + this.longitude;
            }
            if (this.datum != null) {
                url += "&datum=" + this.datum;
            }
            return url;
        }
        catch (Exception e)
        {
            throw GeoSearchClient.<RuntimeException>rethrowUnchecked(e);
        }
    }   
    
    public final void search() {
    	String url = buildSearchUrl();
    	// The URL doubles as the request key, so cancel and isLoading take the same string.
    	taskManager.load(url, this, new ResponseHolder(this));
    }
    
    public final void reverseSearch()
    {
        String url = buildReverseUrl();
        taskManager.load(url, this, new ResponseHolder(this));
    }
    

    public final void cancelAll() {
        taskManager.cancelAll();
    }
    
    public final void cancel(String url) {
        taskManager.cancel2(url);
    }
    
	/* (非 Javadoc)
	 * @see jp.co.weltalin.android.ycommonwidget.common.TaskListener#parseResponse(jp.co.weltalin.android.ycommonwidget.common.TaskRequest)
	 */
    @Override
    public final boolean parseResponse(TaskRequest task) {
        InputStream stream = task.getStream();
        ResponseHolder holder = (ResponseHolder)task.getTag();
        // Runs on the background thread; the body lands in this request's own holder, and a null
        // stream leaves it null.
        holder.body = StreamUtil.readAll(stream);
    	return true;
	}

	@Override
	public final void onLoaded(TaskRequest task) {
		if(listener != null){
	        ResponseHolder holder = (ResponseHolder)task.getTag();
			// Runs on the UI thread after a successful parse, so body is null only if readAll
			// failed or had no stream.
			listener.onResponse(task.getStatus(), holder.body);
		}
	}

	public final boolean isLoading(String url) {
	    return taskManager.isLoading(url);
	}

	@Override
	public final void onError() {
		if(listener != null){
			listener.onFailure();
		}
	}

	// 検査例外を宣言なしでそのまま呼び出し元へ投げる
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable leaves unchanged while the compiler
		// treats it as unchecked; the RuntimeException return type lets callers write throw.
		throw (T) thrown;
	}

}

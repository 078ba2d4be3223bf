/*
 * Fetches binary data by URL, either from the on-disk WidgetCache or from the network, and reports
 * every outcome through listener.onDownloadResult. request picks one of three paths. Network loads
 * go to TaskManager with a CacheRequest tag, and parseResponse fills that tag's body, which
 * onLoaded later delivers. Cache hits are posted as a FetchTask to a background HandlerThread, and
 * the result comes back through mainHandler. A cache-only miss is reported at once. Status values
 * passed to the listener are 4 for a URL already loading, 1 for a cache-only miss or non-200
 * response, 2 for a 200 response and 3 for a cache hit.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.common.FileCache;
import jp.co.weltalin.android.ycommonwidget.common.StreamUtil;
import jp.co.weltalin.android.ycommonwidget.common.TaskListener;
import jp.co.weltalin.android.ycommonwidget.common.TaskManager;
import jp.co.weltalin.android.ycommonwidget.common.TaskRequest;

public class CacheController implements TaskListener {
	protected WidgetCache cache;
	
	/**
	 * コールバック
	 */
	ResponseListener listener;
	Context context;
	
    protected HandlerThread workerThread;
    protected Handler workerHandler;
    protected Handler mainHandler;
    private TaskManager taskManager = null;

	/**
	 * コンストラクタ
	 * @param _context
	 */
	public CacheController(Context _context) {
		context = _context;
		taskManager = new TaskManager();
		cache = new WidgetCache(context);
		// Background-priority thread whose looper runs the FetchTask cache reads, keeping file
		// access off the calling thread.
		workerThread = new HandlerThread("cacheControllerTherad", Process.THREAD_PRIORITY_BACKGROUND);
		workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // A Handler built without a Looper binds to the constructing thread's looper.
        // ResultDelivery is posted here, so cache-hit callbacks run on whichever thread created
        // this controller, and that thread must have a Looper.
        mainHandler = new Handler();
	}

    public final void shutdown() {
        // Quitting the looper discards queued FetchTasks. After this, mode-2 requests posted to
        // workerHandler are no longer run.
        workerThread.getLooper().quit();
    }
	
	/**
	 * 画像を取得する(存在すればローカルより、無ければネットワークから)
	 * @param url
	 * @param cacheGroup (ex) "icon"
	 * @param maxAge 0:キャッシュがあれば古さに関わらず利用する
	 * @param flags 0 通常<br>
	 * 1 ネットワークから取得する<br>
	 * 2 キャッシュのみでの取得を試みる<br>
	 * 4 キャッシュに保存しない<br>
	 */
	public final void request(String url, String cacheGroup, int maxAge, int flags) {
		// Mode 1 means load from the network, 2 means read from the cache, and 3 means report a
		// cache-only miss immediately.
		int mode = 1; //ネットワークから取得 
		if ((flags & 1) != 0) {
			mode = 1;
		} else {
			// The cache presence check is skipped entirely when flag 1 forces a network load.
			boolean isExistsImage = WidgetCache.exists2(url, cacheGroup);
			if ((flags & 2) != 0) { //キャッシュからのみ取得モード
				mode = isExistsImage ? 2 : 3; //無ければすぐに戻る
			} else {
				if (maxAge == 0) {
					mode = isExistsImage ? 2 : 1;
				} else {
					if (isExistsImage) {
						// 最終更新日を取得し差分を計算してキャッシュを使うか無視するかを行う。
						Date cachedTime = FileCache.getLastModified(url, cacheGroup);
						Date currentTime = new Date();						
						// maxAge is compared with a millisecond difference. For example, a file
						// modified 90000 ms ago with maxAge 60000 gives 90000 > 60000, so it is
						// refetched. An age exactly equal to maxAge still uses the cache.
						boolean isRequestNetwork = (currentTime.getTime() - cachedTime.getTime()) > maxAge;
						mode = isRequestNetwork ? 1 : 2;
					} else {                // 1:ネットワークから取得, 2:キャッシュから取得
						mode = 1;
					}
				}
			}
		}

		if (mode == 1) {
			// A second request for a URL already in flight is not queued again. It is answered
			// with status 4 and an empty list.
			if (taskManager.isLoading(url)) {
				if (listener != null) {
					List list = new ArrayList();
					listener.onDownloadResult(0, url, cacheGroup, flags, list, 4);
				}
			} else {
				// The CacheRequest tag carries cacheGroup and flags through TaskManager so
				// parseResponse and onLoaded can read them back.
				taskManager.load(url, this, new CacheRequest(cacheGroup, flags));
			}
		} else if (mode == 2) {
			workerHandler.post(new FetchTask(this, url, cacheGroup, flags));
		} else if (mode == 3) {
			if (listener != null) {
				List list = new ArrayList();
				listener.onDownloadResult(0, url, cacheGroup, flags, list, 1);
			}
		}
	}
	
	/**
	 * キャッシュに登録されているか否か
	 * @param url
	 * @return
	 */
	public final boolean clear(String url) {
		return (new WidgetCache(context)).clear(url);
	}
	
	public final void clearMemory() {
		// Only cancels taskManager's network loads; nothing here calls into the cache.
		taskManager.cancelAll();
	}
	
	@Override
	public final boolean parseResponse(TaskRequest taskRequest) {
		InputStream stream = taskRequest.getStream();
		CacheRequest cacheRequest = (CacheRequest)taskRequest.getTag();
		String cacheGroup = cacheRequest.cacheGroup;
		int flags = cacheRequest.flags;
		
		// 読み込み
		cacheRequest.body = StreamUtil.readAll(stream);
		// Only HTTP 200 is treated as success; any other status, including other 2xx codes, is not
		// saved.
		boolean resultSuccess = (taskRequest.getStatus() == 200);
		
		// キャッシュの保存
		if (resultSuccess && ((flags & 4) == 0)) {
			// データ書き込み
			new WidgetCache(context);
			// Saved under taskRequest.getKey() and cacheGroup only on a 200 response without flag
			// 4, so a later request with the same key and group can find it.
			WidgetCache.save(taskRequest.getKey(), cacheGroup, cacheRequest.body);
		}
		return true;
	}
	
	@Override
	public final void onLoaded(TaskRequest taskRequest) {
		CacheRequest cacheRequest = (CacheRequest)taskRequest.getTag();
		String cacheGroup = cacheRequest.cacheGroup;
		int flags = cacheRequest.flags;
		
		if (listener != null) {
			byte[] data = cacheRequest.body;
			// The list always holds the body, and only the last argument tells success (2) from
			// failure (1).
			boolean resultSuccess = (taskRequest.getStatus() == 200);
			List list = new ArrayList();
			list.add(data);
			listener.onDownloadResult(taskRequest.getStatus(), 
				taskRequest.getKey(), 
				cacheGroup, 
				flags, 
				list, 
				resultSuccess ? 2 : 1);
		}
	}
	
	@Override
	public final void onError() {
	}
}

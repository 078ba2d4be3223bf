/*
 * Fetches the real-time pickup ranking like JobPickupRanking, sharing its store and provider, but
 * keeps the existing ranking when the response has fewer than MAX_ITEM items. parse sets mUpdate,
 * and update reads it, so on one instance update acts on the result of the latest parse.
 */
package jp.co.weltalin.android.toptab.media.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import jp.co.weltalin.android.toptab.media.parser.PickupRankingRealTimeJsonParser;
import jp.co.weltalin.android.toptab.media.provider.PickupRankingProvider;
import jp.co.weltalin.android.toptab.media.provider.PickupRankingStore;
import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

/**
 * ピックアップランキング
 */
public class JobPickupRankingRealTime extends TaskApiJob {

	/**
	 * For example, 8 parsed items leave mUpdate false, so nothing is stored and update does
	 * nothing; 9 or more are stored and announced.
	 */
	private static final int MAX_ITEM = 9;

	// 取得件数がMAX_ITEM未満の場合はfalse
	private boolean mUpdate = false;

	public JobPickupRankingRealTime(List sectionIds, String label) {
		super(sectionIds, label);
	}

	@Override
	protected void parse() throws Exception {

		List items = null;
		// Reset on each parse so an earlier short result does not block this one.
		mUpdate = true;

		try {
			InputStream is = new FileInputStream(filePath);
			String rawData = YIoUtils.InputStreamToString(is, "UTF-8");
			items = PickupRankingRealTimeJsonParser.parse(rawData);

			if ( items.size() < MAX_ITEM ) {
				mUpdate = false;
			}

		} catch (FileNotFoundException e) {
			throw new Exception();
		}

		if ( mUpdate ) {
			PickupRankingStore.setItems(items);
		}
	}

	@Override
	protected void load() {
		PickupRankingProvider.loadPickupRankingItems();
	}

	@Override
	protected void update() {
		// Only notifies the provider when parse actually stored new items.
		if ( mUpdate ) {
			PickupRankingProvider.changePickupRankingItems();
		}
	}

	@Override
	protected String getUrl() {
		return "http://entrypoint.search.yahooapis.jp/v1/hub/realtime_ranking?appid=YOUR_APP_ID&.src=yjapp_tab_krank&output=json&grant_from=no&device=tab&date=latest";
	}

	@Override
	protected void accessFailure() {
		// 通信失敗時の処理
		load();
	}
}

/*
 * Fetches the pickup ranking as a TaskApiJob: parse reads the downloaded file at filePath as UTF-8
 * text, parses it with PickupRankingJsonParser and stores the items through
 * PickupRankingStore.setItems. load, update and accessFailure delegate to PickupRankingProvider, a
 * failed access falling back to load.
 */
package jp.co.weltalin.android.toptab.media.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import jp.co.weltalin.android.toptab.media.parser.PickupRankingJsonParser;
import jp.co.weltalin.android.toptab.media.provider.PickupRankingProvider;
import jp.co.weltalin.android.toptab.media.provider.PickupRankingStore;
import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

/**
 * ピックアップランキング
 */
public class JobPickupRanking extends TaskApiJob {

	public JobPickupRanking(List sectionIds, String label) {
		super(sectionIds, label);
	}

	@Override
	protected void parse() throws Exception {

		List items = null;
		try {
			InputStream is = new FileInputStream(filePath);
			// The whole file is read into one String first because the JSON parser takes text, not
			// a stream.
			String rawData = YIoUtils.InputStreamToString(is, "UTF-8");
			items = PickupRankingJsonParser.parse(rawData);

		} catch (FileNotFoundException e) {
			// A missing file becomes an Exception with no message, so setItems is not reached and
			// the stored ranking is kept.
			throw new Exception();
		}

		PickupRankingStore.setItems(items);
	}

	@Override
	protected void load() {
		PickupRankingProvider.loadPickupRankingItems();
	}

	@Override
	protected void update() {
		PickupRankingProvider.changePickupRankingItems();
	}

	@Override
	protected String getUrl() {
		return "http://entrypoint.search.yahooapis.jp/v1/hub/pickup_ranking?appid=YOUR_APP_ID&.src=yjapp_tab_krank&output=json&grant_from=no&device=tab";
	}

	@Override
	protected void accessFailure() {
		// 通信失敗時の処理
		load();
	}
}

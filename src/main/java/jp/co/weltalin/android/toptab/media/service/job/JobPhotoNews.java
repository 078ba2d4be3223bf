/*
 * Fetches photo news as a TaskApiJob: parse reads the downloaded file at filePath with
 * PhotoNewsXmlParser and saves the articles through PhotoNewsStore.setArticles. load, update and
 * accessFailure delegate to PhotoNewsProvider, a failed access falling back to load.
 */
package jp.co.weltalin.android.toptab.media.service.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.toptab.media.parser.PhotoNewsXmlParser;
import jp.co.weltalin.android.toptab.media.provider.PhotoNewsProvider;
import jp.co.weltalin.android.toptab.media.provider.PhotoNewsStore;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

/**
 *  フォトニュース
 */
public class JobPhotoNews extends TaskApiJob {

	public JobPhotoNews(List sectionIds, String label) {
		super(sectionIds, label);
	}

	@Override
	protected void parse() throws Exception {

		BufferedInputStream is = null;
		List articles;
		try {
			try {
				is = new BufferedInputStream(new FileInputStream(filePath));

			} catch (FileNotFoundException e) {
				// A missing file becomes an Exception with no message, so setArticles is not
				// called and the stored articles stay as they were.
				throw new Exception();
			}
			articles = PhotoNewsXmlParser.parse(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		PhotoNewsStore.setArticles(articles);
	}

	@Override
	protected void load() {
		PhotoNewsProvider.loadPhotoNewsArticles();
	}

	@Override
	protected void update() {
		PhotoNewsProvider.changePhotoNewsArticles();
	}

	@Override
	protected String getUrl() {
		return "http://yjapp.yahooapis.jp/TopApp/v1/topicsimage?output=xml&appid=YOUR_APP_ID";
	}

	@Override
	protected void accessFailure() {
		// 通信失敗時の処理
		load();
	}
}

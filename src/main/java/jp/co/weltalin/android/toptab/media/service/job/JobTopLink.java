/*
 * Refreshes a link list. The base job fetches getUrl, then parse turns the downloaded XML file at
 * filePath into items and hands them to TopLinkStore, and load and update notify TopLinkProvider.
 * checkOverTime replaces the base cache test with a 60-second age check across all sections, and a
 * failed download falls back to load.
 */
package jp.co.weltalin.android.toptab.media.service.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.toptab.media.parser.TopLinkXmlParser;
import jp.co.weltalin.android.toptab.media.provider.TopLinkProvider;
import jp.co.weltalin.android.toptab.media.provider.TopLinkStore;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

public class JobTopLink extends TaskApiJob {

	public JobTopLink(List<Integer> sectionIds, String filePath) {
		super(sectionIds, filePath);
	}

	@Override
	protected boolean checkOverTime() {
		// Stays true only if every section's cache time lies 0 to 60000 ms in the past. For
		// example, a cache 30 s old gives dTime 30000 and keeps true, while 90 s old, or a cache
		// time ahead of the clock, gives false. An empty list returns true.
		boolean isOvertime = true;
		long cTime = System.currentTimeMillis();
		long dTime;
		for (int sectionId : (List<Integer>) sectionIds) {
			dTime = cTime - sPref.getDataCacheTime(sectionId);
			if ((dTime > 60000L) || (dTime < 0)) {
				isOvertime = false;
				break;
			}
		}
		return isOvertime;
	}

	@Override
	protected void parse() throws Exception {
        BufferedInputStream is = null;
        List items = null;

        try {
            // データファイルのオープン
            is = new BufferedInputStream(new FileInputStream(filePath));
            items = TopLinkXmlParser.parse(is);

        } catch (FileNotFoundException e) {
            // A missing file surfaces as a bare Exception, and TopLinkStore.setItems below is then
            // never reached.
            throw sneakyThrow(new Exception());

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
        }

        TopLinkStore.setItems(items);
    }

	@Override
	protected void load() {
		TopLinkProvider.loadTopLinkItems();
	}

	@Override
	protected void update() {
		TopLinkProvider.changeTopLinkItems();
	}

    @Override
    protected String getUrl() {
        return "http://yjapp.yahooapis.jp/TopApp/v1/toplink?output=xml&appid=YOUR_APP_ID";
    }

    @Override
    protected void accessFailure() {
        load();
    }

    // チェック例外を宣言せずに送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the compiler accepts a checked
        // throwable here. The erased cast throws it unchanged, and the RuntimeException return
        // type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

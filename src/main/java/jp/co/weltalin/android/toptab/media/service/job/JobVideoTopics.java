/*
 * Runs the same job flow for video topic articles: parse reads the downloaded RSS file at filePath
 * with VideoTopicsXmlParser and stores the result in VideoTopicsStore, then load and update notify
 * VideoTopicsProvider. There is no checkOverTime override, so the base class decides when cached
 * data is reused.
 */
package jp.co.weltalin.android.toptab.media.service.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.toptab.media.parser.VideoTopicsXmlParser;
import jp.co.weltalin.android.toptab.media.provider.VideoTopicsProvider;
import jp.co.weltalin.android.toptab.media.provider.VideoTopicsStore;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

public class JobVideoTopics extends TaskApiJob {

    public JobVideoTopics(List<Integer> sectionIds, String filePath) {
    	super(sectionIds, filePath);
	}

	@Override
	protected void parse() throws Exception {
	    BufferedInputStream is = null;
	    List articles = null;

        try {
            // データファイルのオープン
            is = new BufferedInputStream(new FileInputStream(filePath));
            articles = VideoTopicsXmlParser.parse(is);

        } catch (FileNotFoundException e) {
            // A missing file surfaces as a plain Exception and the store is left untouched, since
            // setArticles is reached only after the stream closes without error.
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

        VideoTopicsStore.setArticles(articles);
	}

	@Override
	protected void load() {
		VideoTopicsProvider.loadVideoTopicsArticles();
	}

	@Override
	protected void update() {
		VideoTopicsProvider.changeVideoTopicsArticles();
	}

    @Override
    protected String getUrl() {
        return "http://videotopics.weltalin.co.jp/tabytop/rss";
    }

    @Override
    protected void accessFailure() {
        // A failed download reloads what the provider already holds instead of clearing it.
        load();
    }

    // チェック例外を宣言せずに送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

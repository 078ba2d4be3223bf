/*
 * Fetches pick-up articles as JSON into filePath, choosing the image size in the URL from the
 * screen width, then parses them into PicupProvider. update applies them and sets status 0, and
 * failure sets status 1. On an access failure the cached articles are loaded straight from the
 * provider.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.parser.TopappPicupJsonParser;
import jp.co.weltalin.android.yjtop2.provider.PicupProvider;

public class JobTopappPicup extends TaskApiJob {
    private final String IMAGE_SMALL_SIZE = "s";

    private final String IMAGE_MIDDLE_SIZE = "m";

    private final String IMAGE_LARGE_SIZE = "l";

    /**
     * Screen widths below 400 pixels select "s".
     */
    private final int MAX_WIDTH_OF_SMALL_SIZE = 400;

    /**
     * Widths from 400 to 599 select "m"; 600 and wider keep the default "l".
     */
    private final int MAX_WIDTH_OF_MIDDLE_SIZE = 600;

    public JobTopappPicup(List jobMessages, String filePath) {
        super(jobMessages, filePath);
    }

    @Override
    protected boolean httpAccess() throws Exception {
        return getResponseToFile();
    }

    @Override
    protected void accessFailure() {
        PicupProvider.loadPicupArticles();
    }

    @Override
    protected void parse() throws FileNotFoundException {
        FileInputStream is = new FileInputStream(filePath);
        String jsonRaw = YIoUtils.InputStreamToString(is, "UTF-8");
        TopappPicupJsonParser.parse(jsonRaw);
    }

    @Override
    protected void load() {
        PicupProvider.loadPicupArticles();
    }

    @Override
    protected void update() {
        PicupProvider.changePicupArticles();
        PicupProvider.setStatus(0);
    }

    @Override
    protected String getUrl() {
        String imageSize = IMAGE_LARGE_SIZE;

        int screenWidth = YJAApplication.getWidthPixels();

        // For example, 360 px gives "s", 480 gives "m", and 600 stays "l" because both comparisons
        // are strict.
        if (screenWidth < MAX_WIDTH_OF_SMALL_SIZE) {
            imageSize = IMAGE_SMALL_SIZE;
        } else if (screenWidth < MAX_WIDTH_OF_MIDDLE_SIZE) {
            imageSize = IMAGE_MIDDLE_SIZE;
        }

        String formatUrl = "http://yjapp.yahooapis.jp/TopApp/v1" + "/picup?output=json&size=%s&os_t=1&appid=" + "YOUR_APP_ID";
        // The chosen letter replaces the single %s in the size parameter.
        return String.format(formatUrl, imageSize);
    }

    @Override
    protected void failure() {
        PicupProvider.setStatus(1);
    }
}

/*
 * Finds an icon URL for a web page. It fetches the HTML with an iPhone user agent and redirects
 * enabled, then takes the href of an apple-touch-icon-precomposed link, else of an
 * apple-touch-icon link, else probes /apple-touch-icon.png on the host the client reports after
 * redirects. The incoming webclipImgUrl serves as the fallback result: it is returned unchanged
 * when the probe gives a 404 or a body that does not decode as an image. Any exception returns
 * null.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.common.YBitmapFactory;
import jp.co.weltalin.android.common.YHttpGet;

import org.apache.http.HttpResponse;

/**
 * WebClipユーティリティ<br>
 * 
 */
public class YJAWebClipUtils {

    public static String downloadWebClipUrl(YHttpGet httpClient, String pageUrl, String webclipImgUrl) {

        //iPhoneのUAを設定する
        httpClient.addHeader("User-Agent",
                "Mozilla/5.0 (iPod; U; CPU iPhone OS 4_0 like Mac OS X; ja-jp) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7");
        httpClient.enableRedirect(true);

        //ページのhtmlを取得する
        String htmlStr = "";
        try {
            htmlStr = httpClient.getString(pageUrl);
            // Null HTML returns null, not the fallback.
            if (htmlStr == null) {
                webclipImgUrl = null;
                return webclipImgUrl;
            }

            // Without DOTALL the whole link tag must sit on one line; the captured href is
            // returned as written, so it may be relative.
            Pattern pattern = Pattern.compile(REGEX_WRBCLIP1);
            Matcher matcher = pattern.matcher(htmlStr);

            //precomposed画像urlが存在しない場合はapple-touch-iconを取得する
            if (matcher.find() == true) {
                //画像URLを取得
                webclipImgUrl = matcher.group(1);

            } else {

                pattern = Pattern.compile(REGEX_WEBCLIP2);
                matcher = pattern.matcher(htmlStr);

                if (matcher.find() == true) {
                    //画像URLを取得
                    webclipImgUrl = matcher.group(1);
                } else {
                    if (htmlStr.contains("apple-touch-icon")) {
                    }

                    //既定パスのapple-touch-iconを確認する
                    Uri redirectUri = Uri.parse(httpClient.getRedirectedUrl());
                    // Only the scheme and host are kept, so the page's path and query play no part
                    // in the probe URL.
                    String touchIconUrl = redirectUri.getScheme() + "://" + redirectUri.getHost()
                            + "/apple-touch-icon.png";

                    HttpResponse response = null;
                    response = httpClient.get(touchIconUrl);

                    // With no response object, a recorded 404 status keeps the caller's fallback;
                    // any other status, or no recorded response at all, gives null.
                    if (response == null) {
                        if (httpClient.getResponse() == null) {
                            webclipImgUrl = null;
                        } else {
                            int status = httpClient.getResponse().getStatusLine().getStatusCode();
                            if ( status != 404)  {
                                webclipImgUrl = null;
                            }
                        }
                        return webclipImgUrl;
                    }

                    if (response.getEntity() == null) {
                        webclipImgUrl = null;
                        return webclipImgUrl;
                    }

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Bounds-only decoding reads the image header for its size without allocating
                    // pixels.
                    opts.inJustDecodeBounds = true;
                    //body取得
                    InputStream content = response.getEntity().getContent();
                    try {
                        YBitmapFactory.decodeStream(content, null, opts);
                    } finally {
                        // Closed in finally so the stream is released even if decoding throws.
                        content.close();
                    }

                    // BitmapFactory leaves outHeight at -1 when the stream is not a decodable
                    // image, and in that case the fallback stays.
                    if (opts.outHeight != -1) {
                        //画像サイズが取れていれば既定パスの画像URLを使う
                        webclipImgUrl = touchIconUrl;
                    }
                }
            }
            return webclipImgUrl;
        } catch (IOException e2) {
            // IOException and every other exception both give null.
            webclipImgUrl = null;
            return webclipImgUrl;
        } catch (Exception e) {
            webclipImgUrl = null;
            return webclipImgUrl;
        }
    }

    private static final String TAG = YJAWebClipUtils.class.getSimpleName();

    /**
     * head要素内にあるapple-touch-icon-precomposedのリンクを取得する正規表現 <br>
     */
    private static final String REGEX_WRBCLIP1 = "(?:<link.*rel=\"apple-touch-icon-precomposed\".*?href=\")([a-zA-Z0-9:/.-_\\-]*)(?:\".*>)";

    /**
     * head要素内にあるapple-touch-iconのリンクを取得する正規表現 <br>
     */
    private static final String REGEX_WEBCLIP2 = "(?:<link.*rel=\"apple-touch-icon\".*?href=\")([a-zA-Z0-9:/.-_\\-]*)(?:\".*>)";
}

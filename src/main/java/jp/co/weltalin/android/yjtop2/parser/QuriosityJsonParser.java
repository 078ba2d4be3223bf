/*
 * Replaces the contents of the QURIOSITY table with the articles of a JSON feed inside one SQLite
 * transaction. parse deletes all rows, scans the tokens for objects inside arrays, builds each one
 * with getArticle and its helpers, and inserts it. The work is committed only when the end of the
 * entry array is reached. Any other way out, whether an early return or a caught exception, ends
 * the transaction uncommitted, so the old rows stay. Published times are read as GMT+09:00 and
 * stored as UTC text.
 */
package jp.co.weltalin.android.yjtop2.parser;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.weltalin.android.yjtop.provider.YJAMediaFeedDBHelper;
import jp.co.weltalin.android.yjtop2.model.QuriosityArticle;

public class QuriosityJsonParser {

    private static final String TAG = QuriosityJsonParser.class.getSimpleName();

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static final TimeZone JST = TimeZone.getTimeZone("GMT+0900");

    private static final String ENTRY = "entry";
    private static final String ARTICLE_ID = "articleID";
    private static final String TITLE = "title";
    private static final String DATE = "published";
    private static final String AUTHOR = "author";
    private static final String AUTHOR_NAME = "name";
    private static final String CATEGORY = "category";
    private static final String CATEGORY_ID = "categoryID";
    private static final String URLS = "urls";
    private static final String URL = "url";
    private static final String IMAGE = "image";
    private static final String THUMB = "thumb";
    private static final String VIEW = "view";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String RCTYPE = "rctype";
    private static final String SCORE = "score";

    public static void parse(final String json) {

        // Both formats use the same pattern and differ only in zone, so storing converts the time.
        // For example, 10:30:00 read here is written as 01:30:00, and a time before 09:00:00 moves
        // to the previous day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(JST);

        SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdfUtc.setTimeZone(UTC);

        YJAMediaFeedDBHelper dbHelper = YJAMediaFeedDBHelper.getInstance();

        SQLiteDatabase db;
        try {
            // A failure to open the database propagates before any transaction has begun, so there
            // is nothing to end.
            db = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            throw e;
        }

        db.beginTransaction();

        try {

            // The delete happens inside the transaction, so the old rows vanish only if the new
            // ones are committed.
            db.delete("QURIOSITY", null, null);

            JsonFactory factory = new JsonFactory();
            JsonParser parser = factory.createParser(json);

            if (parser.nextToken() != JsonToken.START_OBJECT) {
                // A root that is not an object also ends without a commit, which keeps the
                // existing rows.
                return;
            }
            while(true) {
                if (parser.nextToken() == null) {
                    // End of input without the "entry" array; the finally block rolls back the delete.
                    return;
                }
                // Jackson reports the enclosing field name on END_ARRAY, so this recognises the
                // close of the entry array. The ends of other arrays are passed over.
                if (parser.getCurrentToken() == JsonToken.END_ARRAY) {
                    if (TextUtils.equals(ENTRY, parser.getCurrentName())) {
                        break;
                    }
                }
                if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                    // An object inside an array has no field name, so this picks out array
                    // elements. Objects that are field values are walked through token by token
                    // instead.
                    if (TextUtils.equals(null, parser.getCurrentName())) {
                        QuriosityArticle article = getArticle(parser, sdf);
                        // An article without a readable date is skipped, since the stored pubdate
                        // is read back as a date; the other articles are kept.
                        if (article.pubDate == null) {
                            continue;
                        }

                        ContentValues values = new ContentValues();
                        values.put("article_id", article.articleId);
                        values.put("title", article.title);
                        values.put("link", article.link);
                        values.put("pubdate", sdfUtc.format(article.pubDate));
                        values.put("copyright", article.copyright);
                        values.put("category_id", article.categoryId);
                        values.put("image_width", article.imageWidth);
                        values.put("image_height", article.imageHeight);
                        values.put("image_url", article.imageUrl);
                        values.put("rctype", article.rctype);
                        values.put("score", article.score);

                        // DB登録処理
                        db.insert("QURIOSITY", null, values);
                    }
                }
            }
            // Reached only through the break on the end of the entry array.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 失敗時はトランザクションを確定せずに終了する
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads fields until the article's END_OBJECT. Each pass takes a field name as the key, then
     * moves to the value. Objects and arrays under known keys go to the helpers, which leave the
     * parser on their closing token. Other values are skipped whole so that their nested keys are
     * not read as article fields.
     */
    private static QuriosityArticle getArticle(final JsonParser parser, final SimpleDateFormat sdf) throws IOException {

        QuriosityArticle article = new QuriosityArticle();

        while(parser.nextToken() != JsonToken.END_OBJECT) {

            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                continue;
            } else if (TextUtils.equals(null, parser.getText())) {
                break;
            }
            String key = parser.getCurrentName();

            parser.nextToken();
            if (TextUtils.equals(ARTICLE_ID, key)) {
                article.articleId = parser.getText();
            } else if (TextUtils.equals(TITLE, key)) {
                // Html.fromHtml turns entities and markup into plain text; for example, &amp;
                // becomes &.
                article.title = Html.fromHtml(parser.getText()).toString();
            } else if (TextUtils.equals(DATE, key)) {
                try {
                    article.pubDate = sdf.parse(parser.getText());
                } catch (ParseException e) {
                    // 日付が解析できない場合は未設定のままにする
                }
            } else if (parser.getCurrentToken() == JsonToken.START_OBJECT && TextUtils.equals(AUTHOR, key)) {
                getAuthor(parser, article);
            } else if (parser.getCurrentToken() == JsonToken.START_OBJECT && TextUtils.equals(CATEGORY, key)) {
                getCategoryId(parser, article);
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY && TextUtils.equals(URLS, key)) {
                getUrl(parser, article);
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY && TextUtils.equals(IMAGE, key)) {
                getImageUrl(parser, article);
            } else if (TextUtils.equals(RCTYPE, key)) {
                article.rctype = parser.getText();
            } else if (TextUtils.equals(SCORE, key)) {
                // A non-numeric score throws NumberFormatException. parse catches it, so the whole
                // feed is rolled back.
                article.score = Float.parseFloat(parser.getText());
            } else {
                parser.skipChildren();
            }
        }

        return article;
    }

    private static void getAuthor(final JsonParser parser, QuriosityArticle article) throws IOException {
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            final String key = parser.getCurrentName();
            if (TextUtils.equals(AUTHOR_NAME, key)) {
                parser.nextToken();
                article.copyright = Html.fromHtml(parser.getText()).toString();
            }
        }
    }

    /**
     * Reads the category object up to its END_OBJECT and keeps categoryID as text; other keys are
     * passed over.
     */
    private static void getCategoryId(final JsonParser parser, QuriosityArticle article) throws IOException {
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            final String key = parser.getCurrentName();
            if (TextUtils.equals(CATEGORY_ID, key)) {
                parser.nextToken();
                article.categoryId = parser.getText();
            }
        }
    }

    /**
     * Walks the urls array to its END_ARRAY and keeps the first non-empty url field across all
     * elements. For example, [{url:a},{url:b}] gives link a, but an empty first value lets a later
     * one replace it.
     */
    private static void getUrl(final JsonParser parser, QuriosityArticle article) throws IOException {
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            final String key = parser.getCurrentName();
            if (TextUtils.isEmpty(article.link)) {
                if (TextUtils.equals(URL, key)) {
                    parser.nextToken();
                    article.link = parser.getText();
                }
            }
        }
    }

    /**
     * Walks the image array and reads the first thumb or view object whose url makes imageUrl
     * non-empty. Later entries are passed over once it is set.
     */
    private static void getImageUrl(final JsonParser parser, QuriosityArticle article) throws IOException {
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            final String key = parser.getCurrentName();
            if (TextUtils.equals(THUMB, key) || TextUtils.equals(VIEW, key)) {
                if (TextUtils.isEmpty(article.imageUrl)) {
                    // Moves onto the thumb or view object's START_OBJECT so that the inner loop
                    // ends on its matching END_OBJECT.
                    parser.nextToken();
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        final String imageKey = parser.getCurrentName();
                        if (TextUtils.equals(URL, imageKey)) {
                            parser.nextToken();
                            article.imageUrl = parser.getText();
                        } else if (TextUtils.equals(WIDTH, imageKey)) {
                            parser.nextToken();
                            // Width and height must be integer text. For example, 120 parses, but
                            // 120.5 throws, and parse then rolls back the feed.
                            article.imageWidth = Integer.parseInt(parser.getText());
                        } else if (TextUtils.equals(HEIGHT, imageKey)) {
                            parser.nextToken();
                            article.imageHeight = Integer.parseInt(parser.getText());
                        }
                    }
                }
            }
        }
    }
}

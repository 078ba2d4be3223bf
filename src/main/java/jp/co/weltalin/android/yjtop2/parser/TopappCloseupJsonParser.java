/*
 * Parses a JSON string and rewrites the CLOSEUP table in one transaction. It expects
 * ResultSet.Result. When Result is an object, it inserts a headline row, then an optional image
 * row, then one row per article, in that order. Any JSON or SQL failure leaves the transaction
 * unmarked, so the existing rows survive. SneakyThrows lets the checked JSONException escape
 * without a throws clause.
 */
package jp.co.weltalin.android.yjtop2.parser;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.weltalin.android.yjtop.provider.YJAMediaFeedDBHelper;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopappCloseupJsonParser {
    private static final String TAG = TopappCloseupJsonParser.class.getSimpleName();

    @SneakyThrows
    public static final void parse(String data) {
        SQLiteDatabase db = YJAMediaFeedDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();

        try {
            JSONObject jObj = new JSONObject(data);
            // A missing key is turned into a JSONException. That exception skips
            // setTransactionSuccessful, so the finally block rolls back.
            if (!jObj.has("ResultSet")) {
                throw new JSONException("CloseUp Json Parse Error");
            }

            JSONObject jResultSet = jObj.getJSONObject("ResultSet");
            if (!jResultSet.has("Result")) {
                throw new JSONException("CloseUp Json Parse Error");
            }
            Object jResultObj = jResultSet.get("Result");
            JSONObject jResult;
            // An array, string or number in Result takes this path and empties the table.
            if (!(jResultObj instanceof JSONObject)) {
                // Result がオブジェクトでない場合はクローズアップのコンテンツを全部消して確定する
                db.delete("CLOSEUP", null, null);
                db.setTransactionSuccessful();
                return;
            }
            jResult = (JSONObject) jResultObj;

            // 既存のクローズアップ・コンテンツ削除
            db.delete("CLOSEUP", null, null);

            ContentValues insertValues = new ContentValues();
            
            // Result
            String topText = jResult.getString("Text");
            // The headline row carries only the title column.
            insertValues.put("title", topText);
            db.insert("CLOSEUP", null, insertValues);
            
            // Image
            if (jResult.has("Image")) {
                // If Image exists but lacks Text, Url or LinkUrl, getString throws and the whole
                // update rolls back, including the headline row and the delete.
                JSONObject jResultObject = jResult.getJSONObject("Image");
                String imageText = jResultObject.getString("Text");
                String imageUrl = jResultObject.getString("Url");
                String imageLink = jResultObject.getString("LinkUrl");
                // Clearing here matters because the values are reused. Without it, image_url from
                // the image row would be carried into every article row that follows.
                insertValues.clear();
                insertValues.put("title", imageText);
                insertValues.put("image_url", imageUrl);
                insertValues.put("link", imageLink);
                db.insert("CLOSEUP", null, insertValues);
            }
                            
            // Article
            if (jResult.has("Article")) {
                JSONArray jResultArray = jResult.getJSONArray("Article");
                // Articles are inserted in array order. An empty array adds no rows.
                for (int i = 0, size = jResultArray.length(); i < size; i++) {
                    JSONObject jArticleObj = jResultArray.getJSONObject(i);
                    String articleText = jArticleObj.getString("Text");
                    String articleLink = jArticleObj.getString("LinkUrl");
                    insertValues.clear();
                    insertValues.put("title", articleText);
                    insertValues.put("link", articleLink);
                    db.insert("CLOSEUP", null, insertValues);
                }
            }

            // Marked successful only after every row has been inserted. A throw from any earlier
            // step leaves the old table contents in place.
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } finally {
            db.endTransaction();
        }
    }
}

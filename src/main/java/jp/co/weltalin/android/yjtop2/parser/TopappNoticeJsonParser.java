/*
 * Parses a JSON string down to ResultSet.Result.Home and replaces the rows of the NOTICE table
 * with one row per element, inside one transaction. Id, Title, Url, Rd.Url and Type are required
 * in each element. A missing one throws JSONException, and the rollback restores the deleted rows.
 * Image columns are filled only when both BigImage and SmallImage are present. Otherwise they are
 * written as empty strings and zeros.
 */
package jp.co.weltalin.android.yjtop2.parser;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopappNoticeJsonParser {
    private static final String TAG = TopappNoticeJsonParser.class.getSimpleName();

    @SneakyThrows
    public static final void parse(String data) {

        SQLiteDatabase db = YJADataDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();

        try {
            JSONObject jObj = new JSONObject(data);
            // Each getJSONObject or getJSONArray throws if its level is missing. This happens
            // before the delete runs.
            JSONArray jHomeArray = jObj.getJSONObject("ResultSet")
                    .getJSONObject("Result")
                    .getJSONArray("Home");
            // An empty Home array leaves the table empty once the transaction commits.
            db.delete("NOTICE", null, null);
            for (int i = 0, size = jHomeArray.length(); i < size; i++) {
                JSONObject jHomeObj = jHomeArray.getJSONObject(i);
                int id = jHomeObj.getInt("Id");
                String title = jHomeObj.getString("Title");
                String url = jHomeObj.getString("Url");
                JSONObject jRd = jHomeObj.getJSONObject("Rd");
                String rdUrl = jRd.getString("Url");
                int type = jHomeObj.getInt("Type");

                ContentValues insertValues = new ContentValues();
                insertValues.put("notice_id", id);
                insertValues.put("title", title);
                insertValues.put("url", url);
                insertValues.put("rd_url", rdUrl);
                insertValues.put("type", type);

                // These defaults are written when the images are absent, so every row has non-null
                // image columns.
                String bigImageUrl = "";
                String smallImageUrl = "";
                int bigImageW = 0;
                int bigImageH = 0;
                int smallImageW = 0;
                int smallImageH = 0;

                // Both keys must be present. For example, an element with only BigImage gets ""
                // and 0 in all six image columns, and its BigImage data is dropped.
                if (jHomeObj.has("BigImage")
                        && jHomeObj.has("SmallImage")) {
                    JSONObject jBigImage = jHomeObj.getJSONObject("BigImage");
                    JSONObject jSmallImage = jHomeObj
                            .getJSONObject("SmallImage");

                    bigImageUrl = jBigImage.getString("Url");
                    bigImageW = jBigImage.getInt("Width");
                    bigImageH = jBigImage.getInt("Height");
                    smallImageUrl = jSmallImage.getString("Url");
                    smallImageW = jSmallImage.getInt("Width");
                    smallImageH = jSmallImage.getInt("Height");
                }

                insertValues.put("big_image_url", bigImageUrl);
                insertValues.put("big_image_width", bigImageW);
                insertValues.put("big_image_height", bigImageH);
                insertValues.put("small_image_url", smallImageUrl);
                insertValues.put("small_image_width", smallImageW);
                insertValues.put("small_image_height", smallImageH);

                // A fresh ContentValues is built per element, so no values carry over between
                // rows.
                db.insert("NOTICE", null, insertValues);
            }
            // Committing happens only after every element has been read. A failure at element N
            // discards elements 0 to N-1 as well.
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

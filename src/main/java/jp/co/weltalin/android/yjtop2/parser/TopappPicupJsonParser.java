/*
 * Parses a JSON string and rebuilds two tables, PICUP and PICUP_IMAGE, inside one transaction.
 * Each element of ResultSet.Result becomes one PICUP row. Each entry in its Image array becomes
 * one PICUP_IMAGE row, linked to it by picup_id. Both tables are cleared first, and any JSON or
 * SQL failure rolls back both together.
 */
package jp.co.weltalin.android.yjtop2.parser;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.weltalin.android.yjtop.provider.YJAMediaFeedDBHelper;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopappPicupJsonParser {

    @SneakyThrows
    public static final void parse(String data) {
        YJAMediaFeedDBHelper dbHelper = YJAMediaFeedDBHelper.getInstance();
        SQLiteDatabase db;
        try {
            // A failure to open the database is rethrown before any transaction starts, so no
            // endTransaction is needed for it.
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            // TODO 例外処理をする場合は実装を検討
            throw e;
        }
        db.beginTransaction();

        try {
            JSONObject jObj = new JSONObject(data);
            if (!jObj.has("ResultSet")) {
                throw new JSONException("Picup Json Parse Error");
            }
            JSONObject resultSet = jObj.getJSONObject("ResultSet");
            if (!resultSet.has("Result")) {
                throw new JSONException("Picup Json Parse Error");
            }

            // Result must be an array here. An object in its place makes getJSONArray throw.
            JSONArray resultArray = resultSet.getJSONArray("Result");

            // Both tables are cleared together so that no image rows remain for picup ids that
            // have gone.
            db.delete("PICUP", null, null);
            db.delete("PICUP_IMAGE", null, null);

            ContentValues picup = new ContentValues();
            for (int i = 0, size = resultArray.length(); i < size; i++) {
                JSONObject jItem = resultArray.getJSONObject(i);
                int picupId = jItem.getInt("PicupId");
                String title = jItem.getString("Title");
                int type = jItem.getInt("Type");

                // This stays null when Partner is absent, and it is stored as a NULL icon_url. A
                // Partner without Image.Url throws.
                String partnerIcon = null;
                if (jItem.has("Partner")) {
                    JSONObject partnerObj = jItem.getJSONObject("Partner");
                    JSONObject imageObj = partnerObj
                            .getJSONObject("Image");
                    partnerIcon = imageObj.getString("Url");
                }
                // The same ContentValues is used for both tables. Clearing it before each insert
                // keeps columns of one table from being sent to the other.
                picup.clear();
                picup.put("picup_id", picupId);
                picup.put("title", title);
                picup.put("type", type);
                picup.put("icon_url", partnerIcon);
                db.insert("PICUP", null, picup);

                // Image is required on every item. A missing key throws and rolls back the whole
                // rebuild.
                JSONArray jImageArray = jItem
                        .getJSONArray("Image");
                for (int j = 0, jSize = jImageArray.length(); j < jSize; j++) {
                    JSONObject jImageObj = jImageArray.getJSONObject(j);
                    // Title is optional per image and is stored as NULL when it is absent. Url and
                    // LinkUrl are required.
                    String imageTitle = null;
                    if (jImageObj.has("Title")) {
                        imageTitle = jImageObj.getString("Title");
                    }
                    String imageUrl = jImageObj.getString("Url");
                    String url = jImageObj.getString("LinkUrl");

                    picup.clear();
                    picup.put("picup_id", picupId);
                    picup.put("image_title", imageTitle);
                    picup.put("image_url", imageUrl);
                    picup.put("url", url);
                    db.insert("PICUP_IMAGE", null, picup);
                }
            }
            // Committing happens only after every item and its images are inserted.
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

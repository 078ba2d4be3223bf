/*
 * Streams JSON from an InputStream with Jackson, finds an array named Service at any depth, and
 * writes one SERVICE_CONTENT row per object element, replacing the previous rows in one
 * transaction. getServiceModel reads a single element and leaves the parser on that element's
 * END_OBJECT, so the array loop continues with the next element. Any exception escapes through
 * SneakyThrows, and the finally block ends the transaction without committing.
 */
package jp.co.weltalin.android.yjtop2.parser;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.InputStream;

import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;
import jp.co.weltalin.android.yjtop2.model.ServiceContentModel;

import lombok.SneakyThrows;

public class TopappServiceContentJsonParser {

    private static final String ID = "Id";

    private static final String NAME = "Name";

    private static final String IMAGE = "Image";

    private static final String URL = "Url";

    private static final String SERVICE = "Service";

    private static final String LINKURL = "LinkUrl";

    @SneakyThrows
    public static void parseServiceContent(InputStream is) {

        SQLiteDatabase db = YJADataDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();

        try {
            // 前のデータを削除する
            db.delete("SERVICE_CONTENT", null, null);
            
            JsonParser jp = new JsonFactory().createParser(is);
            // A top-level array or empty input returns here without setTransactionSuccessful, so
            // the finally block rolls back the delete and the old rows remain.
            if (jp.nextToken() != JsonToken.START_OBJECT) {
                return;
            }

            // "Service"配列を探す (a nested object's end does not end the search)
            while (jp.nextToken() != null) {

                // On a START_ARRAY token, getCurrentName gives the field name that owns the array,
                // which is how the Service array is recognised.
                if (jp.getCurrentToken() == JsonToken.START_ARRAY
                        && TextUtils.equals(SERVICE, jp.getCurrentName())) {

                    while (jp.nextToken() != JsonToken.END_ARRAY) {

                        // Scalar elements in the array are skipped. Only objects become rows.
                        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                            continue;
                        }
                        
                        ServiceContentModel model = getServiceModel(jp);
                        ContentValues values = new ContentValues();
                        values.put("service_title", model.name);
                        values.put("service_icon", model.imageUrl);
                        values.put("service_url", model.url);
                        values.put("service_guid", model.guid);
                        db.insert("SERVICE_CONTENT", null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * "Service"配列の要素1件(Id, Name, Image.Url, LinkUrl)を読み取る
     */
    @SneakyThrows
    private static ServiceContentModel getServiceModel(JsonParser jp) {
        // The parser must be on the element's START_OBJECT when this is called.
        ServiceContentModel model = new ServiceContentModel();

        // Each field is visited twice: once on its FIELD_NAME token and once on its value token,
        // and getCurrentName returns the field name for both. For example, with "Name":"A", the
        // first pass sets name to "Name" (the text of the FIELD_NAME token), and the second pass
        // overwrites it with "A".
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();

            if (TextUtils.equals(NAME, fieldName)) {
                model.name = jp.getText();
            } else if (TextUtils.equals(ID, fieldName)) {
                model.guid = jp.getText();
            } else if (TextUtils.equals(IMAGE, fieldName)) {
                // The inner loop starts from Image's FIELD_NAME, steps through the nested
                // START_OBJECT, and picks up Url in the same two-pass way. It stops on the Image
                // object's END_OBJECT, so the outer loop resumes at the next field.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    if (TextUtils.equals(URL, jp.getCurrentName())) {
                        model.imageUrl = jp.getText();
                    }
                }
            } else if (TextUtils.equals(LINKURL, fieldName)) {
                model.url = jp.getText();
            } else {
                // On a FIELD_NAME token this does nothing. On the following value token it skips
                // any nested object or array, so that object's END_OBJECT cannot end the element
                // early.
                jp.skipChildren();
            }
        }
        // Fields missing from the element keep whatever the model holds after construction.
        return model;
    }
}

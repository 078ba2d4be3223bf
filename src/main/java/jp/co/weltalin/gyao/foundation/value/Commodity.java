/*
 * Turns JSON objects into immutable Commodity values, with Lombok @Value supplying private final
 * fields, getters and an all-args constructor. The array overload calls the object overload for
 * each element in order. The object overload maps the type string through Type.from and the
 * expiration date through DateMapper.
 */
package jp.co.weltalin.gyao.foundation.value;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.gyao.foundation.JsonUtil;
import jp.co.weltalin.gyao.foundation.util.json.JsonHolder;

import lombok.Value;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;

@Value
public class Commodity {
    String title;
    String id;
    Type type;
    List<Image> images;
    String webUrl;
    LocalDateTime expirationDate;

    public enum Type {
        SINGLE, MULTIPLE, ALL, CATCH_UP, SUBSCRIPTION, UNKNOWN;

        /**
         * Matching is exact and case-sensitive, so "catchUp" gives CATCH_UP while "CatchUp" or ""
         * gives UNKNOWN; only null throws.
         */
        static Type from(String string) {
            if (string == null) {
                throw new IllegalArgumentException("commodity type must not be null.");
            }

            if ("singleVideo".equals(string)) {
                return SINGLE;
            }

            if ("multipleVideos".equals(string)) {
                return MULTIPLE;
            }

            if ("allVideos".equals(string)) {
                return ALL;
            }

            if ("catchUp".equals(string)) {
                return CATCH_UP;
            }

            if ("subscription".equals(string)) {
                return SUBSCRIPTION;
            }

            return UNKNOWN;
        }
    }

    public static Commodity from(JSONObject jsonObject) {
        String title = jsonObject.optString("title");
        String id = jsonObject.optString("id");
        // optString returns an empty string rather than null for a missing key, so an absent type
        // becomes UNKNOWN and does not throw.
        Type type = Type.from(jsonObject.optString("type"));
        // The image array is serialised back to a string and parsed again by JsonHolder into Image
        // objects.
        List<Image> images = JsonHolder.fromJsonArray(Image.class, JsonUtil.getJSONArray(jsonObject, "images").toString());
        String webUrl = jsonObject.optString("webUrl");
        LocalDateTime expirationDate = new DateMapper().fromJson(jsonObject.optString("expirationDate"));
        return new Commodity(title, id, type, images, webUrl, expirationDate);
    }

    public static List<Commodity> from(JSONArray jsonArray) {
        // Capacity is reserved for the array length, and the array's order is kept.
        List<Commodity> commodities = new ArrayList<>(jsonArray.length());
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            commodities.add(from(JsonUtil.getJSONObject(jsonArray, i)));
        }
        return commodities;
    }
}

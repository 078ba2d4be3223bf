/*
 * Parses menu JSON into immutable Section values, each holding its Items in array order.
 * Section.from passes its items array to Item.from, which builds a LinkUlt from each item's nested
 * object.
 */
package jp.co.weltalin.gyao.foundation.value;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.gyao.foundation.JsonUtil;

import lombok.Value;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu {
    @Value
    public static class Item {
        String title;
        String url;
        LinkUlt linkUlt;

        public static Item from(JSONObject jsonObject) {
            String title = jsonObject.optString("title");
            String url = jsonObject.optString("url");
            // The link data sits under the key "ult", not "linkUlt".
            LinkUlt linkUlt = LinkUlt.from(JsonUtil.getJSONObject(jsonObject, "ult"));
            return new Item(title, url, linkUlt);
        }

        public static List<Item> from(JSONArray jsonArray) {
            List<Item> itemList = new ArrayList<>();
            // The list keeps the array's order, and an empty array gives an empty list.
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                itemList.add(from(JsonUtil.getJSONObject(jsonArray, i)));
            }
            return itemList;
        }
    }

    @Value
    public static class Section {
        String title;
        List<Item> itemList;

        public static Section from(JSONObject jsonObject) {
            // The section title is read from the "section" key, not "title"; a missing key gives
            // an empty string through optString.
            String title = jsonObject.optString("section");
            List<Item> itemList = Item.from(JsonUtil.getJSONArray(jsonObject, "items"));
            return new Section(title, itemList);
        }

        public static List<Section> from(JSONArray jsonArray) {
            List<Section> sections = new ArrayList<>();
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                sections.add(from(JsonUtil.getJSONObject(jsonArray, i)));
            }

            return sections;
        }
    }
}

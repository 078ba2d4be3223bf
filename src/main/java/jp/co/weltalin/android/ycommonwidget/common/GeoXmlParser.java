/*
 * Turns a geocoder XML response into a SearchResultList: the bytes are decoded as UTF-8,
 * XmlPathReader picks out the total count and the Feature entries, and each entry becomes a
 * GeoFeature with its address and coordinates.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import java.io.UnsupportedEncodingException;

/**
 * XMLパーサー
 *
 */
public final class GeoXmlParser {
    
// ストリームをパースして、
// totalcountと、feature配列を簡単なクラス構造に移す

    private static SearchResultList parseFeatures(String data) {
        
        SearchResultList ret_val = new SearchResultList();
        
        // タグパーサーの作成
        XmlPathReader parser = new XmlPathReader(data);
        
        // -----------------------------
        // totalcountを読みだし
        // -----------------------------
        XmlNode count_node = parser.select("/YDF/ResultInfo/Total");
        if (count_node != null) {
            String count = count_node.getValue("Total");
            if (count != null) {
                // A non-numeric Total throws NumberFormatException out of parse; a missing one
                // leaves totalCount at 0.
                ret_val.totalCount = Integer.parseInt(count);                
            }
        }
        
        // -----------------------------
        // featureをパースする
        // -----------------------------
        XmlNode features = null;
        try {
            features = parser.selectDeep("/YDF/Feature");
        } catch (Exception e) {
            // A failing selectDeep leaves features null, giving a list with no entries.
            e.printStackTrace();
        }
        if (features != null) {
            int count = features.count();
            for (int i = 0; i < count; i++) {
                GeoFeature feature = new GeoFeature();
                XmlNode node = features.childAt(i);
                if (node != null) {
                    XmlNode prop_node = node.getChild("Property");
                    if (prop_node != null) {
                        feature.address = prop_node.getValue("Address");
                    }
                    XmlNode geo_node = node.getChild("Geometry");
                    if (geo_node != null) {
                        String location = geo_node.getValue("Coordinates");
                        // Coordinates read longitude first: "139.7,35.6" gives longitude 139.7 and
                        // latitude 35.6, while any other number of parts leaves both null.
                        String[] comp = location != null ? location.split(",") : new String[0];
                        if (comp.length == 2) {
                            feature.longitude = comp[0];
                            feature.latitude = comp[1];
                        }
                    }
                }
                // A GeoFeature is added for every entry, even one whose node is null, so the list
                // size matches the entry count.
                ret_val.add(feature);
            }
        }
        
        return ret_val;
    }

    public static SearchResultList parse(byte[] data) throws UnsupportedEncodingException {
        return parseFeatures(new String(data, "UTF-8"));
    }
}

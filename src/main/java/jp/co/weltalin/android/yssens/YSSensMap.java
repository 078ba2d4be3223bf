package jp.co.weltalin.android.yssens;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extension of LinkedHashMap<String, Object>.<br>
 * <br>
 * Loosely typed map.<br>
 * key type is String.<br>
 * <code>Map<String, Object> map;</code>
 */
public class YSSensMap extends LinkedHashMap<String, Object> {

    /**
     * Constructs empty map.
     * This is same to LinkedHashMap().
     */
    public YSSensMap() {
    }

    /**
     * Constructs map with map.
     * This is same to LinkedHashMap(Map<? extends String,? extends Object> map).
     *
     * @param map map.
     */
    public YSSensMap(Map<? extends String, ? extends Object> map) {
        // Copies the entries in the source map's iteration order, which LinkedHashMap then keeps.
        // A null map throws.
        super(map);
    }

}

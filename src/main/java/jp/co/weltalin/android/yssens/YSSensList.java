package jp.co.weltalin.android.yssens;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Extension of ArrayList<E>.<br>
 * <br>
 * Loosely typed list.<br>
 * <code>List<Object> list;</code><br>
 * <code>List<String> list;</code><br>
 */
public class YSSensList<E> extends ArrayList<E> {

    /**
     * Constructs empty list.
     * This is same to ArrayList().
     */
    public YSSensList() {
    }

    /**
     * Constructs list with collection.
     * This is same to ArrayList(Collection<E> collection).
     *
     * @param collection collection.
     */
    public YSSensList(Collection<E> collection) {
        // Copies the elements in the collection's iteration order. A null collection throws, as
        // ArrayList does.
        super(collection);
    }

}

/*
 * Empty CacheActivity subclass that open() launches for the "top" category.
 */
package jp.co.weltalin.android.yjtop.cache;

public class CacheActivityNews extends CacheActivity {
}

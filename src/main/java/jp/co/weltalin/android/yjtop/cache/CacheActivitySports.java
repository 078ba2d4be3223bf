/*
 * Empty CacheActivity subclass that open() launches for the "sports" category.
 */
package jp.co.weltalin.android.yjtop.cache;

public class CacheActivitySports extends CacheActivity {
}

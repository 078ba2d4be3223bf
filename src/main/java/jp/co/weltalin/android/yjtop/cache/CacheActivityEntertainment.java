/*
 * Empty CacheActivity subclass that open() launches for the "entertainment" category.
 */
package jp.co.weltalin.android.yjtop.cache;

public class CacheActivityEntertainment extends CacheActivity {
}

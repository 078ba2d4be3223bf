/*
 * Empty CacheActivity subclass that open() launches for the "world" category.
 */
package jp.co.weltalin.android.yjtop.cache;

public class CacheActivityWorld extends CacheActivity {
}

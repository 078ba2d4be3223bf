/*
 * Empty CacheActivity subclass that open() launches for the "science" category.
 */
package jp.co.weltalin.android.yjtop.cache;

public class CacheActivityScience extends CacheActivity {
}

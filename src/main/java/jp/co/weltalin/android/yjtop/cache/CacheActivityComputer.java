/*
 * Empty CacheActivity subclass that open() launches for the "computer" category.
 */
package jp.co.weltalin.android.yjtop.cache;

public class CacheActivityComputer extends CacheActivity {
}

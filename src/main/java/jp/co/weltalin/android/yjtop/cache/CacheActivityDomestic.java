/*
 * Empty CacheActivity subclass that open() launches for the "domestic" category.
 */
package jp.co.weltalin.android.yjtop.cache;

public class CacheActivityDomestic extends CacheActivity {
}

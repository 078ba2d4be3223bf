/*
 * Empty CacheActivity subclass that open() launches for the "local" category.
 */
package jp.co.weltalin.android.yjtop.cache;

public class CacheActivityLocal extends CacheActivity {
}

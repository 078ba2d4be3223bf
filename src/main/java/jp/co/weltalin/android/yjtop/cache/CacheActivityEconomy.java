/*
 * Empty CacheActivity subclass that open() launches for the "economy" category.
 */
package jp.co.weltalin.android.yjtop.cache;

public class CacheActivityEconomy extends CacheActivity {
}

/*
 * Five design variants as plain constants: four lettered ones and a legacy one.
 */
package jp.co.weltalin.android.yjtop.search.newinstantsearch;

public enum InstantSearchDesignPattern {
    PATTERN_A, PATTERN_B, PATTERN_C, PATTERN_D, LEGACY;
}

/*
 * Decoded position of a flattened row: group, child index and type.
 */
package jp.co.weltalin.android.yjtop.module.topics;

final class PosData {
	int group;
	int child;
	ItemType type;
}

/*
 * Marks whether a flattened list row is a group header or child.
 */
package jp.co.weltalin.android.yjtop.module.topics;

enum ItemType {
	Group,
	Child
}

/*
 * Holder for one Hit entry; every field stays as raw text.
 */
package jp.co.weltalin.android.toptab.home.model;

public class ShoppingEvent {
	public String eventTitle;
	public String eventTermStart;
	public String eventTermEnd;
	public String description;
	public String url;
}

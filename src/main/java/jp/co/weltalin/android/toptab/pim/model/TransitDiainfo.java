/*
 * Holds one rail line's status entry as filled by the transit parser; toString joins all four
 * fields.
 */
package jp.co.weltalin.android.toptab.pim.model;

import java.util.Date;

public class TransitDiainfo {

	public String name;

	public String status;

	public Date updateDate;

	public String url;

	@Override
	public String toString() {
		return "Name: " + name + ". Status: " + status + ". UpdateDate: "
				+ updateDate + ".Url: " + url;
	}
}

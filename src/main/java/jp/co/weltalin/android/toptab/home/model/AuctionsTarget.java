/*
 * Holder for one Result entry filled by the auctions XML parser.
 */
package jp.co.weltalin.android.toptab.home.model;

import java.util.Date;

public class AuctionsTarget {
	public String targetName;
	public int eventCount;
	public String lastEventNote;
	public Date lastEventTime;
}

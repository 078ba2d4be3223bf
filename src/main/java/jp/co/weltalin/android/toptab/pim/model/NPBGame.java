/*
 * Holds one baseball game as read by the game parser: its status fields plus two team slots, top
 * and bottom, which the parser may swap.
 */
package jp.co.weltalin.android.toptab.pim.model;

import java.util.Date;

public class NPBGame {
	public String id;
	public Date startDate;
	public int statusId;
	public String statusName;
	public int inning;
	public int topBottom;
	public Team top;
	public Team bottom;
	
	public NPBGame() {
		top = new Team();
		bottom = new Team();
	}
	
	public static class Team {
		public String nameShort;
		public String nameOne;
		public int score;
	}
}

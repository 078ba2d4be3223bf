/*
 * Plain holder for a team's numeric id and display name.
 */
package jp.co.weltalin.android.toptab.pim.model;

public class NPBTeam {
	public int id;
	public String name;
}

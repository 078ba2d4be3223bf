/*
 * Holds the point balance that the balance parser reads as an integer.
 */
package jp.co.weltalin.android.toptab.pim.model;

/**
 * {"urn:yahoo:jp:userinfo:loyaltypoint:balance":"3"}
 */
public class PointBalance {

    public int point;

}

/*
 * Keeps the Central and Pacific league team lists in memory, with every read and write
 * synchronized on the class.
 */
package jp.co.weltalin.android.toptab.pim.provider;

import java.util.ArrayList;
import java.util.List;

public class NPBTeamProvider {

    private static List sCentralLeagueTeamList = new ArrayList();
    private static List sPacificLeagueTeamList = new ArrayList();

    public static List getCentral() {
        synchronized (NPBTeamProvider.class) {
            return sCentralLeagueTeamList;
        }
    }

    public static void setCentral(List list) {

        synchronized (NPBTeamProvider.class) {
            // Copies the caller's list so its later changes don't leak in; the getters return this
            // internal list itself, so callers must not modify what they receive.
            sCentralLeagueTeamList = new ArrayList(list);
        }
    }

    public static List getPacific() {
        synchronized (NPBTeamProvider.class) {
            return sPacificLeagueTeamList;
        }
    }

    public static void setPacific(List list) {

        synchronized (NPBTeamProvider.class) {
            sPacificLeagueTeamList = new ArrayList(list);
        }
    }

    public static int getCurrentTeam() {
        return 1;
    }

}

/*
 * Builds fixed lists of NPBTeam records for two leagues, each record made by createTeam, which
 * fills id and name on a new object. getCentral and getPacific each return a new raw ArrayList of
 * six teams on every call. The insertion order is the display order and does not follow id order.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.toptab.pim.model.NPBTeam;

/**
 * NPBチームのfactoryクラス
 *
 */
class NPBTeamFactory {
    
    static NPBTeam createTeam(int id, String name) {
        NPBTeam team = new NPBTeam();
        team.id   = id;
        team.name = name;
        return team;
    }
    
    public static List getCentral() {
        List list = new ArrayList();
        list.add(createTeam(1, "読売ジャイアンツ"));
        list.add(createTeam(5, "阪神タイガース"));
        list.add(createTeam(6, "広島東洋カープ"));
        list.add(createTeam(4, "中日ドラゴンズ"));
        list.add(createTeam(3, "横浜ＤｅＮＡベイスターズ"));
        list.add(createTeam(2, "東京ヤクルトスワローズ"));
        return list;
    }
    
    public static List getPacific() {
        List list = new ArrayList();
        list.add(createTeam(12, "福岡ソフトバンクホークス"));
        list.add(createTeam(11, "オリックス・バファローズ"));
        list.add(createTeam(8, "北海道日本ハムファイターズ"));
        list.add(createTeam(9, "千葉ロッテマリーンズ"));
        list.add(createTeam(7, "埼玉西武ライオンズ"));
        // Ids here are 12, 11, 8, 9, 7 and 376, so callers must not assume ids are contiguous or
        // sorted by position.
        list.add(createTeam(376, "東北楽天ゴールデンイーグルス"));
        return list;
    }
    
}

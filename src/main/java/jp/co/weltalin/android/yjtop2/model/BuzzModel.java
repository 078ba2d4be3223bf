/*
 * Holds one buzz topic: its query, link, ascending flag and related queries.
 */
package jp.co.weltalin.android.yjtop2.model;

import java.util.ArrayList;

public class BuzzModel {

    public String query;
    public String url;
    public boolean isAscendingWord;
    public ArrayList relatedWords;

}

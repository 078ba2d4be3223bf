package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.net.Uri;

/**
 * The address other apps read the most visited pages at (MostVisitedProvider); a "limit" query
 * parameter caps the rows.
 */
public final class MostVisitedContract {

    public static final Uri CONTENT_URI = Uri.parse("content://jp.co.weltalin.android.yjtop.favorites.mostvisited/mostvisited");

    private MostVisitedContract() {
    }
}

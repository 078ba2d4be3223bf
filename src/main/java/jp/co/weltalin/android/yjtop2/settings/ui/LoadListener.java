/*
 * Callback that receives one page of search results along with its page number and the query.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.location.Address;

import java.util.List;

interface LoadListener {

    public void onLoaded( final int page, String str_entered_value_srch_loc, final List<Address> list);

}

package jp.co.weltalin.android.toptab.settings.ui;

import android.location.Address;

import java.util.List;

/**
 * Called on the UI thread once per page, with pages counted from 1.
 */
interface LocationInputActivity$LoadListener {

    /**
     * 読み込み完了時のリスナ
     *
     * @param page 読み込んだページ
     * @param text 検索ワード
     * @param addressList 読み込んだ住所のリスト
     */
    void onLoaded(int page, String text, List<Address> addressList);
}

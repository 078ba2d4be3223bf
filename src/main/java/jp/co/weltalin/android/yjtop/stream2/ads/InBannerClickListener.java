package jp.co.weltalin.android.yjtop.stream2.ads;

import jp.co.weltalin.android.ads.YJFeedbackInbannerView;

/** What an ad slot's in-banner feedback reports: a link, a refresh of the slot, its view made, its cancel. */
public interface InBannerClickListener {
    void onUrlClick(String url);

    void onRefresh();

    void onFeedbackViewCreated(YJFeedbackInbannerView ad);

    void onCanceled();
}

package jp.co.weltalin.android.yjtop.stream2.ads;

import jp.co.weltalin.android.ads.data.YdnAdData;

/** An ad view's clicks ({@link AdClickListener2}) told to a row's {@link YdnAdListener}: the ad's tap, its info menu. */
public final class YdnAdClickAdapter implements AdClickListener2 {

    private final YdnAdListener listener;

    public YdnAdClickAdapter(YdnAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBannerClick(YdnAdData data) {
        listener.onClick(data);
    }

    @Override
    public void onUrlClicked(String url) {
    }

    @Override
    public void onInfoClicked(YdnAdData data) {
        listener.onMenuClick(data);
    }

    @Override
    public void onMuteClicked(YdnAdData data, String muteText) {
    }

    @Override
    public void onOptOutClicked(String optoutUrl) {
    }
}

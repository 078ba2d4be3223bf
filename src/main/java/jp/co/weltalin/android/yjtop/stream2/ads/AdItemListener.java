package jp.co.weltalin.android.yjtop.stream2.ads;

/**
 * What a list's ad rows report: a tap on the ad, its menu. The rows of the row presenter report as its
 * {@link AdEventHandler}: their link is the ad's tap.
 */
public interface AdItemListener extends AdEventHandler {
    void onAdClick(AdItem model);

    void onAdMenuClick(AdItem model);

    @Override
    default void onAdLinkClick(YdnAdItem item) {
        onAdClick(item);
    }
}

package jp.co.weltalin.android.yjtop.domain.model;

import jp.co.weltalin.android.ads.addata.YJNativeAdData;
import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.gyao.foundation.value.Vast;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * An ad handed to an ad slot: the ad SDK's data of one display ad.
 */
public class AdData implements MutedAd {

    private final YdnAdData data;

    /** Set on the ad that fills the mmon slot of an article's list. */
    public boolean mmon;

    /** Set once the user muted the ad: its place shows this text instead. */
    public AdMuteText adMuteText;

    public AdData(YdnAdData data) {
        this.data = data;
    }

    /** The ad the ad client loaded: its template, image, information (feedback) link, landing page, video (its length from the ad's VAST), ad and creative ids, image size, title, text, sponsor and feedback data. */
    public AdData(YJNativeAdData ad) {
        this(new YdnAdData(ad.getTemplateId(), ad.getImageUrl(), ad.getFeedbackUrl(), null, null).setLandingPageUrl(ad.getLpUrl()).setVideoUrl(ad.getVideoUrl())
                .setText(ad.getTitle(), ad.getText(), ad.getPrincipal()).setFeedbackData(ad.getFeedbackData())
                .setAdId(ad.getAdId()).setCreativeId(ad.getCreativeId())
                .setImageSize(ad.getImageWidth() == null ? 0 : ad.getImageWidth(), ad.getImageHeight() == null ? 0 : ad.getImageHeight()).setVideoDurationMillis(videoDurationMillis(ad.getVastXml())));
    }

    @Override
    public YdnAdData getData() {
        return data;
    }

    @Override
    public AdMuteText getAdMuteText() {
        return adMuteText;
    }

    @Override
    public void setAdMuteText(AdMuteText adMuteText) {
        this.adMuteText = adMuteText;
    }

    /** The length of the VAST's first ad; 0 without a readable VAST. */
    private static int videoDurationMillis(String vastXml) {
        if (vastXml == null || vastXml.isEmpty()) return 0;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            List<Vast.Ad> ads = Vast.from(builder.parse(new InputSource(new StringReader(vastXml)))).getAdList();
            return ads.isEmpty() ? 0 : ads.get(0).getDurationMillis();
        } catch (Exception e) {
            return 0;
        }
    }
}

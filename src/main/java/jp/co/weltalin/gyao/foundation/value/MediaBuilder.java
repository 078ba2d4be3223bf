/*
 * Collects playback settings through chained setters and turns them into a Media in one of three
 * ways. The two Gyao builds first resolve an ad set through getAdSet, then fetch the playback
 * video from PlaybackVideoProvider, and emit a Media built from both as a V1 Observable.
 * buildForYvp returns a Media directly. context and connectivity are set by MediaBuilder_'s init_;
 * the VMAP path of getAdSet and buildForYvp depend on them.
 */
package jp.co.weltalin.gyao.foundation.value;

import android.content.Context;
import android.text.TextUtils;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import java.util.Collections;
import java.util.List;

import jp.co.weltalin.gyao.foundation.ad.AdSetFactory;
import jp.co.weltalin.gyao.foundation.ad.AdvertisingInfoLoader;
import jp.co.weltalin.gyao.foundation.ad.VmapClient;
import jp.co.weltalin.gyao.foundation.player.PlaybackVideoProvider;
import jp.co.weltalin.gyao.foundation.player.model.Content;
import jp.co.weltalin.gyao.foundation.util.Connectivity;

import rx.Observable;

public class MediaBuilder {

    Connectivity connectivity;

    Context context;

    String playbackGyaoBaseUrl;

    private String id;
    private String title;
    private List<Image> imageList;
    private boolean externalPlaybackPermission;
    private InStreamAd inStreamAd;
    private String brightcoveAppId;
    private String brightcovePolicyKey;
    private Video video;
    private VrMeasurement vrMeasurement;
    private String adSpaceId;
    private VmapClient vmapClient;
    /**
     * By default the bitrate is capped only at Integer.MAX_VALUE and the buffering watermark is 30
     * 000 ms (30 s).
     */
    private int maxBitrate = Integer.MAX_VALUE;
    private int bufferingWatermarkMillis = 30 * 1000;
    private boolean skipPreRoll;
    private String serviceId;
    private String guid;
    private jp.co.weltalin.gyao.foundation.player.model.Device device;
    private Content playbackContent;
    private String deliveryId;
    private YvpVideo yvpVideo;

    public MediaBuilder adSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
        return this;
    }

    public MediaBuilder brightcoveAppId(String brightcoveAppId) {
        this.brightcoveAppId = brightcoveAppId;
        return this;
    }

    public MediaBuilder brightcovePolicyKey(String brightcovePolicyKey) {
        this.brightcovePolicyKey = brightcovePolicyKey;
        return this;
    }

    public MediaBuilder bufferingWatermarkMillis(int bufferingWatermarkMillis) {
        this.bufferingWatermarkMillis = bufferingWatermarkMillis;
        return this;
    }

    public MediaBuilder maxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
        return this;
    }

    /**
     * A null or empty id, serviceId, deliveryId, Brightcove app id or policy key throws
     * IllegalArgumentException before any work starts. inStreamAd is not checked here, but
     * getAdSet calls hasVmap on it. The video is fetched only after the ad set emits, once per
     * emitted ad set.
     */
    public Observable<Media> buildForGyaoPlayerProvider() {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(deliveryId)
                || TextUtils.isEmpty(brightcoveAppId) || TextUtils.isEmpty(brightcovePolicyKey)) {
            throw new IllegalArgumentException("required parameters are missing.");
        }

        PlaybackVideoProvider playbackVideoProvider = new PlaybackVideoProvider(brightcoveAppId, brightcovePolicyKey);

        return getAdSet(id, inStreamAd, vrMeasurement, device)
                .flatMap(adSet -> RxJavaInterop.toV1Single(playbackVideoProvider.fetchVideo(deliveryId)).toObservable()
                        .map(playbackVideo -> new Media(id, playbackVideo.getUrl(), title, imageList,
                                false, adSet, vrMeasurement, adSpaceId, playbackVideo, null,
                                serviceId, false, "", maxBitrate, bufferingWatermarkMillis,
                                skipPreRoll)));
    }

    /**
     * The video id, title, images, delivery id and in-stream ad come from playbackContent, not
     * from the builder's own fields, so playbackContent must be set. No parameters are validated,
     * the ad space id is passed as an empty string, and skipPreRoll is always false.
     */
    public Observable<Media> buildForGyao() {
        PlaybackVideoProvider playbackVideoProvider = new PlaybackVideoProvider(brightcoveAppId, brightcovePolicyKey);
        Content.Video v = playbackContent.getVideo();

        Observable<AdSet> ad = getAdSet(v.getId(), InStreamAd.from(playbackContent.getInStreamAd()), vrMeasurement, device);

        return ad.flatMap(adSet -> RxJavaInterop.toV1Single(playbackVideoProvider.fetchVideo(v.getDelivery().getId())).toObservable()
                .map(playbackVideo -> new Media(v.getId(), playbackVideo.getUrl(), v.getTitle(), v.getImages(),
                        externalPlaybackPermission, adSet, vrMeasurement, "", playbackVideo, null,
                        serviceId, false, guid, maxBitrate, bufferingWatermarkMillis, false)));
    }

    /**
     * Builds synchronously, without getAdSet or a video fetch. The ad set comes from AdSetFactory
     * alone, and the single image is wrapped in a one-element list.
     */
    public Media buildForYvp() {
        if (yvpVideo == null) {
            throw new IllegalStateException("Set the YvpVideo before calling this method, buildForYvp().");
        }

        // A high-speed connection selects the maximum-rate URL; any other connection gets the
        // minimum-rate URL.
        String playbackUrl = connectivity.isHighSpeed() ? yvpVideo.maxRateVideoUrl() : yvpVideo.minRateVideoUrl();

        return new Media(yvpVideo.getId(), playbackUrl, yvpVideo.getTitle(), Collections.singletonList(yvpVideo.getImage()), false,
                AdSetFactory.create(yvpVideo.getInStreamAd()), null, adSpaceId,
                null, null, "", false, "", maxBitrate, bufferingWatermarkMillis, false);
    }

    public MediaBuilder device(jp.co.weltalin.gyao.foundation.player.model.Device device) {
        this.device = device;
        return this;
    }

    public MediaBuilder externalPlaybackPermission(boolean externalPlaybackPermission) {
        this.externalPlaybackPermission = externalPlaybackPermission;
        return this;
    }

    Observable<AdSet> getAdSet(String vid, InStreamAd inStreamAd,
                        VrMeasurement vrMeasurement,
                        jp.co.weltalin.gyao.foundation.player.model.Device device) {
        // With a VMAP, advertising info is loaded for the session first. The lambda given to a
        // then uses that info to fetch the ad set from the VMAP URL, passing the site id, force
        // flag, space id and limit-ad-tracking flag.
        if (inStreamAd.hasVmap()) {
            // Without a VR measurement the session id is an empty string, and it is used both for
            // loading the advertising info and for the VMAP request.
            final String sessionId = (vrMeasurement != null) ? vrMeasurement.getUuid() : "";
            // The V2-to-V1 conversion needs a backpressure strategy. LATEST keeps only the newest
            // ad set when the subscriber lags.
            return RxJavaInterop.toV1Observable(new AdvertisingInfoLoader(context).load(sessionId)
                    .a(adInfo -> {
                        // The client is created lazily unless one was supplied.
                        if (vmapClient == null) {
                            // The created client is stored on the builder, so later builds from
                            // the same instance reuse it.
                            vmapClient = VmapClient.newInstance(context);
                        }

                        Vmap vmap = inStreamAd.getVmap();
                        return vmapClient.fetchAdSet(vmap.getUrl(), adInfo.getId(), device, vmap.getSiteId(), vid, sessionId,
                                vmap.isForcePlayback(), inStreamAd.getSpaceId(), adInfo.isLimitAdTrackingEnabled());
                    }).i(), BackpressureStrategy.LATEST);
        } else {
            // AdSetFactory.create runs as soon as getAdSet is called, not on subscription, because
            // Observable.just takes a value that is already built.
            return Observable.just(AdSetFactory.create(inStreamAd));
        }
    }

    public MediaBuilder guid(String guid) {
        this.guid = guid;
        return this;
    }

    public MediaBuilder id(String id) {
        this.id = id;
        return this;
    }

    public MediaBuilder imageList(List<Image> imageList) {
        this.imageList = imageList;
        return this;
    }

    public MediaBuilder inStreamAd(InStreamAd inStreamAd) {
        this.inStreamAd = inStreamAd;
        return this;
    }

    public MediaBuilder deliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
        return this;
    }

    public MediaBuilder playbackContent(Content playbackContent) {
        this.playbackContent = playbackContent;
        return this;
    }

    public MediaBuilder serviceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public MediaBuilder skipPreRoll(boolean skipPreRoll) {
        this.skipPreRoll = skipPreRoll;
        return this;
    }

    public MediaBuilder title(String title) {
        this.title = title;
        return this;
    }

    public MediaBuilder video(Video video) {
        this.video = video;
        return this;
    }

    public MediaBuilder vmapClient(VmapClient vmapClient) {
        this.vmapClient = vmapClient;
        return this;
    }

    public MediaBuilder vrMeasurement(VrMeasurement vrMeasurement) {
        this.vrMeasurement = vrMeasurement;
        return this;
    }

    public MediaBuilder video(YvpVideo yvpVideo) {
        this.yvpVideo = yvpVideo;
        return this;
    }
}

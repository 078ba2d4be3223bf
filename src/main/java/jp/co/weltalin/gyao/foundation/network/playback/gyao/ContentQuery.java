package jp.co.weltalin.gyao.foundation.network.playback.gyao;

import com.apollographql.apollo.api.Operation;

import java.util.List;

import jp.co.weltalin.gyao.foundation.network.playback.gyao.type.AdLocation;

/**
 * The playback API's GraphQL query for one content (Apollo's generated class, written by hand): the query's
 * content id and the shape of its answer; absent parts of the answer are null.
 */
public final class ContentQuery implements Operation {
    private final String contentId;

    public ContentQuery(String contentId) {
        this.contentId = contentId;
    }

    public String contentId() {
        return contentId;
    }

    public static final class Data {
        private final Content content;

        public Data(Content content) {
            this.content = content;
        }

        public Content content() {
            return content;
        }
    }

    public static final class Content {
        private final Video video;
        private final InStreamAd inStreamAd;
        private final StreamLog streamLog;

        public Content(Video video, InStreamAd inStreamAd, StreamLog streamLog) {
            this.video = video;
            this.inStreamAd = inStreamAd;
            this.streamLog = streamLog;
        }

        public Video video() { return video; }

        public InStreamAd inStreamAd() { return inStreamAd; }

        public StreamLog streamLog() { return streamLog; }
    }

    public static final class Video {
        private final String id;
        private final String title;
        private final double duration;
        private final List<Image> images;
        private final Delivery delivery;

        public Video(String id, String title, double duration, List<Image> images, Delivery delivery) {
            this.id = id;
            this.title = title;
            this.duration = duration;
            this.images = images;
            this.delivery = delivery;
        }

        public String id() { return id; }

        public String title() { return title; }

        public double duration() { return duration; }

        public List<Image> images() { return images; }

        public Delivery delivery() { return delivery; }
    }

    public static final class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String url() { return url; }

        public int width() { return width; }

        public int height() { return height; }
    }

    public static final class Delivery {
        private final Details details;

        public Delivery(Details details) {
            this.details = details;
        }

        public Details details() { return details; }
    }

    public static final class Details {
        private final String id;
        private final String type;
        private final boolean drm;

        public Details(String id, String type, boolean drm) {
            this.id = id;
            this.type = type;
            this.drm = drm;
        }

        public String id() { return id; }

        public String type() { return type; }

        public boolean drm() { return drm; }
    }

    public static final class InStreamAd {
        private final Ad1 ad;
        private final boolean forcePlayback;

        public InStreamAd(Ad1 ad, boolean forcePlayback) {
            this.ad = ad;
            this.forcePlayback = forcePlayback;
        }

        public Ad1 ad() { return ad; }

        public boolean forcePlayback() { return forcePlayback; }
    }

    /** The in-stream ad: a catch-up VMAP or YJ ads (one of the two is set). */
    public static final class Ad1 {
        private final AsCatchupVmap catchupVmap;
        private final AsYjAds yjAds;

        public Ad1(AsCatchupVmap catchupVmap, AsYjAds yjAds) {
            this.catchupVmap = catchupVmap;
            this.yjAds = yjAds;
        }

        public AsCatchupVmap asCatchupVmap() { return catchupVmap; }

        public AsYjAds asYjAds() { return yjAds; }
    }

    public static final class AsCatchupVmap {
        private final String url;
        private final String siteId;
        private final Demographic demographic;
        private final RecTppInfo recTppInfo;
        private final String pfId;

        public AsCatchupVmap(String url, String siteId, Demographic demographic, RecTppInfo recTppInfo, String pfId) {
            this.url = url;
            this.siteId = siteId;
            this.demographic = demographic;
            this.recTppInfo = recTppInfo;
            this.pfId = pfId;
        }

        public String url() { return url; }

        public String siteId() { return siteId; }

        public Demographic demographic() { return demographic; }

        public RecTppInfo recTppInfo() { return recTppInfo; }

        public String pfId() { return pfId; }
    }

    public static final class Demographic {
        private final String genderId;
        private final String ageGroupId;

        public Demographic(String genderId, String ageGroupId) {
            this.genderId = genderId;
            this.ageGroupId = ageGroupId;
        }

        public String genderId() { return genderId; }

        public String ageGroupId() { return ageGroupId; }
    }

    public static final class RecTppInfo {
        private final String caseId;

        public RecTppInfo(String caseId) {
            this.caseId = caseId;
        }

        public String caseId() { return caseId; }
    }

    public static final class AsYjAds {
        private final List<Ad> ads;

        public AsYjAds(List<Ad> ads) {
            this.ads = ads;
        }

        public List<Ad> ads() { return ads; }
    }

    public static final class Ad {
        private final AdLocation location;
        private final double time;
        private final List<AdRequest> adRequests;

        public Ad(AdLocation location, double time, List<AdRequest> adRequests) {
            this.location = location;
            this.time = time;
            this.adRequests = adRequests;
        }

        public AdLocation location() { return location; }

        public double time() { return time; }

        public List<AdRequest> adRequests() { return adRequests; }
    }

    /** One ad request: one of the four platforms is set. */
    public static final class AdRequest {
        private final OnePlatform onePlatform;
        private final OnePlatformProgrammatic onePlatformProgrammatic;
        private final UrlAdRequest amobee;
        private final UrlAdRequest gam;

        public AdRequest(OnePlatform onePlatform, OnePlatformProgrammatic onePlatformProgrammatic,
                         UrlAdRequest amobee, UrlAdRequest gam) {
            this.onePlatform = onePlatform;
            this.onePlatformProgrammatic = onePlatformProgrammatic;
            this.amobee = amobee;
            this.gam = gam;
        }

        public OnePlatform onePlatform() { return onePlatform; }

        public OnePlatformProgrammatic onePlatformProgrammatic() { return onePlatformProgrammatic; }

        public UrlAdRequest amobee() { return amobee; }

        public UrlAdRequest gam() { return gam; }
    }

    public static final class OnePlatform {
        private final String adUnitId;
        private final String placementCategoryId;

        public OnePlatform(String adUnitId, String placementCategoryId) {
            this.adUnitId = adUnitId;
            this.placementCategoryId = placementCategoryId;
        }

        public String adUnitId() { return adUnitId; }

        public String placementCategoryId() { return placementCategoryId; }
    }

    public static final class OnePlatformProgrammatic {
        private final String adUnitId;

        public OnePlatformProgrammatic(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String adUnitId() { return adUnitId; }
    }

    public static final class UrlAdRequest {
        private final String url;

        public UrlAdRequest(String url) {
            this.url = url;
        }

        public String url() { return url; }
    }

    /** The stream log: a custom scalar (JSON object) as read from the answer. */
    public static final class StreamLog {
        private final Object value;

        public StreamLog(Object value) {
            this.value = value;
        }

        public Object value() { return value; }
    }
}

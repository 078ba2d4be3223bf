/*
 * Holds one push notification as an immutable set of public fields, built once through the
 * constructor and never changed afterwards. The constructor rejects a message whose message,
 * spaceid or url is null or empty by throwing IllegalArgumentException, and stores a null ult as
 * an empty string; every other field is stored as given. The nested enums turn integer codes from
 * the payload into constants, falling back to a default constant for unknown codes. Location is a
 * serializable pair of latitude and longitude kept as strings.
 */
package jp.co.weltalin.android.yjtop.domain.push;

import android.text.TextUtils;

import java.io.Serializable;

import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType;

public class PushMessage {

    public final String topicsId;
    public final String title;
    public final String message;
    public final String spaceid;
    public final String url;
    public final String imageUrl;
    public final String bigImageUrl;
    public final DisplayMode mode;
    public final boolean badge;
    public final OpenTarget openTarget;
    public final String articleId;
    public final String articleSource;
    public final long pushSendTime;
    public final boolean enableReceivedLog;
    /**
     * Never null, because the constructor replaces a null argument with an empty string.
     */
    public final String ult;
    public final Location location;
    public final String contentId;
    public final String serviceId;
    public final boolean isOptimizedContent;
    public final ShannonContentType contentType;
    public final NotificationType type;

    /**
     * topicsId is the last parameter but the first field assigned; a failed check below still
     * aborts construction, so no half-built instance escapes. title, the image URLs, mode and the
     * remaining references are not checked and may be null.
     */
    public PushMessage(final String title,
                       final String message,
                       final String spaceid,
                       final String url,
                       final String imageUrl,
                       final String bigImageUrl,
                       final DisplayMode mode,
                       final boolean badge,
                       final OpenTarget openTarget,
                       final String articleId,
                       final String articleSource,
                       final long pushSendTime,
                       final boolean enableReceivedLog,
                       final String ult,
                       final Location location,
                       final String contentId,
                       final String serviceId,
                       final boolean isOptimizedContent,
                       final ShannonContentType contentType,
                       final NotificationType type,
                       final String topicsId) {
        this.topicsId = topicsId;
        // TextUtils.isEmpty treats null and "" alike, so both fail these checks.
        if (TextUtils.isEmpty(message)) {
            throwMissingArgument("message");
        }
        if (TextUtils.isEmpty(spaceid)) {
            throwMissingArgument("spaceid");
        }
        if (TextUtils.isEmpty(url)) {
            throwMissingArgument("url");
        }

        this.title = title;
        this.message = message;
        this.spaceid = spaceid;
        this.url = url;
        this.imageUrl = imageUrl;
        this.bigImageUrl = bigImageUrl;
        this.mode = mode;
        this.badge = badge;
        this.openTarget = openTarget;
        this.articleId = articleId;
        this.articleSource = articleSource;
        this.pushSendTime = pushSendTime;
        this.enableReceivedLog = enableReceivedLog;
        this.ult = ult != null ? ult : "";
        this.location = location;
        this.contentId = contentId;
        this.serviceId = serviceId;
        this.isOptimizedContent = isOptimizedContent;
        this.contentType = contentType;
        this.type = type;
    }

    /**
     * Always throws; the message reads "missing " plus the field name, for example "missing url".
     */
    private static void throwMissingArgument(String name) {
        throw new IllegalArgumentException("missing " + name);
    }

    /**
     * True only for the two dialog modes; NOTIFICATION, FAILURE and a null mode all give false.
     */
    public boolean isDialog() {
        return mode == DisplayMode.TOPLINE_DIALOG || mode == DisplayMode.IMAGE_DIALOG;
    }

    /**
     * The codes are not contiguous (0, 4, 5, 6), so a constant cannot be found from its ordinal;
     * getTarget compares against value instead.
     */
    public enum OpenTarget {
        DEFAULT(0),
        ZOOMRADAR(4),
        SHANNON_DETAIL(5),
        SHANNON_TOPICS(6),
        ;

        public final int value;

        OpenTarget(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the constants; an unmatched code such as 3 returns DEFAULT rather than
         * null.
         */
        public static OpenTarget getTarget(int value) {
            for (OpenTarget target : OpenTarget.values()) {
                if (target.value == value) {
                    return target;
                }
            }
            return DEFAULT;
        }
    }

    public enum DisplayMode {
        FAILURE(-1),
        NOTIFICATION(0),
        TOPLINE_DIALOG(1),
        IMAGE_DIALOG(2),;

        public final int value;

        DisplayMode(int value) {
            this.value = value;
        }

        /**
         * An unmatched code such as 7 returns FAILURE, the same constant that code -1 maps to.
         */
        public static DisplayMode getMode(int value) {
            for (DisplayMode mode : DisplayMode.values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return FAILURE;
        }
    }

    public static class Location implements Serializable {

        /**
         * Fixes the serialized form's identity; changing it makes previously serialized Location
         * objects fail to deserialize.
         */
        private static final long serialVersionUID = 5119099217019962286L;
        public final String lat;
        public final String lon;


        public Location(String lat, String lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }
}

/*
 * Immutable value describing one rich lifetool entry: an information id, two flags, link and image
 * URLs, a label, main and sub messages, plus nested log parameters, timestamps, an open target and
 * an optional location. Every reference field except location is required, and the constructor
 * throws NullPointerException naming the first null it meets. Because of that rule, equals and
 * hashCode use the required fields directly and apply null-safe handling only to location.
 */
package jp.co.weltalin.android.yjtop.domain.model;

final class AutoValue_RichLifetool extends RichLifetool {

    private static final long serialVersionUID = 977264631450450966L;
    private final String informationId;
    private final boolean hideInTap;
    private final boolean storeData;
    private final String linkUrl;
    private final String imageUrl;
    private final String label;
    private final String mainMessage;
    private final String subMessage;
    private final LogParam logParam;
    private final Timestamps timestamps;
    private final OpenTarget openTarget;
    private final Location location;

    /**
     * The two boolean flags are primitives and need no check; the checks run in parameter order,
     * so with both linkUrl and label null the message is "Null linkUrl".
     */
    AutoValue_RichLifetool(
            String informationId,
            boolean hideInTap,
            boolean storeData,
            String linkUrl,
            String imageUrl,
            String label,
            String mainMessage,
            String subMessage,
            LogParam logParam,
            Timestamps timestamps,
            OpenTarget openTarget,
            Location location) {
        if (informationId == null) {
            throw new NullPointerException("Null informationId");
        }
        this.informationId = informationId;
        this.hideInTap = hideInTap;
        this.storeData = storeData;
        if (linkUrl == null) {
            throw new NullPointerException("Null linkUrl");
        }
        this.linkUrl = linkUrl;
        if (imageUrl == null) {
            throw new NullPointerException("Null imageUrl");
        }
        this.imageUrl = imageUrl;
        if (label == null) {
            throw new NullPointerException("Null label");
        }
        this.label = label;
        if (mainMessage == null) {
            throw new NullPointerException("Null mainMessage");
        }
        this.mainMessage = mainMessage;
        if (subMessage == null) {
            throw new NullPointerException("Null subMessage");
        }
        this.subMessage = subMessage;
        if (logParam == null) {
            throw new NullPointerException("Null logParam");
        }
        this.logParam = logParam;
        if (timestamps == null) {
            throw new NullPointerException("Null timestamps");
        }
        this.timestamps = timestamps;
        if (openTarget == null) {
            throw new NullPointerException("Null openTarget");
        }
        this.openTarget = openTarget;
        // Location is the only reference field left unchecked, so callers of getLocation must
        // expect null.
        this.location = location;
    }

    @Override
    public String getInformationId() {
        return informationId;
    }

    @Override
    public boolean isHideInTap() {
        return hideInTap;
    }

    @Override
    public boolean isStoreData() {
        return storeData;
    }

    @Override
    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getMainMessage() {
        return mainMessage;
    }

    @Override
    public String getSubMessage() {
        return subMessage;
    }

    /**
     * Never null here, since the constructor rejects a null logParam; the same holds for
     * timestamps and openTarget.
     */
    @Override
    public LogParam getLogParam() {
        return logParam;
    }

    @Override
    public Timestamps getTimestamps() {
        return timestamps;
    }

    @Override
    public OpenTarget getOpenTarget() {
        return openTarget;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, nested values through their own toString, and a
        // missing location as "location=null".
        return "RichLifetool{"
                + "informationId=" + informationId + ", "
                + "hideInTap=" + hideInTap + ", "
                + "storeData=" + storeData + ", "
                + "linkUrl=" + linkUrl + ", "
                + "imageUrl=" + imageUrl + ", "
                + "label=" + label + ", "
                + "mainMessage=" + mainMessage + ", "
                + "subMessage=" + subMessage + ", "
                + "logParam=" + logParam + ", "
                + "timestamps=" + timestamps + ", "
                + "openTarget=" + openTarget + ", "
                + "location=" + location
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RichLifetool) {
            RichLifetool that = (RichLifetool) o;
            // Fields are compared in declaration order and the && chain stops at the first
            // mismatch; the other side may be any RichLifetool implementation read through its
            // getters, and location matches when both are null or equal.
            return (this.informationId.equals(that.getInformationId()))
                    && (this.hideInTap == that.isHideInTap())
                    && (this.storeData == that.isStoreData())
                    && (this.linkUrl.equals(that.getLinkUrl()))
                    && (this.imageUrl.equals(that.getImageUrl()))
                    && (this.label.equals(that.getLabel()))
                    && (this.mainMessage.equals(that.getMainMessage()))
                    && (this.subMessage.equals(that.getSubMessage()))
                    && (this.logParam.equals(that.getLogParam()))
                    && (this.timestamps.equals(that.getTimestamps()))
                    && (this.openTarget.equals(that.getOpenTarget()))
                    && ((this.location == null) ? (that.getLocation() == null) : this.location.equals(that.getLocation()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // All twelve fields are folded in as h = (h * 1000003) ^ fieldHash, in the same order that
        // equals checks them.
        int h = 1;
        h *= 1000003;
        h ^= this.informationId.hashCode();
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so each flag
        // contributes what a boxed Boolean would.
        h ^= this.hideInTap ? 1231 : 1237;
        h *= 1000003;
        h ^= this.storeData ? 1231 : 1237;
        h *= 1000003;
        h ^= this.linkUrl.hashCode();
        h *= 1000003;
        h ^= this.imageUrl.hashCode();
        h *= 1000003;
        h ^= this.label.hashCode();
        h *= 1000003;
        h ^= this.mainMessage.hashCode();
        h *= 1000003;
        h ^= this.subMessage.hashCode();
        h *= 1000003;
        h ^= this.logParam.hashCode();
        h *= 1000003;
        h ^= this.timestamps.hashCode();
        h *= 1000003;
        h ^= this.openTarget.hashCode();
        h *= 1000003;
        // A missing location contributes 0 instead of calling hashCode on null, which agrees with
        // equals treating two null locations as equal.
        h ^= (location == null) ? 0 : this.location.hashCode();
        return h;
    }

}

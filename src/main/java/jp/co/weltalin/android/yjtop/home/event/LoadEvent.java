/*
 * Tags a load notification with one Type value naming the home section involved. The protected
 * constructor lets only subclasses and same-package classes create one, and matchesType compares
 * the stored constant by identity, which is exact for enum values.
 */
package jp.co.weltalin.android.yjtop.home.event;

public class LoadEvent {

    private final Type type;

    protected LoadEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public boolean matchesType(Type type) {
        return this.type == type;
    }

    public enum Type {
        NONE,
        EMG,
        LOCAL_EMG,
        TOP_LINK_1ST,
        TOP_LINK_2ND,
        STREAM,
        FOLLOW,
        STREAM_BUZZ,
        STREAM_TOPICS,
        STREAM_ALL,
        STREAM_ENTERTAINMENT,
        STREAM_SPORTS,
        STREAM_SKELETON,
        STREAM_COUPON,
        LIFETOOL,
        YMOBILE,
        HOME_NOTICE,
    }
}

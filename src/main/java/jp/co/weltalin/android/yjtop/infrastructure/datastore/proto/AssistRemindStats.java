/*
 * An immutable record of the remind balloon's state, read and written in the protocol buffers wire
 * format through the shared Wire helpers. A Builder collects the four values, and build() copies
 * them into a new instance. toBuilder() goes the other way, so one value can change while the
 * others are kept. writeTo emits every field. parseFrom never reads the instance it is called on;
 * it builds a fresh result from the input.
 */
package jp.co.weltalin.android.yjtop.infrastructure.datastore.proto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The assist remind balloon's state (assist_promotion_status.pb): the promotion (aggregate id) it
 * is kept for, how often it was shown, how often it may be, and whether the user hid it for good.
 * Fields: 1 aggregate_id, 2 view_count, 3 max_view_count, 4 permanently_hidden.
 */
public final class AssistRemindStats implements ProtoMessage<AssistRemindStats> {

    /**
     * All four values are zero or false, which is also what parseFrom returns for an empty input.
     */
    private static final AssistRemindStats DEFAULT_INSTANCE = new Builder().build();

    private final int aggregateId;
    private final int viewCount;
    private final int maxViewCount;
    private final boolean permanentlyHidden;

    private AssistRemindStats(Builder builder) {
        aggregateId = builder.aggregateId;
        viewCount = builder.viewCount;
        maxViewCount = builder.maxViewCount;
        permanentlyHidden = builder.permanentlyHidden;
    }

    public static AssistRemindStats getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().setAggregateId(aggregateId).setViewCount(viewCount).setMaxViewCount(maxViewCount)
                .setPermanentlyHidden(permanentlyHidden);
    }

    public int getAggregateId() {
        return aggregateId;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getMaxViewCount() {
        return maxViewCount;
    }

    public boolean isPermanentlyHidden() {
        return permanentlyHidden;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        // Each tag is (field << 3) | wire type, so the tags here are the single bytes 8, 16, 24
        // and 32; every field is written even when its value is zero.
        Wire.writeTag(output, 1, Wire.VARINT);
        Wire.writeVarint(output, aggregateId);
        Wire.writeTag(output, 2, Wire.VARINT);
        // Values are varints of 7 bits per byte, so a viewCount of 300 becomes the bytes 0xAC
        // 0x02.
        Wire.writeVarint(output, viewCount);
        Wire.writeTag(output, 3, Wire.VARINT);
        Wire.writeVarint(output, maxViewCount);
        Wire.writeTag(output, 4, Wire.VARINT);
        // true is stored as 1 and false as 0; reading treats any non-zero value as true.
        Wire.writeVarint(output, permanentlyHidden ? 1 : 0);
    }

    @Override
    public AssistRemindStats parseFrom(InputStream input) throws IOException {
        Builder builder = newBuilder();
        long tag;
        while ((tag = Wire.readVarint(input)) != -1) {
            // The field number is the tag without its low three bits; a field seen twice keeps its
            // last value, and a missing field keeps the builder's zero.
            switch ((int) (tag >>> 3)) {
                case 1:
                    builder.setAggregateId((int) Wire.readVarint(input));
                    break;
                case 2:
                    builder.setViewCount((int) Wire.readVarint(input));
                    break;
                case 3:
                    builder.setMaxViewCount((int) Wire.readVarint(input));
                    break;
                case 4:
                    builder.setPermanentlyHidden(Wire.readVarint(input) != 0);
                    break;
                default:
                    // Unknown field numbers are skipped by their wire type, the tag's low three
                    // bits, so the loop can go on to the next tag.
                    Wire.skip(input, (int) (tag & 7));
            }
        }
        return builder.build();
    }

    /**
     * Starts from zero and false; setters return the builder so calls chain, and build() can be
     * called more than once.
     */
    public static final class Builder {
        private int aggregateId;
        private int viewCount;
        private int maxViewCount;
        private boolean permanentlyHidden;

        public Builder setAggregateId(int aggregateId) {
            this.aggregateId = aggregateId;
            return this;
        }

        public Builder setViewCount(int viewCount) {
            this.viewCount = viewCount;
            return this;
        }

        public Builder setMaxViewCount(int maxViewCount) {
            this.maxViewCount = maxViewCount;
            return this;
        }

        public Builder setPermanentlyHidden(boolean permanentlyHidden) {
            this.permanentlyHidden = permanentlyHidden;
            return this;
        }

        public AssistRemindStats build() {
            return new AssistRemindStats(this);
        }
    }
}

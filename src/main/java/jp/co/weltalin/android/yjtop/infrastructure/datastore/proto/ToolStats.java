/*
 * Holds the three nested message types of the tool statistics file and reads and writes them in
 * the protocol buffers wire format through the shared Wire helpers. ToolStatistics contains
 * ToolData entries, and each ToolData contains MonthlyClicks entries. Each nested message is first
 * written into a byte buffer and then stored as a length-delimited field. On reading, the bytes of
 * each such field are read whole and parsed from their own stream, so the inner parse ends at the
 * field's end. Every message is immutable and has a Builder that collects its values and lists.
 */
package jp.co.weltalin.android.yjtop.infrastructure.datastore.proto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tool statistics file (tool_stats.pb): per tool, when it was last used and its clicks by
 * month (yyyyMM). Fields: ToolStatistics {1: repeated ToolData}, ToolData {1: tool_id, 2:
 * last_updated, 3: repeated MonthlyClicks}, MonthlyClicks {1: month, 2: click_count}.
 */
public final class ToolStats {

    /**
     * The private constructor keeps this holder of nested classes from being instantiated
     * elsewhere.
     */
    private ToolStats() {
    }

    public static final class ToolStatistics implements ProtoMessage<ToolStatistics> {

        private static final ToolStatistics DEFAULT_INSTANCE = new ToolStatistics(Collections.<ToolData>emptyList());

        private final List<ToolData> toolData;

        private ToolStatistics(List<ToolData> toolData) {
            // Copies the builder's list and wraps it read-only, so entries added to the builder
            // after build() do not reach this message, and callers cannot change it.
            this.toolData = Collections.unmodifiableList(new ArrayList<>(toolData));
        }

        public static ToolStatistics getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public List<ToolData> getToolDataList() {
            return toolData;
        }

        @Override
        public void writeTo(OutputStream output) throws IOException {
            // Each entry becomes its own field 1; an empty list writes no bytes, which reads back
            // as the empty default instance.
            for (ToolData data : toolData) {
                Wire.writeMessage(output, 1, data);
            }
        }

        @Override
        public ToolStatistics parseFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            long tag;
            while ((tag = Wire.readVarint(input)) != -1) {
                // tag >>> 3 is the field number; only field 1 is read as a ToolData, and anything
                // else is skipped by its wire type.
                if ((tag >>> 3) == 1) {
                    // The entry's bytes are read whole, then parsed from a separate stream so the
                    // nested loop stops at their end instead of reading into the next entry;
                    // entries keep their file order.
                    builder.addToolData(ToolData.DEFAULT_INSTANCE.parseFrom(new ByteArrayInputStream(Wire.readBytes(input))));
                } else {
                    Wire.skip(input, (int) (tag & 7));
                }
            }
            return builder.build();
        }

        public static final class Builder {
            private final List<ToolData> toolData = new ArrayList<>();

            public Builder addToolData(ToolData data) {
                toolData.add(data);
                return this;
            }

            public ToolStatistics build() {
                return new ToolStatistics(toolData);
            }
        }
    }

    public static final class ToolData implements ProtoMessage<ToolData> {

        /**
         * Serves as the instance that parseFrom is called on, since parseFrom never reads its
         * receiver's fields.
         */
        static final ToolData DEFAULT_INSTANCE = new ToolData("", 0L, Collections.<MonthlyClicks>emptyList());

        private final String toolId;
        private final long lastUpdated;
        private final List<MonthlyClicks> monthlyClicks;

        private ToolData(String toolId, long lastUpdated, List<MonthlyClicks> monthlyClicks) {
            this.toolId = toolId;
            this.lastUpdated = lastUpdated;
            // This is the same copy as in ToolStatistics, so later additions to the builder stay
            // out of this message.
            this.monthlyClicks = Collections.unmodifiableList(new ArrayList<>(monthlyClicks));
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getToolId() {
            return toolId;
        }

        public long getLastUpdated() {
            return lastUpdated;
        }

        public List<MonthlyClicks> getMonthlyClicksList() {
            return monthlyClicks;
        }

        @Override
        public void writeTo(OutputStream output) throws IOException {
            // This is a length-delimited field: for the id "ab" it writes the tag 0x0A (field 1,
            // type 2), the length 2 and the two UTF-8 bytes.
            Wire.writeString(output, 1, toolId);
            Wire.writeTag(output, 2, Wire.VARINT);
            // The long is written as it is; a negative value takes ten bytes.
            Wire.writeVarint(output, lastUpdated);
            for (MonthlyClicks clicks : monthlyClicks) {
                Wire.writeMessage(output, 3, clicks);
            }
        }

        @Override
        public ToolData parseFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            long tag;
            while ((tag = Wire.readVarint(input)) != -1) {
                switch ((int) (tag >>> 3)) {
                    case 1:
                        // Decodes the id's bytes as UTF-8, the charset that writeTo used.
                        builder.setToolId(new String(Wire.readBytes(input), "UTF-8"));
                        break;
                    case 2:
                        // Kept as a full long, unlike the int fields, which are cast after
                        // reading.
                        builder.setLastUpdated(Wire.readVarint(input));
                        break;
                    case 3:
                        // Each field-3 entry adds one MonthlyClicks in file order; entries for the
                        // same month are not merged.
                        builder.addMonthlyClicks(MonthlyClicks.DEFAULT_INSTANCE.parseFrom(new ByteArrayInputStream(Wire.readBytes(input))));
                        break;
                    default:
                        Wire.skip(input, (int) (tag & 7));
                }
            }
            return builder.build();
        }

        public static final class Builder {
            private String toolId = "";
            private long lastUpdated;
            private final List<MonthlyClicks> monthlyClicks = new ArrayList<>();

            public Builder setToolId(String toolId) {
                this.toolId = toolId;
                return this;
            }

            public Builder setLastUpdated(long lastUpdated) {
                this.lastUpdated = lastUpdated;
                return this;
            }

            public Builder addMonthlyClicks(MonthlyClicks clicks) {
                monthlyClicks.add(clicks);
                return this;
            }

            public ToolData build() {
                return new ToolData(toolId, lastUpdated, monthlyClicks);
            }
        }
    }

    public static final class MonthlyClicks implements ProtoMessage<MonthlyClicks> {

        /**
         * Zero month and zero clicks; it serves only as the instance that parseFrom is called on.
         */
        static final MonthlyClicks DEFAULT_INSTANCE = new MonthlyClicks(0, 0);

        private final int month;
        private final int clickCount;

        private MonthlyClicks(int month, int clickCount) {
            this.month = month;
            this.clickCount = clickCount;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getMonth() {
            return month;
        }

        public int getClickCount() {
            return clickCount;
        }

        @Override
        public void writeTo(OutputStream output) throws IOException {
            Wire.writeTag(output, 1, Wire.VARINT);
            Wire.writeVarint(output, month);
            Wire.writeTag(output, 2, Wire.VARINT);
            // Both ints are varints: after the tag 0x10 (field 2, type 0), a clickCount of 5 is
            // the single byte 0x05.
            Wire.writeVarint(output, clickCount);
        }

        @Override
        public MonthlyClicks parseFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            long tag;
            while ((tag = Wire.readVarint(input)) != -1) {
                switch ((int) (tag >>> 3)) {
                    case 1:
                        // The varint is read as a long and cast to int, the type this field is
                        // kept in.
                        builder.setMonth((int) Wire.readVarint(input));
                        break;
                    case 2:
                        builder.setClickCount((int) Wire.readVarint(input));
                        break;
                    default:
                        Wire.skip(input, (int) (tag & 7));
                }
            }
            return builder.build();
        }

        /**
         * Fields start at zero, so a message read without a month or click count gets 0 for it.
         */
        public static final class Builder {
            private int month;
            private int clickCount;

            public Builder setMonth(int month) {
                this.month = month;
                return this;
            }

            public Builder setClickCount(int clickCount) {
                this.clickCount = clickCount;
                return this;
            }

            public MonthlyClicks build() {
                return new MonthlyClicks(month, clickCount);
            }
        }
    }
}

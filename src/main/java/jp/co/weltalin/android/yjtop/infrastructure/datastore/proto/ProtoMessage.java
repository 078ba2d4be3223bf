package jp.co.weltalin.android.yjtop.infrastructure.datastore.proto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message of the app's Proto DataStore files, in the protocol buffers wire format (varint and
 * length-delimited fields), so the files stay readable by protobuf. Written by hand: the generated
 * classes are not in the tree.
 */
public interface ProtoMessage<T extends ProtoMessage<T>> {

    void writeTo(OutputStream output) throws IOException;

    /** Reads a message of this type; an empty input is the default instance. */
    T parseFrom(InputStream input) throws IOException;

    /** The wire format helpers the messages share. */
    final class Wire {

        static final int VARINT = 0;
        static final int LENGTH_DELIMITED = 2;

        private Wire() {
        }

        static void writeTag(OutputStream out, int field, int type) throws IOException {
            writeVarint(out, (field << 3) | type);
        }

        static void writeVarint(OutputStream out, long value) throws IOException {
            while ((value & ~0x7FL) != 0) {
                out.write((int) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
            out.write((int) value);
        }

        static void writeString(OutputStream out, int field, String value) throws IOException {
            writeBytes(out, field, value.getBytes("UTF-8"));
        }

        static void writeMessage(OutputStream out, int field, ProtoMessage<?> message) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            message.writeTo(bytes);
            writeBytes(out, field, bytes.toByteArray());
        }

        private static void writeBytes(OutputStream out, int field, byte[] bytes) throws IOException {
            writeTag(out, field, LENGTH_DELIMITED);
            writeVarint(out, bytes.length);
            out.write(bytes);
        }

        /** The next varint, or -1 at the end of the input. */
        static long readVarint(InputStream in) throws IOException {
            long result = 0;
            int shift = 0;
            while (true) {
                int b = in.read();
                if (b == -1) {
                    if (shift == 0) return -1;
                    throw new IOException("truncated varint");
                }
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return result;
                shift += 7;
            }
        }

        static byte[] readBytes(InputStream in) throws IOException {
            long raw = readVarint(in);
            if (raw < 0 || raw > Integer.MAX_VALUE) throw new IOException("truncated field");
            int length = (int) raw;
            byte[] bytes = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(bytes, read, length - read);
                if (n == -1) throw new IOException("truncated field");
                read += n;
            }
            return bytes;
        }

        /** Skips a field of an unknown number (kept readable when a newer app added fields). */
        static void skip(InputStream in, int type) throws IOException {
            if (type == VARINT) {
                readVarint(in);
            } else if (type == LENGTH_DELIMITED) {
                readBytes(in);
            } else {
                throw new IOException("unsupported wire type " + type);
            }
        }
    }
}

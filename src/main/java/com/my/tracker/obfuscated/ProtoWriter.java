package com.my.tracker.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes fields in the protobuf wire format: a varint key (field number << 3 | wire type), then
 * a varint (int32/int64; a negative value takes ten bytes), a length and its bytes (strings,
 * bytes, nested messages), or four or eight little-endian bytes (float, double). A null value
 * writes nothing.
 */
final class ProtoWriter {
    private static final int VARINT = 0;
    private static final int FIXED64 = 1;
    private static final int LENGTH_DELIMITED = 2;
    private static final int FIXED32 = 5;

    static void writeInt(final int field, final int value, @NonNull final OutputStream out) throws IOException {
        // An int is widened with its sign, as protobuf writes a negative int32.
        writeLong(field, value, out);
    }

    static void writeLong(final int field, final long value, @NonNull final OutputStream out) throws IOException {
        writeKey(field, VARINT, out);
        writeVarint(value, out);
    }

    static void writeFloat(final int field, final float value, @NonNull final OutputStream out) throws IOException {
        writeKey(field, FIXED32, out);
        writeLittleEndian(Float.floatToIntBits(value), 4, out);
    }

    static void writeDouble(final int field, final double value, @NonNull final OutputStream out) throws IOException {
        writeKey(field, FIXED64, out);
        writeLittleEndian(Double.doubleToLongBits(value), 8, out);
    }

    static void writeString(final int field, @Nullable final String value, @NonNull final OutputStream out) throws IOException {
        if (value == null) return;
        writeBytes(field, value.getBytes(StandardCharsets.UTF_8), out);
    }

    /**
     * A repeated field: one entry per string, null entries left out.
     */
    static void writeStrings(final int field, @Nullable final String[] values, @NonNull final OutputStream out) throws IOException {
        if (values == null) return;
        for (String value : values) {
            writeString(field, value, out);
        }
    }

    static void writeBytes(final int field, @Nullable final byte[] value, @NonNull final OutputStream out) throws IOException {
        if (value == null) return;
        writeKey(field, LENGTH_DELIMITED, out);
        writeVarint(value.length, out);
        out.write(value);
    }

    static void writeMessage(final int field, @NonNull final ByteArrayOutputStream body, @NonNull final OutputStream out) throws IOException {
        writeKey(field, LENGTH_DELIMITED, out);
        writeVarint(body.size(), out);
        body.writeTo(out);
    }

    private static void writeKey(final int field, final int wireType, @NonNull final OutputStream out) throws IOException {
        writeVarint((field << 3) | wireType, out);
    }

    private static void writeVarint(long value, @NonNull final OutputStream out) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void writeLittleEndian(final long bits, final int size, @NonNull final OutputStream out) throws IOException {
        for (int i = 0; i < size; i++) {
            out.write((int) (bits >>> (8 * i)) & 0xFF);
        }
    }
}

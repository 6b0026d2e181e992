/*
 * Checks that TrackerPayload writes its header, pre-encoded raw bytes and typed records in
 * protobuf wire format. Each test builds a payload with newPayload, sets values, and serializes it
 * through write into a byte array. render then decodes those bytes into "field=value" text, which
 * is compared with the expected string. render, varint and littleEndian share a one-element
 * position array, so every read advances the same cursor through the bytes.
 */
package com.my.tracker.obfuscated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrackerPayloadTest {

    @Test
    public void writeToEncodesHeaderRawDataAndRecordsByFieldNumber() throws IOException {
        TrackerPayload payload = newPayload();
        payload.setSessionId("s1");
        payload.setStartTime(1_700_000_000_000L);
        payload.setSequence(0);
        payload.setRawData(new byte[]{0x30, 0x07}); // field 6 = 7, already encoded
        payload.setSessionDetail("d1", 0);
        // The null entry is dropped: the expected output has "22={3=a 3=b}", with each non-null
        // tag written as a repeated field 3.
        payload.setTagsD(new String[]{"a", null, "b"});
        payload.setPrimaryProvider("gps", true);
        payload.setHorizontalAccuracy(1.5f);
        payload.setWallTime(1000L);
        payload.setUptime(20L);
        payload.setDeviceId("id");
        payload.setSerialNumber("sn");
        payload.setFirmwareVersion("fw");
        payload.clearCounterH();
        Location location = new Location("gps");
        location.setLatitude(55.75);
        location.setAltitude(120.0);
        location.setAccuracy(5f);
        location.setTime(1_700_000_000_000L);
        // The expected record is 26={1=55.75 2=0.0 3=0.0 4=120.0 5=… 6=3}. The unset longitude
        // still appears as 0.0, the accuracy of 5 does not appear, and the second argument lands
        // in field 6.
        payload.setLocation(location, 3);
        payload.addNamedValues(Arrays.asList(new Attributes.Attribute("k", "v")));
        // Unlike setSequence(-1) in the next test, this -1 is written, as 3=-1. As a ten-byte
        // varint it decodes back to -1.
        payload.addStringPair("name", "value", -1);

        // Records come out in the payload's own field order, not in the order of the setter calls.
        // For example, 27 comes before 26, and 31 before 29. Provider, accuracy, wall time and
        // uptime all share record 23.
        assertEquals("1=3.0.4 2=s1 3=1700000000000 5=0 6=7 21={31={1=d1 2=0}} 22={3=a 3=b}"
                        + " 23={31={2=gps 3=1} 13=1.5 20=1000 21=20} 25={3=sn 5=fw 6=id} 27={7=0}"
                        + " 26={1=55.75 2=0.0 3=0.0 4=120.0 5=1700000000000 6=3} 31={1=k 2=v}"
                        + " 29={1=value 2=name 3=-1}",
                render(write(payload)));
    }

    @Test
    public void unsetValuesAndEmptyRecordsAreLeftOutAndARewriteIsTheSame() throws IOException {
        TrackerPayload payload = newPayload();
        payload.setStartTime(-5);
        payload.setSequence(-1);
        // A negative start time and sequence count as unset, so only the version header "1=3.0.4"
        // is written.
        assertEquals("1=3.0.4", render(write(payload)));

        payload.setBatteryLevel(50);
        // Arguments of -1 are left out. Only 0 (field 1), 7 (field 3) and 300 (field 12) are
        // written, and 300 takes a two-byte varint.
        payload.addIntBlock(0, -1, 7, -1, -1, -1, -1, -1, -1, -1, -1, 300);
        // The null and the -1 values are omitted, while 0 is kept as field 8. 1L << 40 is written
        // as 1099511627776 in field 3, after field 8.
        payload.addLongText("n", null, 1L << 40, -1, -1, -1, -1, 0, -1);
        byte[] first = write(payload);
        assertEquals("1=3.0.4 23={18=50} 32={1=0 3=7 12=300} 37={1=n 8=0 3=1099511627776}", render(first));
        // The shared buffers are emptied per record, so nothing carries over into a second write.
        assertArrayEquals(first, write(payload));
    }

    /**
     * Every payload gets its own pair of streams for create, so no test sees another's buffered
     * bytes.
     */
    private static TrackerPayload newPayload() {
        return TrackerPayload.create(new ByteArrayOutputStream(), new ByteArrayOutputStream());
    }

    /**
     * Each call writes into a fresh stream, so comparing two results compares only what the
     * payload itself produced.
     */
    private static byte[] write(TrackerPayload payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        payload.writeTo(out);
        return out.toByteArray();
    }

    /**
     * Decodes protobuf wire format to "field=value" text. As in the payload, length-delimited
     * fields numbered 21 and up are nested messages and the lower ones are strings.
     */
    private static String render(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        // A one-element array is used so that varint and littleEndian can move the caller's cursor
        // forward.
        int[] pos = {0};
        while (pos[0] < bytes.length) {
            long key = varint(bytes, pos);
            // The low 3 bits of the key are the wire type and the rest is the field number. For
            // example, key 0x30 gives field 6 with wire type 0.
            int field = (int) (key >>> 3);
            text.append(text.length() == 0 ? "" : " ").append(field).append('=');
            switch ((int) (key & 7)) {
                case 0:
                    text.append(varint(bytes, pos));
                    break;
                case 1:
                    // Wire type 1 is an 8-byte little-endian double, and wire type 5 (below) is a
                    // 4-byte float.
                    text.append(Double.longBitsToDouble(littleEndian(bytes, pos, 8)));
                    break;
                case 5:
                    text.append(Float.intBitsToFloat((int) littleEndian(bytes, pos, 4)));
                    break;
                case 2:
                    int length = (int) varint(bytes, pos);
                    byte[] value = Arrays.copyOfRange(bytes, pos[0], pos[0] + length);
                    pos[0] += length;
                    // Fields 21 and up are decoded recursively inside braces. Lower fields are
                    // read as UTF-8, so the header field 1 prints as text.
                    text.append(field >= 21 ? "{" + render(value) + "}" : new String(value, StandardCharsets.UTF_8));
                    break;
                default:
                    // Any other wire type, such as groups, fails the test.
                    throw new AssertionError("wire type " + (key & 7));
            }
        }
        return text.toString();
    }

    private static long varint(byte[] bytes, int[] pos) {
        long value = 0;
        // Bytes are read 7 bits at a time, low group first, until a byte with its top bit clear.
        // For example, 0xAC 0x02 gives 0x2C + (2 << 7) = 300.
        for (int shift = 0; ; shift += 7) {
            byte b = bytes[pos[0]++];
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) return value;
        }
    }

    private static long littleEndian(byte[] bytes, int[] pos, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            // The 0xFF mask stops sign extension, and byte i fills bits 8i to 8i+7.
            value |= (long) (bytes[pos[0]++] & 0xFF) << (8 * i);
        }
        return value;
    }
}

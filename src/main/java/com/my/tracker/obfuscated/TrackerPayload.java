/*
 * Builds a binary upload body from device, app, session, location and counter data plus any number
 * of appended event records. Setters on the outer class fill seven fixed record objects, and add
 * methods append more records to the same list; writeTo then emits a header of version, session
 * id, times and sequence, then the raw payload bytes, then each record in list order. Each record
 * writes its body into a shared scratch buffer, using a second shared buffer for one nested
 * message, and is emitted under its own tag only if that body is non-empty. Numeric fields mark
 * "unset" with -1 or NaN sentinels, which explicit checks skip.
 */
package com.my.tracker.obfuscated;

import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Implements Request.Payload, so a request can ask for its content type and have the body streamed
 * through writeTo; an instance gathers its state through the setters and add methods before that
 * call.
 */
public final class TrackerPayload implements Request.Payload {

    /**
     * Written as tag 1 of every header, ahead of the session id.
     */
    final static private String payloadVersion = "3.0.4";

    /**
     * Header tag 2, set by setSessionId; separate from the session id held in SessionRecord's
     * nested detail.
     */
    @androidx.annotation.Nullable
    String sessionId;

    /**
     * Copied verbatim into the stream after the header and before the records; no tag or length is
     * added around these bytes.
     */
    @androidx.annotation.Nullable
    byte[] payload;

    /**
     * The seven fixed records are created once per instance and filled in place by the setters;
     * each has its own tag, 21 for this one.
     */
    @androidx.annotation.NonNull
    final SessionRecord sessionRecord = new SessionRecord();

    @androidx.annotation.NonNull
    final ArrayRecord arrayRecord = new ArrayRecord();

    @androidx.annotation.NonNull
    final AppInfoRecord appRecord = new AppInfoRecord();

    @androidx.annotation.NonNull
    final ThreeStringRecord identityRecord = new ThreeStringRecord();

    @androidx.annotation.NonNull
    final DeviceRecord deviceRecord = new DeviceRecord();

    @androidx.annotation.NonNull
    final CounterRecord counterRecord = new CounterRecord();

    @androidx.annotation.NonNull
    final LocationRecord locationRecord = new LocationRecord();

    /**
     * List order is output order: the fixed records with tags 21, 22, 23, 24, 25, 27 and 26, then
     * every record appended by the add methods in call order. The add methods append to this list
     * after construction, so it has to accept additions.
     */
    @androidx.annotation.NonNull
    final List<BaseRecord> records = Lists.asList(new BaseRecord[]{
            sessionRecord, arrayRecord, appRecord, identityRecord,
            deviceRecord, counterRecord, locationRecord
    });

    /**
     * -1 means unset; writeTo writes these only when above -1, so 0 is written but any negative
     * value is skipped.
     */
    long startTime = -1L;
    long endTime = -1L;
    /**
     * Header tag 5, with the same sentinel rule as the two times above.
     */
    int sequence = -1;

    /**
     * Caller-supplied buffer reused as each record's body; writeTo resets it before every record,
     * so anything already in it is lost.
     */
    @androidx.annotation.NonNull
    final ByteArrayOutputStream scratch;

    /**
     * Second caller-supplied buffer, used for a nested message inside a record body; it is also
     * reset before every record.
     */
    @androidx.annotation.NonNull
    final ByteArrayOutputStream tempBuffer;

    /**
     * Stores the given buffer references without copying them, so they stay shared with whoever
     * supplied them.
     */
    private TrackerPayload(@androidx.annotation.NonNull ByteArrayOutputStream scratch, @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer) {
        this.scratch = scratch;
        this.tempBuffer = tempBuffer;
    }

    /**
     * Sole way to get an instance; the caller owns the two buffers, and writeTo's resets wipe
     * whatever else was written to them.
     */
    @androidx.annotation.NonNull
    public static TrackerPayload create(
            @androidx.annotation.NonNull ByteArrayOutputStream scratch,
            @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
    ) {
        return new TrackerPayload(scratch, tempBuffer);
    }

    @Override
    @androidx.annotation.NonNull
    public String getContentType() {
        // Fixed generic binary type, whatever fields are set.
        return "application/octet-stream";
    }

    @Override
    public void writeTo(@androidx.annotation.NonNull OutputStream outputStream) throws IOException {
        // Version and session id are written with no guard; the numeric header fields only when
        // above -1, so startTime 0 is written while -1 or -7 is skipped.
        ProtoWriter.writeString(1, payloadVersion, outputStream);
        ProtoWriter.writeString(2, sessionId, outputStream);
        if (startTime > -1) ProtoWriter.writeLong(3, startTime, outputStream);
        if (endTime > -1) ProtoWriter.writeLong(4, endTime, outputStream);
        if (sequence > -1) ProtoWriter.writeInt(5, sequence, outputStream);
        // The raw bytes sit between the header fields and the first record.
        if (payload != null) {
            outputStream.write(payload);
        }
        // Both buffers are reset first so one record's bytes cannot leak into the next:
        // BaseRecord.write sends the whole of scratch, and the nested writers decide whether to
        // emit by tempBuffer's size.
        for (BaseRecord record : records) {
            scratch.reset();
            tempBuffer.reset();
            record.write(outputStream, scratch, tempBuffer);
        }
    }

    /**
     * Base of every record: a fixed tag plus a body built in scratch, which write wraps as one
     * message under that tag.
     */
    static abstract class BaseRecord {

        final int tag;

        protected BaseRecord(int tag) {
            this.tag = tag;
        }

        /**
         * Implementations append their fields to scratch and may use tempBuffer for one nested
         * message; both arrive empty from writeTo.
         */
        abstract void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException;

        final void write(
                @androidx.annotation.NonNull OutputStream outputStream,
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            writeBody(scratch, tempBuffer);
            // A record whose fields are all unset leaves scratch empty and contributes no bytes at
            // all, not even its tag.
            if (scratch.size() <= 0) return;
            ProtoWriter.writeMessage(tag, scratch, outputStream);
        }
    }

    /**
     * Adds helpers that drop any value FieldValidity.isSet rejects, for records whose integers
     * carry no sentinel checks of their own.
     */
    static abstract class IntFieldRecord extends BaseRecord {

        protected IntFieldRecord(int tag) {
            super(tag);
        }

        protected static void writeIntField(
                int tag,
                int value,
                @androidx.annotation.NonNull final OutputStream outputStream
        ) throws IOException {
            // What counts as unset is decided by FieldValidity, not by a -1 check here; the long
            // variant below follows the same rule.
            if (!FieldValidity.isSet(value)) return;
            ProtoWriter.writeInt(tag, value, outputStream);
        }

        protected static void writeLongField(
                int tag,
                long value,
                @androidx.annotation.NonNull final OutputStream outputStream
        ) throws IOException {
            if (!FieldValidity.isSet(value)) return;
            ProtoWriter.writeLong(tag, value, outputStream);
        }
    }

    /**
     * Tag 32 record of twelve integers, written at tags 1 to 12 in constructor order, each
     * filtered by writeIntField; each addIntBlock call appends a new instance.
     */
    static final class IntBlockRecord extends IntFieldRecord {

        final int fieldA;
        final int fieldB;
        final int fieldC;
        final int fieldD;
        final int fieldE;
        final int fieldF;
        final int fieldG;
        final int fieldH;
        final int fieldI;
        final int fieldJ;
        final int fieldK;
        final int fieldL;

        IntBlockRecord(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l) {
            super(32);
            fieldA = a;
            fieldB = b;
            fieldC = c;
            fieldD = d;
            fieldE = e;
            fieldF = f;
            fieldG = g;
            fieldH = h;
            fieldI = i;
            fieldJ = j;
            fieldK = k;
            fieldL = l;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            writeIntField(1, fieldA, scratch);
            writeIntField(2, fieldB, scratch);
            writeIntField(3, fieldC, scratch);
            writeIntField(4, fieldD, scratch);
            writeIntField(5, fieldE, scratch);
            writeIntField(6, fieldF, scratch);
            writeIntField(7, fieldG, scratch);
            writeIntField(8, fieldH, scratch);
            writeIntField(9, fieldI, scratch);
            writeIntField(10, fieldJ, scratch);
            writeIntField(11, fieldK, scratch);
            writeIntField(12, fieldL, scratch);
        }
    }

    /**
     * Tag 31 record for one attribute; addNamedValues appends one per list element, so three
     * attributes give three separate tag 31 messages.
     */
    static final class NamedValueRecord extends BaseRecord {

        @androidx.annotation.NonNull
        final Attributes.Attribute pair;

        protected NamedValueRecord(@androidx.annotation.NonNull Attributes.Attribute pair) {
            super(31);
            this.pair = pair;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            // The name and value are read from the stored attribute when writeTo runs, not when
            // the record is added.
            ProtoWriter.writeString(1, pair.name, scratch);
            ProtoWriter.writeString(2, pair.value, scratch);
        }
    }

    /**
     * Tag 29 record; the value goes to tag 1 and the name to tag 2.
     */
    final static class StringPairRecord extends BaseRecord {

        @androidx.annotation.Nullable
        final String name;
        @androidx.annotation.Nullable
        final String value;
        final int flag;

        StringPairRecord(
                @androidx.annotation.Nullable String name,
                @androidx.annotation.Nullable String value,
                int flag
        ) {
            super(29);
            this.name = name;
            this.value = value;
            this.flag = flag;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            ProtoWriter.writeString(1, value, scratch);
            ProtoWriter.writeString(2, name, scratch);
            // The flag has no sentinel check, so it is written for any value, -1 and 0 included.
            ProtoWriter.writeInt(3, flag, scratch);
        }
    }

    /**
     * Tag 28 record with the same string layout as StringPairRecord, plus three integers at tags
     * 3, 5 and 6.
     */
    final static class StringIntsRecord extends BaseRecord {

        @androidx.annotation.Nullable
        final String name;
        @androidx.annotation.Nullable
        final String value;
        final int intA;
        final int intB;
        final int intC;

        StringIntsRecord(
                @androidx.annotation.Nullable String name,
                @androidx.annotation.Nullable String value,
                int intA,
                int intB,
                int intC
        ) {
            super(28);
            this.name = name;
            this.value = value;
            this.intA = intA;
            this.intB = intB;
            this.intC = intC;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            ProtoWriter.writeString(1, value, scratch);
            ProtoWriter.writeString(2, name, scratch);
            // None of the three integers is filtered; each is written whatever its value.
            ProtoWriter.writeInt(3, intA, scratch);
            ProtoWriter.writeInt(5, intB, scratch);
            ProtoWriter.writeInt(6, intC, scratch);
        }
    }

    /**
     * Shared base of the tag 33 to 37 records: strings at tags 1 and 2 and three filtered integers
     * at 7, 8 and 9. Subclasses call super.writeBody first, then add tags 3 to 6 and sometimes 10.
     */
    static abstract class TextRecord extends IntFieldRecord {

        @androidx.annotation.Nullable
        final String name;
        @androidx.annotation.Nullable
        final String value;
        final int intA;
        final int intB;
        final int intC;

        protected TextRecord(
                int tag,
                @androidx.annotation.Nullable String name,
                @androidx.annotation.Nullable String value,
                int intA,
                int intB,
                int intC
        ) {
            super(tag);
            this.name = name;
            this.value = value;
            this.intA = intA;
            this.intB = intB;
            this.intC = intC;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            // Unlike StringPairRecord, the name goes to tag 1 and the value to tag 2.
            ProtoWriter.writeString(1, name, scratch);
            ProtoWriter.writeString(2, value, scratch);
            writeIntField(7, intA, scratch);
            writeIntField(8, intB, scratch);
            writeIntField(9, intC, scratch);
        }
    }

    /**
     * Tag 35 record; valueA to valueD go to tags 3 to 6 after the base fields, so in the bytes
     * tags 7 to 9 come before tags 3 to 6.
     */
    final static class TextFixRecord extends TextRecord {

        final int valueA;
        final int valueB;
        final int valueC;
        final int valueD;

        TextFixRecord(
                @androidx.annotation.Nullable String name,
                @androidx.annotation.Nullable String value,
                int valueA,
                int valueB,
                int valueC,
                int valueD,
                int intA,
                int intB,
                int intC
        ) {
            // The constructor takes name, value, valueA to valueD, then intA to intC, which become
            // the base class's tags 7 to 9.
            super(35, name, value, intA, intB, intC);
            this.valueA = valueA;
            this.valueB = valueB;
            this.valueC = valueC;
            this.valueD = valueD;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            super.writeBody(scratch, tempBuffer);
            writeIntField(3, valueA, scratch);
            writeIntField(4, valueB, scratch);
            writeIntField(5, valueC, scratch);
            writeIntField(6, valueD, scratch);
        }
    }

    /**
     * Tag 34 record: the TextFixRecord layout plus valueE, the last constructor argument, at tag
     * 10.
     */
    final static class TextSizedRecord extends TextRecord {

        final int valueA;
        final int valueB;
        final int valueC;
        final int valueD;
        final int valueE;

        TextSizedRecord(
                @androidx.annotation.Nullable String name,
                @androidx.annotation.Nullable String value,
                int valueA,
                int valueB,
                int valueC,
                int valueD,
                int intA,
                int intB,
                int intC,
                int valueE
        ) {
            super(34, name, value, intA, intB, intC);
            this.valueA = valueA;
            this.valueB = valueB;
            this.valueC = valueC;
            this.valueD = valueD;
            this.valueE = valueE;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            super.writeBody(scratch, tempBuffer);
            writeIntField(3, valueA, scratch);
            writeIntField(4, valueB, scratch);
            writeIntField(5, valueC, scratch);
            writeIntField(6, valueD, scratch);
            writeIntField(10, valueE, scratch);
        }
    }

    /**
     * Tag 33 record with the same fields and tags as TextSizedRecord; only the record tag differs.
     */
    final static class TextWindowRecord extends TextRecord {

        final int valueA;
        final int valueB;
        final int valueC;
        final int valueD;
        final int valueE;

        TextWindowRecord(
                @androidx.annotation.Nullable String name,
                @androidx.annotation.Nullable String value,
                int valueA,
                int valueB,
                int valueC,
                int valueD,
                int intA,
                int intB,
                int intC,
                int valueE
        ) {
            super(33, name, value, intA, intB, intC);
            this.valueA = valueA;
            this.valueB = valueB;
            this.valueC = valueC;
            this.valueD = valueD;
            this.valueE = valueE;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            super.writeBody(scratch, tempBuffer);
            writeIntField(3, valueA, scratch);
            writeIntField(4, valueB, scratch);
            writeIntField(5, valueC, scratch);
            writeIntField(6, valueD, scratch);
            writeIntField(10, valueE, scratch);
        }
    }

    /**
     * Tag 36 record with the same fields and tags as TextFixRecord; only the record tag differs.
     */
    final static class TextSpanRecord extends TextRecord {

        final int valueA;
        final int valueB;
        final int valueC;
        final int valueD;

        TextSpanRecord(
                @androidx.annotation.Nullable String name,
                @androidx.annotation.Nullable String value,
                int valueA,
                int valueB,
                int valueC,
                int valueD,
                int intA,
                int intB,
                int intC
        ) {
            super(36, name, value, intA, intB, intC);
            this.valueA = valueA;
            this.valueB = valueB;
            this.valueC = valueC;
            this.valueD = valueD;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            super.writeBody(scratch, tempBuffer);
            writeIntField(3, valueA, scratch);
            writeIntField(4, valueB, scratch);
            writeIntField(5, valueC, scratch);
            writeIntField(6, valueD, scratch);
        }
    }

    /**
     * Tag 37 record whose tag 3 holds a long rather than an int, written through writeLongField.
     */
    final static class LongTextRecord extends TextRecord {

        final long elapsedMs;
        final int count;
        final int flagA;
        final int flagB;

        LongTextRecord(
                @androidx.annotation.Nullable String name,
                @androidx.annotation.Nullable String value,
                long timestamp,
                int count,
                int flagA,
                int flagB,
                int intA,
                int intB,
                int intC
        ) {
            super(37, name, value, intA, intB, intC);
            // The constructor argument named timestamp is stored in elapsedMs.
            this.elapsedMs = timestamp;
            this.count = count;
            this.flagA = flagA;
            this.flagB = flagB;
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            super.writeBody(scratch, tempBuffer);
            writeLongField(3, elapsedMs, scratch);
            writeIntField(4, count, scratch);
            writeIntField(5, flagA, scratch);
            writeIntField(6, flagB, scratch);
        }
    }

    /**
     * Tag 26 record: the doubles use NaN for unset, timeMs uses -1 or below, and accuracy uses
     * exactly -1.
     */
    static final class LocationRecord extends BaseRecord {

        int accuracy = -1;
        double latitude = Double.NaN;
        double longitude = Double.NaN;
        double speed = Double.NaN;
        double altitude = Double.NaN;
        long timeMs = -1L;

        LocationRecord() {
            super(26);
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            // Each value is checked on its own, so a partly filled record writes only its set
            // values.
            if (!Double.isNaN(latitude)) ProtoWriter.writeDouble(1, latitude, scratch);
            if (!Double.isNaN(longitude)) ProtoWriter.writeDouble(2, longitude, scratch);
            if (!Double.isNaN(speed)) ProtoWriter.writeDouble(3, speed, scratch);
            if (!Double.isNaN(altitude)) ProtoWriter.writeDouble(4, altitude, scratch);
            // timeMs 0 is written, and accuracy -2 is written too, because only -1 counts as unset
            // there.
            if (timeMs > -1) ProtoWriter.writeLong(5, timeMs, scratch);
            if (accuracy != -1) ProtoWriter.writeInt(6, accuracy, scratch);
        }
    }

    /**
     * Tag 27 record of integer counters; the clearCounter methods set some of them to 0, which
     * counts as set and is written.
     */
    static final class CounterRecord extends BaseRecord {

        int counterB = -1;
        int counterC = -1;
        int counterD = -1;
        int counterE = -1;
        int counterF = -1;
        int counterG = -1;
        int counterH = -1;
        int counterI = -1;
        int counterJ = -1;
        int counterK = -1;
        int counterL = -1;
        int counterM = -1;
        int counterN = -1;
        int counterO = -1;

        CounterRecord() {
            super(27);
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            // Two sentinel rules are mixed here: B, F and G skip every negative value, the rest
            // skip only -1. For example counterB of -5 is dropped while counterC of -5 is written.
            // Output tags run 1 to 9, then 11 to 15.
            if (counterB > -1) ProtoWriter.writeInt(1, counterB, scratch);
            if (counterC != -1) ProtoWriter.writeInt(2, counterC, scratch);
            if (counterD != -1) ProtoWriter.writeInt(3, counterD, scratch);
            if (counterE != -1) ProtoWriter.writeInt(4, counterE, scratch);
            if (counterF > -1) ProtoWriter.writeInt(5, counterF, scratch);
            if (counterG > -1) ProtoWriter.writeInt(6, counterG, scratch);
            if (counterH != -1) ProtoWriter.writeInt(7, counterH, scratch);
            if (counterI != -1) ProtoWriter.writeInt(8, counterI, scratch);
            if (counterJ != -1) ProtoWriter.writeInt(9, counterJ, scratch);
            if (counterK != -1) ProtoWriter.writeInt(11, counterK, scratch);
            if (counterL != -1) ProtoWriter.writeInt(12, counterL, scratch);
            if (counterM != -1) ProtoWriter.writeInt(13, counterM, scratch);
            if (counterN != -1) ProtoWriter.writeInt(14, counterN, scratch);
            if (counterO != -1) ProtoWriter.writeInt(15, counterO, scratch);
        }
    }

    /**
     * Tag 25 record: two integers with -1 as unset, five strings and a byte array.
     */
    static final class DeviceRecord extends BaseRecord {

        int powerLevel = -1;
        int deviceCode = -1;
        @androidx.annotation.Nullable
        String model;
        @androidx.annotation.Nullable
        String serial;
        @androidx.annotation.Nullable
        String hardware;
        @androidx.annotation.Nullable
        String firmware;
        @androidx.annotation.Nullable
        String deviceId;
        @androidx.annotation.Nullable
        byte[] blob;

        DeviceRecord() {
            super(25);
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            // The integers are written first, so tag 7 precedes tags 2 to 6 and tag 8 in the
            // bytes.
            if (powerLevel != -1) ProtoWriter.writeInt(1, powerLevel, scratch);
            if (deviceCode != -1) ProtoWriter.writeInt(7, deviceCode, scratch);
            ProtoWriter.writeString(2, model, scratch);
            ProtoWriter.writeString(3, serial, scratch);
            ProtoWriter.writeString(4, hardware, scratch);
            ProtoWriter.writeString(5, firmware, scratch);
            ProtoWriter.writeString(6, deviceId, scratch);
            // The blob is passed on even when null; what happens then is left to
            // ProtoWriter.writeBytes.
            ProtoWriter.writeBytes(8, blob, scratch);
        }
    }

    /**
     * Tag 24 record of three strings, filled by setDeviceModel, setDeviceBrand and
     * setDeviceManufacturer.
     */
    static final class ThreeStringRecord extends BaseRecord {

        @androidx.annotation.Nullable
        String model;
        @androidx.annotation.Nullable
        String brand;
        @androidx.annotation.Nullable
        String manufacturer;

        ThreeStringRecord() {
            super(24);
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            ProtoWriter.writeString(1, model, scratch);
            ProtoWriter.writeString(2, brand, scratch);
            ProtoWriter.writeString(3, manufacturer, scratch);
        }
    }

    static final class AppInfoRecord extends BaseRecord {

        /**
         * Nested message written inside AppInfoRecord under tag 31; flag and order stay -1 until
         * the provider setters store 1 or 0.
         */
        static final class ProviderInfo {

            @androidx.annotation.Nullable
            String name;
            @androidx.annotation.Nullable
            String label;
            @androidx.annotation.Nullable
            String tag;
            int flag = -1;
            int order = -1;

            /**
             * Writes into the buffer it is given, which AppInfoRecord passes as the empty
             * tempBuffer.
             */
            void writeBody(@androidx.annotation.NonNull ByteArrayOutputStream outputStream) throws IOException {
                ProtoWriter.writeString(1, name, outputStream);
                ProtoWriter.writeString(2, label, outputStream);
                if (flag != -1) ProtoWriter.writeInt(3, flag, outputStream);
                ProtoWriter.writeString(4, tag, outputStream);
                if (order != -1) ProtoWriter.writeInt(5, order, outputStream);
            }
        }

        @androidx.annotation.Nullable
        String appName;
        @androidx.annotation.Nullable
        String osVersion;
        @androidx.annotation.Nullable
        String sdkVersion;
        @androidx.annotation.Nullable
        String operator;
        @androidx.annotation.Nullable
        String networkName;
        @androidx.annotation.Nullable
        String networkType;
        @androidx.annotation.Nullable
        String simOperator;
        @androidx.annotation.Nullable
        String locale;
        /**
         * One instance per record, filled in place by setPackageName, setPrimaryProvider and
         * setSecondaryProvider.
         */
        @androidx.annotation.NonNull
        final ProviderInfo providerInfo = new ProviderInfo();
        int providerOrder = -1;
        int simState = -1;
        int sdkLevel = -1;
        int powerMode = -1;
        int satelliteCount = -1;
        /**
         * The float fields use NaN for unset rather than -1, so 0 and negative values are written.
         */
        float horizontalAccuracy = Float.NaN;
        float speedAccuracy = Float.NaN;
        float bearingAccuracy = Float.NaN;
        int signalStrength = -1;
        int batteryLevel = -1;
        long bootTime = -1L;
        long wallTime = -1L;
        long uptime = -1L;
        long elapsedRealtime = -1L;
        int memoryUsage = -1;
        int storageUsage = -1;
        @androidx.annotation.Nullable
        String buildTag;

        AppInfoRecord() {
            super(23);
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            // The provider message is built first in tempBuffer and copied into scratch under tag
            // 31 only if non-empty, so it leads the body. This depends on tempBuffer being empty
            // on entry, which writeTo's reset ensures.
            providerInfo.writeBody(tempBuffer);
            if (tempBuffer.size() > 0) ProtoWriter.writeMessage(31, tempBuffer, scratch);
            if (providerOrder != -1) ProtoWriter.writeInt(1, providerOrder, scratch);
            ProtoWriter.writeString(2, appName, scratch);
            ProtoWriter.writeString(3, osVersion, scratch);
            ProtoWriter.writeString(4, sdkVersion, scratch);
            ProtoWriter.writeString(5, operator, scratch);
            ProtoWriter.writeString(6, networkName, scratch);
            ProtoWriter.writeString(7, networkType, scratch);
            ProtoWriter.writeString(8, simOperator, scratch);
            // providerOrder, simState and memoryUsage skip only -1; the other integers and longs
            // in this record skip every negative value, so batteryLevel -3 is dropped but
            // memoryUsage -3 is written.
            if (simState != -1) ProtoWriter.writeInt(9, simState, scratch);
            if (sdkLevel > -1) ProtoWriter.writeInt(10, sdkLevel, scratch);
            if (powerMode > -1) ProtoWriter.writeInt(11, powerMode, scratch);
            if (satelliteCount > -1) ProtoWriter.writeInt(12, satelliteCount, scratch);
            if (!Float.isNaN(horizontalAccuracy)) ProtoWriter.writeFloat(13, horizontalAccuracy, scratch);
            if (!Float.isNaN(speedAccuracy)) ProtoWriter.writeFloat(14, speedAccuracy, scratch);
            if (!Float.isNaN(bearingAccuracy)) ProtoWriter.writeFloat(15, bearingAccuracy, scratch);
            ProtoWriter.writeString(16, locale, scratch);
            if (signalStrength > -1) ProtoWriter.writeInt(17, signalStrength, scratch);
            if (batteryLevel > -1) ProtoWriter.writeInt(18, batteryLevel, scratch);
            if (bootTime > -1) ProtoWriter.writeLong(19, bootTime, scratch);
            if (wallTime > -1) ProtoWriter.writeLong(20, wallTime, scratch);
            if (uptime > -1) ProtoWriter.writeLong(21, uptime, scratch);
            if (elapsedRealtime > -1) ProtoWriter.writeLong(22, elapsedRealtime, scratch);
            if (memoryUsage != -1) ProtoWriter.writeInt(23, memoryUsage, scratch);
            if (storageUsage > -1) ProtoWriter.writeInt(24, storageUsage, scratch);
            ProtoWriter.writeString(25, buildTag, scratch);
        }
    }

    /**
     * Tag 22 record of seven string arrays and two integers.
     */
    static final class ArrayRecord extends BaseRecord {

        @androidx.annotation.Nullable
        String[] tagsD;
        @androidx.annotation.Nullable
        String[] tagsE;
        @androidx.annotation.Nullable
        String[] tagsF;
        @androidx.annotation.Nullable
        String[] tagsG;
        @androidx.annotation.Nullable
        String[] tagsH;
        @androidx.annotation.Nullable
        String[] tagsI;
        @androidx.annotation.Nullable
        String[] tagsJ;
        int tagMode = -1;
        int tagCount = -1;

        ArrayRecord() {
            super(22);
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            // tagMode skips only -1 while tagCount skips any negative value; the arrays follow at
            // tags 3 to 9 in field order D to J.
            if (tagMode != -1) ProtoWriter.writeInt(1, tagMode, scratch);
            if (tagCount > -1) ProtoWriter.writeInt(2, tagCount, scratch);
            // Each array goes to ProtoWriter.writeStrings, which decides how its elements, or a
            // null array, are written.
            ProtoWriter.writeStrings(3, tagsD, scratch);
            ProtoWriter.writeStrings(4, tagsE, scratch);
            ProtoWriter.writeStrings(5, tagsF, scratch);
            ProtoWriter.writeStrings(6, tagsG, scratch);
            ProtoWriter.writeStrings(7, tagsH, scratch);
            ProtoWriter.writeStrings(8, tagsI, scratch);
            ProtoWriter.writeStrings(9, tagsJ, scratch);
        }
    }

    /**
     * Tag 21 record, first in the output; it holds a nested detail message plus four strings at
     * tags 1 to 4.
     */
    static final class SessionRecord extends BaseRecord {

        /**
         * Nested message under tag 31 holding a session id and a start value; the start is written
         * unless it is exactly -1.
         */
        static final class SessionDetail {

            @androidx.annotation.Nullable
            String sessionId;
            long sessionStart = -1L;

            void writeBody(@androidx.annotation.NonNull ByteArrayOutputStream outputStream) throws IOException {
                ProtoWriter.writeString(1, sessionId, outputStream);
                if (sessionStart != -1) ProtoWriter.writeLong(2, sessionStart, outputStream);
            }
        }

        @androidx.annotation.NonNull
        final SessionDetail detail = new SessionDetail();
        @androidx.annotation.Nullable
        String packageName;
        @androidx.annotation.Nullable
        String sessionDevice;
        @androidx.annotation.Nullable
        String sessionRegion;
        @androidx.annotation.Nullable
        String sessionLabel;

        SessionRecord() {
            super(21);
        }

        @Override
        void writeBody(
                @androidx.annotation.NonNull ByteArrayOutputStream scratch,
                @androidx.annotation.NonNull ByteArrayOutputStream tempBuffer
        ) throws IOException {
            // Same pattern as AppInfoRecord: the detail is built in tempBuffer and placed at the
            // front of scratch only if it wrote anything.
            detail.writeBody(tempBuffer);
            if (tempBuffer.size() > 0) ProtoWriter.writeMessage(31, tempBuffer, scratch);
            ProtoWriter.writeString(1, packageName, scratch);
            ProtoWriter.writeString(2, sessionDevice, scratch);
            ProtoWriter.writeString(3, sessionRegion, scratch);
            ProtoWriter.writeString(4, sessionLabel, scratch);
        }
    }

    /**
     * Fills the app record's tag 15 float, written unless NaN.
     */
    public void setBearingAccuracy(float value) {
        appRecord.bearingAccuracy = value;
    }

    /**
     * counterF is tag 5 of the counter record and is skipped when negative.
     */
    public void setCounterF(int value) {
        counterRecord.counterF = value;
    }

    /**
     * Each call appends a new record, so repeated calls give repeated tag 32 messages in call
     * order, after all fixed records.
     */
    public void addIntBlock(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l) {
        records.add(new IntBlockRecord(a, b, c, d, e, f, g, h, i, j, k, l));
    }

    /**
     * The second argument is stored in the device record's model field, tag 2, beside powerLevel
     * at tag 1.
     */
    public void setDeviceInfo(int powerLevel, @androidx.annotation.Nullable String validationUrl) {
        deviceRecord.powerLevel = powerLevel;
        deviceRecord.model = validationUrl;
    }

    public void setElapsedRealtime(long value) {
        appRecord.elapsedRealtime = value;
    }

    /**
     * Overwrites all six location fields at once; getSpeed's float is widened to double, getTime
     * gives milliseconds, and accuracy is the caller's value rather than one read from the
     * Location.
     */
    public void setLocation(@androidx.annotation.NonNull Location location, int accuracy) {
        locationRecord.longitude = location.getLongitude();
        locationRecord.latitude = location.getLatitude();
        locationRecord.altitude = location.getAltitude();
        locationRecord.speed = location.getSpeed();
        locationRecord.timeMs = location.getTime();
        locationRecord.accuracy = accuracy;
    }

    /**
     * Fills the nested provider message's tag 1 in the app record.
     */
    public void setPackageName(@androidx.annotation.NonNull String value) {
        appRecord.providerInfo.name = value;
    }

    /**
     * The int start is widened to long; passing -1 leaves the start unwritten.
     */
    public void setSessionDetail(@androidx.annotation.NonNull String sessionId, int sessionStart) {
        sessionRecord.detail.sessionId = sessionId;
        sessionRecord.detail.sessionStart = sessionStart;
    }

    /**
     * Each add method appends after the fixed records and after earlier additions; no method
     * removes them, so a reused instance writes them again on every writeTo.
     */
    public void addStringPair(@androidx.annotation.Nullable String name, @androidx.annotation.Nullable String value, int flag) {
        records.add(new StringPairRecord(name, value, flag));
    }

    public void addStringInts(@androidx.annotation.Nullable String name, @androidx.annotation.Nullable String value, int intA, int intB, int intC) {
        records.add(new StringIntsRecord(name, value, intA, intB, intC));
    }

    public void addTextSpan(@androidx.annotation.Nullable String name, @androidx.annotation.Nullable String value, int valueA, int valueB, int valueC, int valueD, int intA, int intB, int intC) {
        records.add(new TextSpanRecord(name, value, valueA, valueB, valueC, valueD, intA, intB, intC));
    }

    public void addTextWindow(@androidx.annotation.Nullable String name, @androidx.annotation.Nullable String value, int valueA, int valueB, int valueC, int valueD, int intA, int intB, int intC, int valueE) {
        records.add(new TextWindowRecord(name, value, valueA, valueB, valueC, valueD, intA, intB, intC, valueE));
    }

    public void addLongText(@androidx.annotation.Nullable String name, @androidx.annotation.Nullable String value, long timestamp, int count, int flagA, int flagB, int intA, int intB, int intC) {
        records.add(new LongTextRecord(name, value, timestamp, count, flagA, flagB, intA, intB, intC));
    }

    /**
     * The boolean is stored as 1 or 0, so after any call the nested tag 3 is written.
     */
    public void setPrimaryProvider(@androidx.annotation.Nullable String label, boolean flag) {
        appRecord.providerInfo.label = label;
        appRecord.providerInfo.flag = flag ? 1 : 0;
    }

    /**
     * One record per element, in the list's iteration order; an empty list adds nothing.
     */
    public void addNamedValues(@androidx.annotation.NonNull List<Attributes.Attribute> pairs) {
        for (Attributes.Attribute value : pairs) {
            records.add(new NamedValueRecord(value));
        }
    }

    /**
     * The array reference is stored as given, so changes made to it before writeTo show up in the
     * output.
     */
    public void setRawData(@androidx.annotation.NonNull byte[] data) {
        payload = data;
    }

    public void setTagsH(@androidx.annotation.NonNull String[] value) {
        arrayRecord.tagsH = value;
    }

    /**
     * Setting 0 instead of -1 makes counterH appear in the output with value 0; each other
     * clearCounter method works the same way on its own counter.
     */
    public void clearCounterH() {
        counterRecord.counterH = 0;
    }

    public void setHorizontalAccuracy(float value) {
        appRecord.horizontalAccuracy = value;
    }

    public void setCounterG(int value) {
        counterRecord.counterG = value;
    }

    public void setWallTime(long value) {
        appRecord.wallTime = value;
    }

    /**
     * Stores into the session record's sessionDevice, tag 2.
     */
    public void setSessionSubject(@androidx.annotation.NonNull String value) {
        sessionRecord.sessionDevice = value;
    }

    public void addTextFix(@androidx.annotation.Nullable String name, @androidx.annotation.Nullable String value, int valueA, int valueB, int valueC, int valueD, int intA, int intB, int intC) {
        records.add(new TextFixRecord(name, value, valueA, valueB, valueC, valueD, intA, intB, intC));
    }

    public void addTextSized(@androidx.annotation.Nullable String name, @androidx.annotation.Nullable String value, int valueA, int valueB, int valueC, int valueD, int intA, int intB, int intC, int valueE) {
        records.add(new TextSizedRecord(name, value, valueA, valueB, valueC, valueD, intA, intB, intC, valueE));
    }

    /**
     * As with setPrimaryProvider, the boolean becomes 1 or 0, so nested tag 5 is written after any
     * call.
     */
    public void setSecondaryProvider(@androidx.annotation.Nullable String tag, boolean order) {
        appRecord.providerInfo.tag = tag;
        appRecord.providerInfo.order = order ? 1 : 0;
    }

    /**
     * Becomes tag 8 of the device record; the array is stored without copying.
     */
    public void setDeviceBlob(@androidx.annotation.NonNull byte[] value) {
        deviceRecord.blob = value;
    }

    public void setTagsF(@androidx.annotation.NonNull String[] value) {
        arrayRecord.tagsF = value;
    }

    public void clearCounterM() {
        counterRecord.counterM = 0;
    }

    public void setSpeedAccuracy(float value) {
        appRecord.speedAccuracy = value;
    }

    public void setCounterB(int value) {
        counterRecord.counterB = value;
    }

    public void setUptime(long value) {
        appRecord.uptime = value;
    }

    /**
     * Sets the header session id at tag 2, not the id inside SessionRecord's detail.
     */
    public void setSessionId(@androidx.annotation.NonNull String value) {
        sessionId = value;
    }

    public void setTagsG(@androidx.annotation.NonNull String[] value) {
        arrayRecord.tagsG = value;
    }

    /**
     * Tag 19 of the app record, skipped when negative.
     */
    public void setBootTime(long value) {
        appRecord.bootTime = value;
    }

    public void clearCounterK() {
        counterRecord.counterK = 0;
    }

    public void setSessionRegion(@androidx.annotation.NonNull String value) {
        sessionRecord.sessionRegion = value;
    }

    public void setTagsD(@androidx.annotation.NonNull String[] value) {
        arrayRecord.tagsD = value;
    }

    /**
     * Tag 2 of the array record, skipped when negative.
     */
    public void setTagCount(int value) {
        arrayRecord.tagCount = value;
    }

    public void clearCounterL() {
        counterRecord.counterL = 0;
    }

    /**
     * Tag 18 of the app record, skipped when negative.
     */
    public void setBatteryLevel(int value) {
        appRecord.batteryLevel = value;
    }

    /**
     * Header tag 3, written only when above -1.
     */
    public void setStartTime(long value) {
        startTime = value;
    }

    public void setSessionLabel(@androidx.annotation.NonNull String value) {
        sessionRecord.sessionLabel = value;
    }

    public void setTagsI(@androidx.annotation.NonNull String[] value) {
        arrayRecord.tagsI = value;
    }

    public void setSignalStrength(int value) {
        appRecord.signalStrength = value;
    }

    /**
     * Header tag 4, written only when above -1.
     */
    public void setEndTime(long value) {
        endTime = value;
    }

    /**
     * Stores into the session record's packageName, tag 1.
     */
    public void setSessionTag(@androidx.annotation.NonNull String value) {
        sessionRecord.packageName = value;
    }

    public void setTagsJ(@androidx.annotation.NonNull String[] value) {
        arrayRecord.tagsJ = value;
    }

    public void clearCounterI() {
        counterRecord.counterI = 0;
    }

    public void setDeviceCode(int value) {
        deviceRecord.deviceCode = value;
    }

    public void setNetworkName(@androidx.annotation.NonNull String value) {
        appRecord.networkName = value;
    }

    public void setTagsE(@androidx.annotation.NonNull String[] value) {
        arrayRecord.tagsE = value;
    }

    public void clearCounterJ() {
        counterRecord.counterJ = 0;
    }

    public void setNetworkType(@androidx.annotation.NonNull String value) {
        appRecord.networkType = value;
    }

    /**
     * Header tag 5, written only when above -1.
     */
    public void setSequence(int value) {
        sequence = value;
    }

    public void clearCounterN() {
        counterRecord.counterN = 0;
    }

    /**
     * Tag 25, the last field of the app record.
     */
    public void setBuildTag(String buildTag) {
        this.appRecord.buildTag = buildTag;
    }

    /**
     * Tag 12 of the app record, skipped when negative.
     */
    public void setSatelliteCount(int value) {
        appRecord.satelliteCount = value;
    }

    public void clearCounterO() {
        counterRecord.counterO = 0;
    }

    public void clearCounterD() {
        counterRecord.counterD = 0;
    }

    /**
     * Tag 1 of the array record, written for any value other than -1.
     */
    public void setTagMode(int value) {
        arrayRecord.tagMode = value;
    }

    public void setNetworkOperator(@androidx.annotation.NonNull String value) {
        appRecord.operator = value;
    }

    public void clearCounterE() {
        counterRecord.counterE = 0;
    }

    /**
     * Stores into the app record's powerMode, tag 11, skipped when negative.
     */
    public void setPowerLevel(int value) {
        appRecord.powerMode = value;
    }

    public void setLocale(@androidx.annotation.NonNull String value) {
        appRecord.locale = value;
    }

    public void clearCounterC() {
        counterRecord.counterC = 0;
    }

    /**
     * Stores into the app record's providerOrder, tag 1, written unless it is -1.
     */
    public void setBatteryStatus(int value) {
        appRecord.providerOrder = value;
    }

    public void setSimOperator(@androidx.annotation.NonNull String operator) {
        this.appRecord.simOperator = operator;
    }

    /**
     * Only the value 1 is stored; any other value leaves simState as it was, -1 if never set, in
     * which case tag 9 is omitted.
     */
    public void setAirplaneMode(int value) {
        if (value == 1) appRecord.simState = value;
    }

    public void setDeviceModel(@androidx.annotation.NonNull String value) {
        identityRecord.model = value;
    }

    /**
     * Tag 23 of the app record, written for any value other than -1.
     */
    public void setMemoryUsage(int value) {
        appRecord.memoryUsage = value;
    }

    public void setDeviceBrand(@androidx.annotation.NonNull String value) {
        identityRecord.brand = value;
    }

    /**
     * Tag 24 of the app record, skipped when negative.
     */
    public void setStorageUsage(int value) {
        appRecord.storageUsage = value;
    }

    public void setDeviceManufacturer(@androidx.annotation.NonNull String value) {
        identityRecord.manufacturer = value;
    }

    /**
     * Stores into the integer sdkLevel, tag 10; setAppBuild fills the separate string field
     * sdkVersion at tag 4.
     */
    public void setSdkVersion(int version) {
        appRecord.sdkLevel = version;
    }

    public void setOsVersion(@androidx.annotation.NonNull String value) {
        appRecord.osVersion = value;
    }

    /**
     * Fills the app record's appName, tag 2.
     */
    public void setAppVersion(@androidx.annotation.NonNull String value) {
        appRecord.appName = value;
    }

    /**
     * Tag 4 of the device record; the serial, device id and firmware setters below fill tags 3, 6
     * and 5.
     */
    public void setHardwareId(@androidx.annotation.NonNull String value) {
        deviceRecord.hardware = value;
    }

    public void setSerialNumber(@androidx.annotation.NonNull String value) {
        deviceRecord.serial = value;
    }

    public void setDeviceId(@androidx.annotation.NonNull String value) {
        deviceRecord.deviceId = value;
    }

    public void setFirmwareVersion(@androidx.annotation.NonNull String value) {
        deviceRecord.firmware = value;
    }

    /**
     * Fills the app record's string sdkVersion, tag 4.
     */
    public void setAppBuild(@androidx.annotation.NonNull String value) {
        appRecord.sdkVersion = value;
    }
}

/*
 * Encodes and decodes a group 13, variation 2 object: a status byte followed by a 48-bit time of
 * occurrence. Encode writes the status and then the six time bytes itself. Decode reads the status
 * and hands the time to TimestampDecoder. The static block registers the serializer under group
 * 13, variation 2 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g13;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group13Variation2 implements Dnp3Object {
    public static final int GROUP = 13;
    public static final int VARIATION = 2;

    private final byte statusCode;
    private final long timeOfOccurrence;

    public Group13Variation2(byte statusCode, long timeOfOccurrence) {
        this.statusCode = statusCode;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public byte getStatusCode() {
        return statusCode;
    }

    public long getTimeOfOccurrence() {
        return timeOfOccurrence;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    @Override
    public String toString() {
        return String.format(
                "Group13Variation2 [statusCode=0x%x, timeOfOccurrence=%d]",
                statusCode,
                timeOfOccurrence
        );
    }

    public static class Serializer implements Dnp3Serializer<Group13Variation2> {
        @Override
        public ByteBuf encode(Group13Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getStatusCode());
            // 48-bit time of occurrence, least significant byte first, as decode reads it.
            for (int i = 0; i < 6; i++) {
                // The shift brings byte i to the bottom and the mask keeps it, so 0x010203040506
                // is written as 06 05 04 03 02 01. Bits above 47 are dropped, giving seven bytes
                // per object in total.
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group13Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The status is read first because encode writes it first. readByte gives a signed
            // value, matching the byte field, so 0xFF becomes -1.
            byte statusCode = buffer.readByte();
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group13Variation2(statusCode, timeOfOccurrence);
        }
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

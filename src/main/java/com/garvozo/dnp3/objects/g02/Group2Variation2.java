/*
 * Holds a flag octet plus a time value for group 2, variation 2, written as the flag followed by
 * six time octets. encode lays out the time bytes itself, while decode hands them to
 * TimestampDecoder.readTimestamp, so any change to the time layout must be made in both places.
 * The static block registers the Serializer with SerializerRegistry at class initialization.
 */
package com.garvozo.dnp3.objects.g02;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group2Variation2 implements Dnp3Object {

    public static final int GROUP = 2;
    public static final int VARIATION = 2;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    private final long timeOfOccurrence;

    public Group2Variation2(byte flagOctet, long timeOfOccurrence) {
        this.flagOctet = flagOctet;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public byte getFlagOctet() {
        return flagOctet;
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

    public static class Serializer implements Dnp3Serializer<Group2Variation2> {

        @Override
        public ByteBuf encode(Group2Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());

            // Writes only the low 48 bits, least significant octet first. Example: 0x0102030405
            // goes out as 05 04 03 02 01 00, and any bits above bit 47 are dropped.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group2Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Reads the flag before the time, in the same order encode writes them.
            byte flagOctet = buffer.readByte();
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group2Variation2(flagOctet, timeOfOccurrence);
        }
    }
}

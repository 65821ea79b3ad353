/*
 * Models an object made of a flag byte plus a 48-bit time of occurrence, with a nested serializer
 * registered under group 11, variation 2 during class initialization. Encoding emits seven bytes,
 * the flag and then the time in six bytes starting from the lowest. Decoding reads the flag itself
 * and leaves the time bytes to TimestampDecoder, so the field order must match in both directions.
 */
package com.garvozo.dnp3.objects.g11;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Binary output event - with time
 */
public class Group11Variation2 implements Dnp3Object {

    public static final int GROUP = 11;
    public static final int VARIATION = 2;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * Kept as a long, but only its low 48 bits reach the wire.
     */
    private final long timeOfOccurrence;

    public Group11Variation2(byte flagOctet, long timeOfOccurrence) {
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

    public static class Serializer implements Dnp3Serializer<Group11Variation2> {

        @Override
        public ByteBuf encode(Group11Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // 48-bit timestamp, least significant byte first
            for(int i=0; i<6; i++) {
                // The i-th pass writes bits 8*i to 8*i+7. For example, 0x0A0B0C writes 0C 0B 0A 00
                // 00 00, and bits above bit 47 are discarded.
                int b = (int) (object.getTimeOfOccurrence()>>(i*8))&0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group11Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Runs after the flag byte has been read, so TimestampDecoder starts at the first time
            // byte.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);
            return new Group11Variation2(flagOctet, timeOfOccurrence);
        }
    }
}

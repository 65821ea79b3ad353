/*
 * Holds one deadband number for group 34 variation 2 and converts it to and from four bytes of a
 * Netty buffer. The nested Serializer is registered under 34/2 when the class initializes. The
 * value is kept in a long because decode reads the four bytes as unsigned, and encode narrows it
 * back to an int before writing.
 */
package com.garvozo.dnp3.objects.g34;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Class to represent a Group 34 Variation 2 DNP3 object (32 bit unsigned integer)
 */
public class Group34Variation2 implements Dnp3Object {
    public static final int GROUP = 34;
    public static final int VARIATION = 2;
    /**
     * A long, so that every unsigned 32-bit value from readUnsignedInt fits without turning
     * negative.
     */
    private final long deadbandValue;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group34Variation2(long deadbandValue) {
        this.deadbandValue = deadbandValue;
    }

    public long getDeadbandValue() {
        return deadbandValue;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group34Variation2> {

        @Override
        public ByteBuf encode(Group34Variation2 object, ByteBuf buffer) throws SerializationException {
            // The cast keeps the low 32 bits, so 0 to 4294967295 survive a round trip: 4294967295
            // becomes int -1, is written as 0xFFFFFFFF, and readUnsignedInt returns 4294967295
            // again.
            buffer.writeInt((int) object.getDeadbandValue());
            return buffer;
        }

        @Override
        public Group34Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Consumes exactly four bytes; if fewer are readable, Netty throws
            // IndexOutOfBoundsException.
            return new Group34Variation2(buffer.readUnsignedInt());
        }
    }
}

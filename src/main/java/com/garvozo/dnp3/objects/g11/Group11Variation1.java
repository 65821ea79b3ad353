/*
 * Models an object carrying only a flag byte, with a nested serializer registered under group 11,
 * variation 1 as a side effect of class initialization. Each encode appends one byte and each
 * decode consumes one, so consecutive objects pack back to back.
 */
package com.garvozo.dnp3.objects.g11;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Binary output event - without time
 */
public class Group11Variation1 implements Dnp3Object {

    public static final int GROUP = 11;
    public static final int VARIATION = 1;

    static {
        // Executes once when the class is initialized, keyed by the GROUP and VARIATION constants.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;

    public Group11Variation1(byte flagOctet) {
        this.flagOctet = flagOctet;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group11Variation1> {

        @Override
        public ByteBuf encode(Group11Variation1 object, ByteBuf buffer) throws SerializationException {
            // Only the low eight bits are written, and those are all a byte holds, so nothing is
            // lost.
            buffer.writeByte(object.getFlagOctet());
            return buffer;
        }

        @Override
        public Group11Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Advances the reader index by one; Netty throws IndexOutOfBoundsException if no byte
            // remains.
            byte flagOctet = buffer.readByte();
            return new Group11Variation1(flagOctet);
        }
    }
}

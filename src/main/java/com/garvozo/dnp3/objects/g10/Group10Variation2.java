/*
 * Models an object whose encoded form is a single flag byte, with a nested serializer registered
 * under group 10, variation 2 when the JVM initializes the class. Encode and decode each move
 * exactly one byte, so an object round-trips with its flag unchanged.
 */
package com.garvozo.dnp3.objects.g10;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Binary Output
 */
public class Group10Variation2 implements Dnp3Object {

    public static final int GROUP = 10;
    public static final int VARIATION = 2;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;

    public Group10Variation2(byte flagOctet) {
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

    public static class Serializer implements Dnp3Serializer<Group10Variation2> {

        @Override
        public ByteBuf encode(Group10Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            return buffer;
        }

        @Override
        public Group10Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Netty's readByte throws IndexOutOfBoundsException on an empty buffer, so a missing
            // flag surfaces as that exception rather than as a SerializationException.
            byte flagOctet = buffer.readByte();
            return new Group10Variation2(flagOctet);
        }
    }
}

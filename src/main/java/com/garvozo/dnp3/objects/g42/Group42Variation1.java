/*
 * Holds one immutable reading made of a flag byte and a signed 32-bit value, tagged group 42
 * variation 1. The nested Serializer writes the flag and then the value, and reads them back in
 * that order. The static block registers the serializer in SerializerRegistry under GROUP and
 * VARIATION.
 */
package com.garvozo.dnp3.objects.g42;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group42Variation1 implements Dnp3Object {

    public static final int GROUP = 42;
    public static final int VARIATION = 1;

    private final byte flagOctet;
    private final int value;

    public Group42Variation1(byte flagOctet, int value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group42Variation1> {
        @Override
        public ByteBuf encode(Group42Variation1 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Netty writes ints big-endian, so 258 goes out as 00 00 01 02, and one object takes
            // five bytes in all.
            buffer.writeInt(object.getValue());
            return buffer;
        }

        @Override
        public Group42Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Reads mirror the order used by encode; with fewer than five readable bytes, Netty
            // throws before any object is built.
            byte flagOctet = buffer.readByte();
            int value = buffer.readInt();
            return new Group42Variation1(flagOctet, value);
        }
    }

    static {
        // Runs once, at class initialization, so a registry lookup for this variation succeeds
        // only after the class has been loaded.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

}

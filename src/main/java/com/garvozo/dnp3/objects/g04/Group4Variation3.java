/*
 * Models an object made of a flag byte followed by a 16-bit relative time, with a nested
 * serializer registered under group 4, variation 3 during class initialization. Encoding writes
 * three bytes with the flag first, and decoding reads them back in the same order.
 */
package com.garvozo.dnp3.objects.g04;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Double-bit binary input event - with relative time
 */
public class Group4Variation3 implements Dnp3Object {

    public static final int GROUP = 4;
    public static final int VARIATION = 3;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * Stored as an int, but only values from 0 to 65535 survive an encode and decode round trip.
     */
    private final int relativeTimestamp;

    public Group4Variation3(byte flagOctet, int relativeTimestamp) {
        this.flagOctet = flagOctet;
        this.relativeTimestamp = relativeTimestamp;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public int getRelativeTimestamp() {
        return relativeTimestamp;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group4Variation3> {

        @Override
        public ByteBuf encode(Group4Variation3 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // writeShort keeps only the low 16 bits, in the buffer's byte order. For example,
            // 70000 is written as 4464, and -1 comes back as 65535.
            buffer.writeShort(object.getRelativeTimestamp());
            return buffer;
        }

        @Override
        public Group4Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Reading unsigned keeps the result in 0..65535 instead of sign-extending values above
            // 32767.
            int relativeTimestamp = buffer.readUnsignedShort();
            return new Group4Variation3(flagOctet, relativeTimestamp);
        }
    }
}

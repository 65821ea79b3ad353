/*
 * Represents a counter reading with a flag byte and a 32-bit count, serialized as five bytes with
 * the flag first. The static initializer puts the nested Serializer in the registry for group 20,
 * variation 3. Its encode and decode use the same field order and widths, so a round trip keeps
 * any count from 0 to 4294967295.
 */
package com.garvozo.dnp3.objects.g20;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group20Variation3 implements Dnp3Object {
    public static final int GROUP = 20;
    public static final int VARIATION = 3;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * Long rather than int, so counts from decode above 2147483647 keep their unsigned value.
     */
    private final long countValue;

    public Group20Variation3(byte flagOctet, long countValue) {
        this.countValue = countValue;
        this.flagOctet = flagOctet;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public long getCountValue() {
        return countValue;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group20Variation3> {
        @Override
        public ByteBuf encode(Group20Variation3 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            buffer.writeInt((int) object.getCountValue());
            return buffer;
        }

        @Override
        public Group20Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Count bytes FF FF FF FF read as 4294967295, not -1. If fewer than four bytes remain
            // after the flag, Netty's read throws IndexOutOfBoundsException, not
            // SerializationException.
            long countValue = buffer.readUnsignedInt();
            return new Group20Variation3(flagOctet, countValue);
        }
    }
}

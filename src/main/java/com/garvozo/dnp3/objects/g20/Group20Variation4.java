/*
 * Represents a counter reading with a flag byte and a 16-bit count, stored in three bytes with the
 * flag first. Class initialization registers the nested Serializer for group 20, variation 4.
 * Encode writes the fields in the order decode reads them, so counts from 0 to 65535 survive a
 * round trip.
 */
package com.garvozo.dnp3.objects.g20;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group20Variation4 implements Dnp3Object {
    public static final int GROUP = 20;
    public static final int VARIATION = 4;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * Kept as an int because decode yields an unsigned short, 0 to 65535.
     */
    private final int countValue;

    public Group20Variation4(byte flagOctet, int countValue) {
        this.countValue = countValue;
        this.flagOctet = flagOctet;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public int getCountValue() {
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

    public static class Serializer implements Dnp3Serializer<Group20Variation4> {
        @Override
        public ByteBuf encode(Group20Variation4 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            buffer.writeShort(object.getCountValue());
            return buffer;
        }

        @Override
        public Group20Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // This is an unsigned read, so bytes FF FF give 65535, not -1. If only the flag byte
            // was left, this call throws IndexOutOfBoundsException after the flag has already been
            // consumed.
            int countValue = buffer.readUnsignedShort();
            return new Group20Variation4(flagOctet, countValue);
        }
    }
}

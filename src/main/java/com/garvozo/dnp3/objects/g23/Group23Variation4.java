/*
 * Holds an immutable flag byte and an unsigned 16-bit count for group 23 variation 4, with a
 * nested Serializer that writes and reads them as three bytes on a Netty ByteBuf. The static block
 * hands that Serializer to SerializerRegistry under GROUP and VARIATION when the JVM initializes
 * the class.
 */
package com.garvozo.dnp3.objects.g23;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group23Variation4 implements Dnp3Object {

    public static final int GROUP = 23;
    public static final int VARIATION = 4;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * An int keeps a decoded count up to 65535 non-negative; nothing in the constructor limits it
     * to 16 bits.
     */
    private final int countValue;

    public Group23Variation4(
        byte flagOctet,
        int countValue
    ) {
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

    public static class Serializer implements Dnp3Serializer<Group23Variation4> {

        @Override
        public ByteBuf encode(Group23Variation4 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Only the low 16 bits are written: 65535 becomes 0xFF 0xFF and reads back as 65535,
            // but 70000 becomes 0x11 0x70 and reads back as 4464.
            buffer.writeShort(object.getCountValue());
            return buffer;
        }

        @Override
        public Group23Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Reads follow the write order of encode; with fewer than three readable bytes Netty
            // throws IndexOutOfBoundsException.
            byte flagOctet = buffer.readByte();
            int countValue = buffer.readUnsignedShort();
            return new Group23Variation4(flagOctet, countValue);
        }
    }

}

/*
 * Holds an immutable flag byte and an unsigned 32-bit count for group 23 variation 3, with a
 * nested Serializer that writes and reads them as five bytes on a Netty ByteBuf. The static block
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

public class Group23Variation3 implements Dnp3Object {

    public static final int GROUP = 23;
    public static final int VARIATION = 3;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * A long keeps a decoded count up to 4294967295 non-negative; nothing in the constructor
     * limits it to 32 bits.
     */
    private final long countValue;

    public Group23Variation3(
        byte flagOctet,
        long countValue
    ) {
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

    public static class Serializer implements Dnp3Serializer<Group23Variation3> {

        @Override
        public ByteBuf encode(Group23Variation3 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Only the low 32 bits survive the cast: 4294967295 turns into int -1, is written as
            // four 0xFF bytes and reads back as 4294967295, and anything larger loses its high
            // bits.
            buffer.writeInt((int) object.getCountValue());
            return buffer;
        }

        @Override
        public Group23Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Reads follow the write order of encode; with fewer than five readable bytes Netty
            // throws IndexOutOfBoundsException.
            byte flagOctet = buffer.readByte();
            long countValue = buffer.readUnsignedInt();
            return new Group23Variation3(flagOctet, countValue);
        }
    }

}

/*
 * Holds an immutable flag byte and count, and its nested Serializer writes them as five bytes, the
 * flag followed by the count as a 32-bit word, and reads them back in the same order. The static
 * initializer registers that Serializer under group 21, variation 3, so registry lookups find it
 * only after this class has been loaded.
 */
package com.garvozo.dnp3.objects.g21;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Flag octet and 32-bit count value.
 */
public class Group21Variation3 implements Dnp3Object {

    public final static int GROUP = 21;
    public final static int VARIATION = 3;

    /**
     * A long holds the full unsigned 32-bit range that decode produces, 0 to 4294967295.
     */
    private final long countValue;
    private final byte flagOctet;

    public Group21Variation3(byte flagOctet, long countValue) {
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

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public static class Serializer implements Dnp3Serializer<Group21Variation3> {

        @Override
        public ByteBuf encode(Group21Variation3 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // The cast keeps only the low 32 bits. 4294967295 becomes int -1 and is written as
            // four 0xFF bytes, and 4294967296 would be written as 0.
            buffer.writeInt((int) object.getCountValue());
            return buffer;
        }

        @Override
        public Group21Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Reading unsigned turns four 0xFF bytes into 4294967295 rather than -1, so every
            // count from 0 to 4294967295 round-trips. Too few readable bytes makes Netty throw
            // IndexOutOfBoundsException.
            long countValue = buffer.readUnsignedInt();

            return new Group21Variation3(flagOctet, countValue);
        }

    }
}

/*
 * Holds a group 22 variation 1 object, a flag byte plus an unsigned 32-bit count, and supplies the
 * serializer that converts it to and from a Netty ByteBuf. The static initializer registers that
 * serializer under GROUP and VARIATION when the class is initialized. Decode reads the fields in
 * the same order encode writes them: flag first, then count.
 */
package com.garvozo.dnp3.objects.g22;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group22Variation1 implements Dnp3Object {
    public static final int
        GROUP = 22,
        VARIATION = 1;

    private final byte flagOctet;
    /**
     * Stored as long so the full unsigned 32-bit range from the decoder, 0 to 4294967295, fits
     * without going negative.
     */
    private final long countValue;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group22Variation1(byte flagOctet, long countValue) {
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

    public static class Serializer implements Dnp3Serializer<Group22Variation1> {

        @Override
        public ByteBuf encode(Group22Variation1 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Only the low 32 bits are written, so 5000000000 goes out as 705032704. Only values
            // from 0 to 4294967295 come back unchanged.
            buffer.writeInt((int) object.getCountValue());

            return buffer;
        }

        @Override
        public Group22Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            long countValue = buffer.readUnsignedInt();

            return new Group22Variation1(flagOctet, countValue);
        }
    }
}

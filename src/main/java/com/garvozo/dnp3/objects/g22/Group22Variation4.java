/*
 * Models a group 22 variation 4 object, a flag byte and an unsigned 16-bit count, plus its
 * serializer, which the static initializer registers for GROUP and VARIATION once the class is
 * initialized. Each object takes three bytes on the wire, the flag followed by two count bytes,
 * written and read in the same order.
 */
package com.garvozo.dnp3.objects.g22;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group22Variation4 implements Dnp3Object {
    public static final int
        GROUP = 22,
        VARIATION = 4;

    private final byte flagOctet;
    /**
     * Kept as int so that readUnsignedShort results from 0 to 65535 stay non-negative.
     */
    private final int countValue;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group22Variation4(byte flagOctet, int countValue) {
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

    public static class Serializer implements Dnp3Serializer<Group22Variation4> {

        @Override
        public ByteBuf encode(Group22Variation4 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // writeShort stores only the low 16 bits, so -1 goes out as 0xFFFF and decodes as
            // 65535.
            buffer.writeShort(object.getCountValue());

            return buffer;
        }

        @Override
        public Group22Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Because the read is unsigned, bytes 0x80 0x00 yield 32768 rather than a negative
            // number.
            int countValue = buffer.readUnsignedShort();

            return new Group22Variation4(flagOctet, countValue);
        }
    }
}

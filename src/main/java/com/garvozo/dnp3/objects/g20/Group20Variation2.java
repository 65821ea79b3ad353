/*
 * Holds a counter reading of one flag byte and a 16-bit count, and moves it to and from a Netty
 * buffer as three bytes in all. The static block registers the nested Serializer under group 20,
 * variation 2 when the class is initialized. The serializer writes and reads the flag first, then
 * the count.
 */
package com.garvozo.dnp3.objects.g20;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group20Variation2 implements Dnp3Object {
    public static final int GROUP = 20;
    public static final int VARIATION = 2;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * Decode fills this with 0 to 65535 from an unsigned 16-bit read.
     */
    private final int countValue;

    public Group20Variation2(byte flagOctet, int countValue) {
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

    public static class Serializer implements Dnp3Serializer<Group20Variation2> {
        @Override
        public ByteBuf encode(Group20Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // writeShort keeps only the low 16 bits of the int, so a count of 65536 would be
            // written as 0 and read back as 0.
            buffer.writeShort(object.getCountValue());
            return buffer;
        }

        @Override
        public Group20Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            int countValue = buffer.readUnsignedShort();
            return new Group20Variation2(flagOctet, countValue);
        }
    }
}

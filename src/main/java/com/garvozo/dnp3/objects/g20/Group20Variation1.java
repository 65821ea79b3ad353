/*
 * Holds a counter reading of one flag byte and a 32-bit count, and converts it to and from a Netty
 * buffer through the nested Serializer. Initializing the class registers that serializer under
 * group 20, variation 1. Encode and decode handle the flag before the count, so each reads back
 * what the other writes.
 */
package com.garvozo.dnp3.objects.g20;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group20Variation1 implements Dnp3Object {
    public static final int GROUP = 20;
    public static final int VARIATION = 1;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * A long, so the unsigned 32-bit count from decode (0 to 4294967295) stays non-negative.
     */
    private final long countValue;

    public Group20Variation1(byte flagOctet, long countValue) {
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

    public static class Serializer implements Dnp3Serializer<Group20Variation1> {
        @Override
        public ByteBuf encode(Group20Variation1 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // The cast keeps the low 32 bits: 4294967295 becomes int -1, but it writes the same
            // four bytes that decode turns back into 4294967295.
            buffer.writeInt((int) object.getCountValue());
            return buffer;
        }

        @Override
        public Group20Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            long countValue = buffer.readUnsignedInt();
            return new Group20Variation1(flagOctet, countValue);
        }
    }
}

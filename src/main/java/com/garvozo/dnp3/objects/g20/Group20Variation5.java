/*
 * Holds a bare 32-bit count with no flag byte, and converts it to and from a Netty buffer as
 * exactly four bytes. The static block registers the nested Serializer for group 20, variation 5
 * on class initialization. Encode and decode are each other's inverse for counts from 0 to
 * 4294967295.
 */
package com.garvozo.dnp3.objects.g20;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group20Variation5 implements Dnp3Object {
    public static final int GROUP = 20;
    public static final int VARIATION = 5;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    /**
     * Long so the unsigned 32-bit result of decode is never negative.
     */
    private final long countValue;

    public Group20Variation5(long countValue) {
        this.countValue = countValue;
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

    public static class Serializer implements Dnp3Serializer<Group20Variation5> {
        @Override
        public ByteBuf encode(Group20Variation5 object, ByteBuf buffer) throws SerializationException {
            // Narrowing to int keeps the low 32 bits, so 4294967296 would be written as 0.
            buffer.writeInt((int) object.getCountValue());
            return buffer;
        }

        @Override
        public Group20Variation5 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            long countValue = buffer.readUnsignedInt();
            return new Group20Variation5(countValue);
        }
    }
}

/*
 * Wraps a single count with no flag and serializes it as one 32-bit word. The static initializer
 * registers the nested Serializer for group 21, variation 9, which takes effect only once the
 * class is loaded.
 */
package com.garvozo.dnp3.objects.g21;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * 32-bit count value without flag.
 */
public class Group21Variation9 implements Dnp3Object {

    public final static int GROUP = 21;
    public final static int VARIATION = 9;

    /**
     * A long holds the unsigned range 0 to 4294967295 that decode produces.
     */
    private final long countValue;

    public Group21Variation9(long countValue) {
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

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public static class Serializer implements Dnp3Serializer<Group21Variation9> {

        @Override
        public ByteBuf encode(Group21Variation9 object, ByteBuf buffer) throws SerializationException {
            // Narrowing to int keeps the low 32 bits. 3000000000 becomes a negative int but keeps
            // the same four bytes, which readUnsignedInt turns back into 3000000000.
            buffer.writeInt((int) object.getCountValue());
            return buffer;
        }

        @Override
        public Group21Variation9 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Fewer than four readable bytes makes Netty throw IndexOutOfBoundsException before
            // any object is built.
            return new Group21Variation9(buffer.readUnsignedInt());
        }

    }
}

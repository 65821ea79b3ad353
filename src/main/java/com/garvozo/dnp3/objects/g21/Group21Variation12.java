/*
 * Wraps a single count with no flag and serializes it as exactly two bytes. The static initializer
 * registers the nested Serializer for group 21, variation 12 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g21;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * 16-bit count value without flag.
 */
public class Group21Variation12 implements Dnp3Object {

    public final static int GROUP = 21;
    public final static int VARIATION = 12;

    /**
     * Holds an unsigned 16-bit value; decode only ever supplies 0 to 65535.
     */
    private final int countValue;

    public Group21Variation12(int countValue) {
        this.countValue = countValue;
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

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public static class Serializer implements Dnp3Serializer<Group21Variation12> {

        @Override
        public ByteBuf encode(Group21Variation12 object, ByteBuf buffer) throws SerializationException {
            // Only the low 16 bits are written, so 70000 goes out as 4464 (70000 minus 65536).
            buffer.writeShort(object.getCountValue());
            return buffer;
        }

        @Override
        public Group21Variation12 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // readUnsignedShort maps two 0xFF bytes to 65535 instead of -1, keeping decoded counts
            // non-negative.
            return new Group21Variation12(buffer.readUnsignedShort());
        }

    }
}

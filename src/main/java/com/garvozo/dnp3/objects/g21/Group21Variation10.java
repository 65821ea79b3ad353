/*
 * Wraps a single count with no flag and serializes it as exactly two bytes. The static initializer
 * registers the nested Serializer for group 21, variation 10 when the class is initialized.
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
public class Group21Variation10 implements Dnp3Object {

    public final static int GROUP = 21;
    public final static int VARIATION = 10;

    /**
     * Holds an unsigned 16-bit value; decode only ever supplies 0 to 65535.
     */
    private final int countValue;

    public Group21Variation10(int countValue) {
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

    public static class Serializer implements Dnp3Serializer<Group21Variation10> {

        @Override
        public ByteBuf encode(Group21Variation10 object, ByteBuf buffer) throws SerializationException {
            // writeShort keeps only the low 16 bits of the int, so 65536 is written as 0 and -1 as
            // two 0xFF bytes.
            buffer.writeShort(object.getCountValue());

            return buffer;
        }

        @Override
        public Group21Variation10 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // readUnsignedShort yields 0 to 65535, so decoded counts are never negative. Fewer
            // than two readable bytes makes Netty throw IndexOutOfBoundsException.
            return new Group21Variation10(buffer.readUnsignedShort());
        }
    }
}

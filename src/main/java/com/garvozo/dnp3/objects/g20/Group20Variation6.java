/*
 * Holds a bare 16-bit count, without a flag byte, and converts it to and from two bytes of a Netty
 * buffer. Initializing the class registers the nested Serializer for group 20, variation 6. Decode
 * reads back exactly what encode writes for counts from 0 to 65535.
 */
package com.garvozo.dnp3.objects.g20;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group20Variation6 implements Dnp3Object {
    public static final int GROUP = 20;
    public static final int VARIATION = 6;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final int countValue;

    public Group20Variation6(int countValue) {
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

    public static class Serializer implements Dnp3Serializer<Group20Variation6> {
        @Override
        public ByteBuf encode(Group20Variation6 object, ByteBuf buffer) throws SerializationException {
            // Only the low 16 bits of the int are written, so a count of 70000 would read back as
            // 4464.
            buffer.writeShort(object.getCountValue());
            return buffer;
        }

        @Override
        public Group20Variation6 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // This is an unsigned read, so the result is never negative.
            int countValue = buffer.readUnsignedShort();
            return new Group20Variation6(countValue);
        }
    }
}

/*
 * Represents a count-only 32-bit reading, with no flag, serialized as four bytes. The static
 * initializer registers the nested Serializer under group 20, variation 7. The serializer writes
 * and reads just the count, so a round trip keeps values from 0 to 4294967295.
 */
package com.garvozo.dnp3.objects.g20;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group20Variation7 implements Dnp3Object {
    public static final int GROUP = 20;
    public static final int VARIATION = 7;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    /**
     * Long so the unsigned 32-bit value from decode is never negative.
     */
    private final long countValue;

    public Group20Variation7(long countValue) {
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

    public static class Serializer implements Dnp3Serializer<Group20Variation7> {
        @Override
        public ByteBuf encode(Group20Variation7 object, ByteBuf buffer) throws SerializationException {
            // The cast drops bits above 32, so only counts up to 4294967295 round-trip.
            buffer.writeInt((int) object.getCountValue());
            return buffer;
        }

        @Override
        public Group20Variation7 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            long countValue = buffer.readUnsignedInt();
            return new Group20Variation7(countValue);
        }
    }
}

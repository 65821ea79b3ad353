/*
 * Represents a count-only 16-bit reading, with no flag, stored as two bytes in a Netty buffer.
 * Class initialization registers the nested Serializer for group 20, variation 8. Encode and
 * decode handle only the count, so values from 0 to 65535 round-trip.
 */
package com.garvozo.dnp3.objects.g20;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group20Variation8 implements Dnp3Object {
    public static final int GROUP = 20;
    public static final int VARIATION = 8;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final int countValue;

    public Group20Variation8(int countValue) {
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

    public static class Serializer implements Dnp3Serializer<Group20Variation8> {
        @Override
        public ByteBuf encode(Group20Variation8 object, ByteBuf buffer) throws SerializationException {
            // writeShort writes the low 16 bits, so a count of -1 goes out as FF FF and decode
            // returns 65535.
            buffer.writeShort(object.getCountValue());
            return buffer;
        }

        @Override
        public Group20Variation8 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // With fewer than two readable bytes, Netty throws IndexOutOfBoundsException rather
            // than SerializationException.
            int countValue = buffer.readUnsignedShort();
            return new Group20Variation8(countValue);
        }
    }
}

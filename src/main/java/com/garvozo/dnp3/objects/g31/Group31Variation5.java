/*
 * Models a group 31, variation 5 object that holds only a signed 32-bit frozen value, with no flag
 * octet, so it takes four bytes on a Netty buffer. Its Serializer is registered with
 * SerializerRegistry in the static block and simply writes or reads that one int.
 */
package com.garvozo.dnp3.objects.g31;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group31Variation5 implements Dnp3Object {
    public static final int GROUP = 31;
    public static final int VARIATION = 5;
    private final int frozenValue;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group31Variation5(int frozenValue) {
        this.frozenValue = frozenValue;
    }

    public int getFrozenValue() {
        return frozenValue;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group31Variation5> {

        @Override
        public ByteBuf encode(Group31Variation5 object, ByteBuf buffer) throws SerializationException {
            // Written big-endian, so a frozen value of 65536 becomes 00 01 00 00.
            buffer.writeInt(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group31Variation5 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Needs four readable bytes; otherwise Netty throws.
            return new Group31Variation5(buffer.readInt());
        }
    }
}

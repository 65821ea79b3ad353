/*
 * Models a group 30, variation 3 object that carries only a signed 32-bit value, with no flag
 * octet, so it occupies exactly four bytes on a Netty buffer. A Serializer registered with
 * SerializerRegistry at class initialization writes and reads that value.
 */
package com.garvozo.dnp3.objects.g30;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group30Variation3 implements Dnp3Object {
    public static final int GROUP = 30;
    public static final int VARIATION = 3;
    private final int value;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group30Variation3(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group30Variation3> {

        @Override
        public ByteBuf encode(Group30Variation3 object, ByteBuf buffer) throws SerializationException {
            // Written big-endian, so a value of 258 becomes 00 00 01 02.
            buffer.writeInt(object.getValue());
            return buffer;
        }

        @Override
        public Group30Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Consumes four bytes; if fewer are readable, Netty throws before any object is built.
            return new Group30Variation3(buffer.readInt());
        }
    }
}

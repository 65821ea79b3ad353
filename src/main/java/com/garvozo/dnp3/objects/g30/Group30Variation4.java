/*
 * Models a group 30, variation 4 object holding only a signed 16-bit value, with no flag octet, so
 * each instance takes two bytes on a Netty buffer. Class initialization registers the nested
 * Serializer with SerializerRegistry, and its encode and decode mirror each other.
 */
package com.garvozo.dnp3.objects.g30;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group30Variation4 implements Dnp3Object {
    public static final int GROUP = 30;
    public static final int VARIATION = 4;
    private final short value;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group30Variation4(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group30Variation4> {

        @Override
        public ByteBuf encode(Group30Variation4 object, ByteBuf buffer) throws SerializationException {
            // Only 16 bits are written, big-endian, so a value of 300 goes out as 01 2C.
            buffer.writeShort(object.getValue());
            return buffer;
        }

        @Override
        public Group30Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The value is read as signed, so the bytes 80 00 decode to -32768.
            return new Group30Variation4(buffer.readShort());
        }
    }
}

/*
 * Models a group 31, variation 6 object carrying only a signed 16-bit frozen value, with no flag
 * octet, so it takes two bytes on a Netty buffer. The static block registers the nested Serializer
 * with SerializerRegistry, and encode and decode each handle that single short.
 */
package com.garvozo.dnp3.objects.g31;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group31Variation6 implements Dnp3Object {
    public static final int GROUP = 31;
    public static final int VARIATION = 6;
    private final short frozenValue;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group31Variation6(short frozenValue) {
        this.frozenValue = frozenValue;
    }

    public short getFrozenValue() {
        return frozenValue;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group31Variation6> {

        @Override
        public ByteBuf encode(Group31Variation6 object, ByteBuf buffer) throws SerializationException {
            // Only the low 16 bits go out, big-endian, so 1000 is written as 03 E8.
            buffer.writeShort(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group31Variation6 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Read as signed, so the bytes FF FF decode to -1 rather than 65535.
            return new Group31Variation6(buffer.readShort());
        }
    }
}

/*
 * Acts as a content-free placeholder for group 120 variation 11. Decoding reads the size prefix
 * from the context, jumps the buffer past that many bytes and returns a new empty instance. Only
 * decode is defined, and the class registers its Serializer for group 120 variation 11 when it is
 * initialized.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation11 implements Dnp3Object {

    public static final int GROUP = 120;
    public static final int VARIATION = 11;

    public Group120Variation11() {
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation11> {

        @Override
        public Group120Variation11 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int sizePrefix = context.getSizePrefix();
            int readerIndex = buffer.readerIndex();
            // Reading nothing and only moving the index keeps later objects aligned; a size prefix
            // of 7 advances the reader index by exactly 7.
            buffer.readerIndex(readerIndex + sizePrefix);
            return new Group120Variation11();
        }

    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

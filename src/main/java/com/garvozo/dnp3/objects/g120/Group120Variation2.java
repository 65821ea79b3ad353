/*
 * Represents group 120 variation 2 as a marker object with no fields. The decode-only Serializer
 * jumps over the object's payload, whose length comes from the context's size prefix, and returns
 * an empty instance. The Serializer is registered for group 120 variation 2 when the class is
 * initialized.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation2 implements Dnp3Object {

    public static final int GROUP = 120;
    public static final int VARIATION = 2;

    public Group120Variation2() {
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation2> {

        @Override
        public Group120Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int sizePrefix = context.getSizePrefix();
            int readerIndex = buffer.readerIndex();
            // Only the reader index moves, so nothing is copied; a target beyond the writer index
            // makes Netty throw IndexOutOfBoundsException.
            buffer.readerIndex(readerIndex + sizePrefix);
            return new Group120Variation2();
        }

    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

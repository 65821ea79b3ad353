/*
 * Marks a group 120 variation 14 object without storing its content. The decode-only Serializer
 * skips the number of bytes given by the context's size prefix and returns an empty instance. That
 * Serializer is registered for group 120 variation 14 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation14 implements Dnp3Object {

    public static final int GROUP = 120;
    public static final int VARIATION = 14;

    public Group120Variation14() {
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation14> {

        @Override
        public Group120Variation14 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int sizePrefix = context.getSizePrefix();
            int readerIndex = buffer.readerIndex();
            // Discards sizePrefix bytes so the next object decodes from its own first byte; Netty
            // throws IndexOutOfBoundsException if the new index is past the writer index.
            buffer.readerIndex(readerIndex + sizePrefix);
            return new Group120Variation14();
        }

    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

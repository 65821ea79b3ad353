/*
 * Stands for a group 120 variation 1 object whose content is not kept. Decoding skips the object's
 * size-prefixed bytes and returns an empty instance. Only a decode-only Serializer is defined, and
 * it is registered for group 120 variation 1 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation1 implements Dnp3Object {

    public static final int GROUP = 120;
    public static final int VARIATION = 1;

    public Group120Variation1() {
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation1> {

        @Override
        public Group120Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int sizePrefix = context.getSizePrefix();
            int readerIndex = buffer.readerIndex();
            // Skipping sizePrefix bytes leaves the reader on the next object; a prefix of 0 skips
            // nothing, and Netty throws IndexOutOfBoundsException for an index past the writer
            // index.
            buffer.readerIndex(readerIndex + sizePrefix);
            return new Group120Variation1();
        }

    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

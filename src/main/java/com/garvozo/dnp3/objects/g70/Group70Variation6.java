/*
 * Gives group 70, variation 6 a placeholder type with no fields. Its Serializer, registered at
 * class initialization, defines only decode. Decode skips the reader index ahead by the context's
 * size prefix and returns a new empty instance.
 */
package com.garvozo.dnp3.objects.g70;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * File-control object; decoding skips its contents.
 */
public class Group70Variation6 implements Dnp3Object {

    public static final int GROUP = 70;
    public static final int VARIATION = 6;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group70Variation6() {
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group70Variation6> {
        @Override
        public Group70Variation6 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Nothing is read; the index just jumps. Netty throws IndexOutOfBoundsException if the
            // jump would go past the writer index or below zero. For example, index 6 with prefix
            // 10 leaves index 16.
            buffer.readerIndex(buffer.readerIndex() + context.getSizePrefix());
            return new Group70Variation6();
        }
    }
}

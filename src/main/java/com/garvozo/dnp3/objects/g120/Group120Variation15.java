/*
 * Stands in for a group 120 variation 15 object whose bytes are skipped rather than parsed.
 * Decoding takes the byte count from the context's size prefix, moves the reader index past it and
 * returns an empty object. Only decoding is supported, and the static block registers the
 * Serializer for group 120 variation 15.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation15 implements Dnp3Object {

    public static final int GROUP = 120;
    public static final int VARIATION = 15;

    public Group120Variation15() {
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation15> {

        @Override
        public Group120Variation15 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int sizePrefix = context.getSizePrefix();
            int readerIndex = buffer.readerIndex();
            // Skipping the prefixed length keeps the buffer aligned for the next object; for a
            // 16-byte prefix, the reader index moves from r to r + 16.
            buffer.readerIndex(readerIndex + sizePrefix);
            return new Group120Variation15();
        }

    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

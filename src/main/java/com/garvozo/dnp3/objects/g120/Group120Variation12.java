/*
 * Represents group 120 variation 12 without keeping any of its payload. The decode-only Serializer
 * steps over as many bytes as the context's size prefix gives and returns an empty object. The
 * static block registers the Serializer for group 120 variation 12 when the class loads.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation12 implements Dnp3Object {

    public static final int GROUP = 120;
    public static final int VARIATION = 12;

    public Group120Variation12() {
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation12> {

        @Override
        public Group120Variation12 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int sizePrefix = context.getSizePrefix();
            int readerIndex = buffer.readerIndex();
            // The skip has to cover the whole prefixed length or the following object would decode
            // from the wrong offset; Netty rejects a target past the writer index with
            // IndexOutOfBoundsException.
            buffer.readerIndex(readerIndex + sizePrefix);
            return new Group120Variation12();
        }

    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

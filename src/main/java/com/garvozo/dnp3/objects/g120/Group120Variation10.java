/*
 * Represents a group 120 variation 10 object as an empty marker. The decode-only Serializer skips
 * the object's bytes, with the count taken from the context's size prefix, and keeps none of them.
 * The static block registers that Serializer for group 120 variation 10 when the class is
 * initialized.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation10 implements Dnp3Object {

    public static final int GROUP = 120;
    public static final int VARIATION = 10;

    public Group120Variation10() {
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation10> {

        @Override
        public Group120Variation10 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int sizePrefix = context.getSizePrefix();
            int readerIndex = buffer.readerIndex();
            // Moves the reader index forward by the size prefix so that the next object starts
            // where it should; if the buffer ends before that point, Netty throws
            // IndexOutOfBoundsException.
            buffer.readerIndex(readerIndex + sizePrefix);
            return new Group120Variation10();
        }

    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

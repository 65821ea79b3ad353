/*
 * Accepts a group 120, variation 8 object without parsing its contents. Decode advances the buffer
 * by the context's size prefix and yields a stateless instance. The static block adds the
 * serializer to SerializerRegistry on class initialization.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation8 implements Dnp3Object {
    public static final int GROUP = 120;
    public static final int VARIATION = 8;

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation8> {
        /**
         * Reading nothing but still advancing, for example from 0 to 5 for a prefix of 5, keeps
         * later objects aligned. A result beyond the writer index throws
         * IndexOutOfBoundsException.
         */
        @Override
        public Group120Variation8 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Contents are not parsed; skip past them using the size prefix.
            buffer.readerIndex(buffer.readerIndex() + context.getSizePrefix());

            return new Group120Variation8();
        }
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

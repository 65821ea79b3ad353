package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation13 implements Dnp3Object {

    public static final int GROUP = 120;
    public static final int VARIATION = 13;

    public Group120Variation13() {
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation13> {

        @Override
        public Group120Variation13 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int sizePrefix = context.getSizePrefix();
            int readerIndex = buffer.readerIndex();
            // Advancing by sizePrefix consumes the object in one step; a prefix of 0 leaves the
            // index unchanged, and a prefix running past the readable bytes makes Netty throw
            // IndexOutOfBoundsException.
            buffer.readerIndex(readerIndex + sizePrefix);
            return new Group120Variation13();
        }

    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}

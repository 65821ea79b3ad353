/*
 * Carries a single flag octet for one point as group 1, variation 2, and copies it unchanged
 * between the object and the buffer in both directions. The static block registers a Serializer
 * with SerializerRegistry when the class is initialized, so the registry does not hold it before
 * then.
 */
package com.garvozo.dnp3.objects.g01;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group1Variation2 implements Dnp3Object {

    public static final int GROUP = 1;
    public static final int VARIATION = 2;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;

    public Group1Variation2(byte flagOctet) {
        this.flagOctet = flagOctet;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group1Variation2> {

        @Override
        public ByteBuf encode(Group1Variation2 object, ByteBuf buffer) throws SerializationException {
            // Writes exactly one octet per object, matching the single byte that decode consumes.
            buffer.writeByte(object.getFlagOctet());

            return buffer;
        }

        @Override
        public Group1Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The context is ignored here; readByte throws IndexOutOfBoundsException when the
            // buffer has no readable byte.
            byte flagOctet = buffer.readByte();

            return new Group1Variation2(flagOctet);
        }
    }
}

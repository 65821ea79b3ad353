/*
 * Reads and writes one flag octet for group 3, variation 2 and copies it unchanged. The static
 * block registers the Serializer with SerializerRegistry when the class is initialized.
 */
package com.garvozo.dnp3.objects.g03;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group3Variation2 implements Dnp3Object {

    public static final int GROUP = 3;
    public static final int VARIATION = 2;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;

    public Group3Variation2(byte flagOctet) {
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

    public static class Serializer implements Dnp3Serializer<Group3Variation2> {

        @Override
        public ByteBuf encode(Group3Variation2 object, ByteBuf buffer) throws SerializationException {

            // Writes one octet per object, the same single byte that decode reads.
            buffer.writeByte(object.getFlagOctet());

            return buffer;
        }

        @Override
        public Group3Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The context is unused and exactly one byte is consumed; readByte throws
            // IndexOutOfBoundsException on an empty buffer.
            return new Group3Variation2(buffer.readByte());
        }
    }
}

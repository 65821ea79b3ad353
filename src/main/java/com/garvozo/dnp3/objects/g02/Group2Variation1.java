/*
 * Moves one flag octet between a Group2Variation1 object and a Netty buffer as group 2, variation
 * 1, without interpreting its bits. The Serializer reaches SerializerRegistry only through the
 * static block, which runs at class initialization.
 */
package com.garvozo.dnp3.objects.g02;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group2Variation1 implements Dnp3Object {

    public static final int GROUP = 2;
    public static final int VARIATION = 1;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;

    public Group2Variation1(byte flagOctet) {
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


    public static class Serializer implements Dnp3Serializer<Group2Variation1> {

        @Override
        public ByteBuf encode(Group2Variation1 object, ByteBuf buffer) throws SerializationException {
            // Writes the octet as it is: one byte per object, matching the single readByte in
            // decode.
            buffer.writeByte(object.getFlagOctet());

            return buffer;
        }

        @Override
        public Group2Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The decoding context goes unused, and an empty buffer makes readByte throw
            // IndexOutOfBoundsException.
            byte flagOctet = buffer.readByte();

            return new Group2Variation1(flagOctet);
        }
    }
}

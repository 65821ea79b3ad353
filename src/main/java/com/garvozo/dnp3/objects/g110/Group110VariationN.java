/*
 * Carries a raw octet string for group 110 whose length also serves as its variation. Encoding
 * writes the bytes as they are with no length prefix, so the length has to travel separately as
 * the variation. Decoding reads back exactly as many bytes as the context's variation names. The
 * static block registers a Serializer for every variation from 1 to 255.
 */
package com.garvozo.dnp3.objects.g110;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group110VariationN implements Dnp3Object {

    public static final int GROUP = 110;

    private final byte[] octets;

    public Group110VariationN(byte[] octets) {
        this.octets = octets;
    }

    public byte[] getOctets() {
        return octets;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        // Variation equals the array length, so a 5-byte string reports variation 5; an empty
        // array would report 0, which the static block never registers.
        return getOctets().length;
    }

    public static class Serializer implements Dnp3Serializer<Group110VariationN> {

        @Override
        public ByteBuf encode(Group110VariationN object, ByteBuf buffer) throws SerializationException {
            return buffer.writeBytes(object.getOctets());
        }

        @Override
        public Group110VariationN decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int length = context.getVariation();
            byte[] octets = new byte[length];
            // Consumes exactly length bytes; if fewer are readable, Netty throws
            // IndexOutOfBoundsException instead of filling the array partly.
            buffer.readBytes(octets);
            return new Group110VariationN(octets);
        }
    }

    static {
        for (int i = 1; i <= 255; i++) {
            SerializerRegistry.registerSerializer(new Serializer(), GROUP, i);
        }
    }

}

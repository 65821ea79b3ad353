/*
 * Holds a group 111 octet string whose byte count is its variation. Encode writes the bytes with
 * no length in front, and decode takes the byte count from the context's variation. The two sides
 * only agree when the variation sent alongside matches the array length. The class's static block
 * registers one Serializer for each variation from 1 through 255.
 */
package com.garvozo.dnp3.objects.g111;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group111VariationN implements Dnp3Object {

    public static final int GROUP = 111;

    private final byte[] octets;

    public Group111VariationN(byte[] octets) {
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
        // A 12-byte string reports variation 12, which is exactly the count the decoder later
        // reads back.
        return getOctets().length;
    }

    public static class Serializer implements Dnp3Serializer<Group111VariationN> {

        @Override
        public ByteBuf encode(Group111VariationN object, ByteBuf buffer) throws SerializationException {
            return buffer.writeBytes(object.getOctets());
        }

        @Override
        public Group111VariationN decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int length = context.getVariation();
            byte[] octets = new byte[length];
            // Advances the reader index by length; a buffer shorter than that makes Netty throw
            // IndexOutOfBoundsException.
            buffer.readBytes(octets);
            return new Group111VariationN(octets);
        }
    }

    static {
        for (int i = 1; i <= 255; i++) {
            SerializerRegistry.registerSerializer(new Serializer(), GROUP, i);
        }
    }

}

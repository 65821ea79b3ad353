/*
 * Decodes a group 113 variable-length byte block into an array whose length is the context's
 * variation, and reports that length back as its variation. Only decode is written here. The
 * static block registers that Serializer for variations 1 through 255 when the class is
 * initialized.
 */
package com.garvozo.dnp3.objects.g113;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group113VariationN implements Dnp3Object {

    public static final int GROUP = 113;

    private final byte[] terminalData;

    public Group113VariationN(byte[] terminalData) {
        this.terminalData = terminalData;
    }

    public byte[] getTerminalData() {
        return terminalData;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        // A 3-byte block reports variation 3, the same variation the decoder was given in order to
        // read it.
        return getTerminalData().length;
    }

    public static class Serializer extends DecodeOnlySerializer<Group113VariationN> {

        @Override
        public Group113VariationN decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int length = context.getVariation();
            byte[] terminalData = new byte[length];
            // Copies length bytes and moves the reader index past them; with fewer readable bytes,
            // Netty throws IndexOutOfBoundsException rather than returning a short array.
            buffer.readBytes(terminalData);
            return new Group113VariationN(terminalData);
        }
    }

    static {
        for (int i = 1; i <= 255; i++) {
            SerializerRegistry.registerSerializer(new Serializer(), GROUP, i);
        }
    }

}

/*
 * Holds a frozen analog reading as a flag byte and a double, and converts it to and from a ByteBuf
 * as nine bytes: one flag byte followed by the eight-byte double. Encode and decode must keep this
 * field order, since neither one writes a length or a tag.
 */
package com.garvozo.dnp3.objects.g31;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group31Variation8 implements Dnp3Object {

    public static final int GROUP              = 31;
    public static final int VARIATION          = 8;

    private final byte flagOctet;
    private final double frozenValue;

    static {
        // Runs when the class is initialized. Reading GROUP or VARIATION does not trigger it,
        // because they are compile-time constants.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group31Variation8(byte flagOctet, double frozenValue) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }


    public double getFrozenValue() {
        return frozenValue;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group31Variation8> {
        @Override
        public ByteBuf encode(Group31Variation8 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            buffer.writeDouble(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group31Variation8 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Reads the flag first, matching the order used in encode. If fewer than nine readable
            // bytes remain, the ByteBuf read throws an exception instead of returning a partial
            // object.
            byte flagOctet = buffer.readByte();
            double frozenValue = buffer.readDouble();

            return new Group31Variation8(flagOctet, frozenValue);
        }
    }
}

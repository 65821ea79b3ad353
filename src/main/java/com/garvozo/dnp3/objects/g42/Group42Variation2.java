/*
 * Holds one immutable reading made of a flag byte and a signed 16-bit value, tagged group 42
 * variation 2. The nested Serializer packs the flag and then the value into three bytes, and reads
 * them back in that order. The static block registers the serializer in SerializerRegistry under
 * GROUP and VARIATION.
 */
package com.garvozo.dnp3.objects.g42;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group42Variation2 implements Dnp3Object {

    public static final int GROUP = 42;
    public static final int VARIATION = 2;

    private final byte flagOctet;
    private final short value;

    public Group42Variation2(byte flagOctet, short value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public short getValue() {
        return value;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group42Variation2> {
        @Override
        public ByteBuf encode(Group42Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Writes two bytes big-endian, so -2 is written as FF FE; readShort turns FF FE back
            // into -2.
            buffer.writeShort(object.getValue());
            return buffer;
        }

        @Override
        public Group42Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The order must match encode; with fewer than three readable bytes, Netty throws
            // before any object is built.
            byte flagOctet = buffer.readByte();
            short value = buffer.readShort();
            return new Group42Variation2(flagOctet, value);
        }
    }

    static {
        // Registration runs once, during class initialization.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

}

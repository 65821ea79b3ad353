/*
 * Holds one immutable reading made of a flag byte and a 64-bit double value, tagged group 42
 * variation 6. The nested Serializer writes the flag and then the value into nine bytes, and reads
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

public class Group42Variation6 implements Dnp3Object {

    public static final int GROUP = 42;
    public static final int VARIATION = 6;

    private final byte flagOctet;
    private final double value;

    public Group42Variation6(byte flagOctet, double value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public double getValue() {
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

    public static class Serializer implements Dnp3Serializer<Group42Variation6> {
        @Override
        public ByteBuf encode(Group42Variation6 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Writes the double's IEEE 754 bits big-endian, so 1.0 goes out as 3F F0 00 00 00 00
            // 00 00.
            buffer.writeDouble(object.getValue());
            return buffer;
        }

        @Override
        public Group42Variation6 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The order must match encode; with fewer than nine readable bytes, Netty throws
            // before any object is built.
            byte flagOctet = buffer.readByte();
            double value = buffer.readDouble();
            return new Group42Variation6(flagOctet, value);
        }
    }

    static {
        // Registration runs once, during class initialization.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

}

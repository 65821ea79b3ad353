/*
 * Holds one immutable reading made of a flag byte and a 32-bit float value, tagged group 42
 * variation 5. The nested Serializer writes the flag and then the value into five bytes, and reads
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

public class Group42Variation5 implements Dnp3Object {

    public static final int GROUP = 42;
    public static final int VARIATION = 5;

    private final byte flagOctet;
    private final float value;

    public Group42Variation5(byte flagOctet, float value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public float getValue() {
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

    public static class Serializer implements Dnp3Serializer<Group42Variation5> {
        @Override
        public ByteBuf encode(Group42Variation5 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Writes the float's IEEE 754 bits big-endian, so 1.0f goes out as 3F 80 00 00.
            buffer.writeFloat(object.getValue());
            return buffer;
        }

        @Override
        public Group42Variation5 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The order must match encode; with fewer than five readable bytes, Netty throws
            // before any object is built.
            byte flagOctet = buffer.readByte();
            float value = buffer.readFloat();
            return new Group42Variation5(flagOctet, value);
        }
    }

    static {
        // Registration runs once, during class initialization.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

}

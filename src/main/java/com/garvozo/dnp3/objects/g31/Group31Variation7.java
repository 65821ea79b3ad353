/*
 * Models a group 31, variation 7 object as a flag octet plus a 32-bit float frozen value, five
 * bytes on a Netty buffer in all. A Serializer registered with SerializerRegistry during class
 * initialization writes the flag and then the float, and decode reads them in that same order.
 */
package com.garvozo.dnp3.objects.g31;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group31Variation7 implements Dnp3Object {
    public static final int GROUP = 31;
    public static final int VARIATION = 7;
    private final byte flagOctet;
    private final float frozenValue;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group31Variation7(byte flagOctet, float frozenValue) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public float getFrozenValue() {
        return frozenValue;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group31Variation7> {

        @Override
        public ByteBuf encode(Group31Variation7 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Netty writes the float's IEEE 754 bits big-endian, so -2.5f becomes C0 20 00 00.
            buffer.writeFloat(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group31Variation7 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Reads four bytes as the float's bit pattern; with fewer readable bytes, Netty
            // throws.
            float frozenValue = buffer.readFloat();

            return new Group31Variation7(flagOctet, frozenValue);
        }
    }
}

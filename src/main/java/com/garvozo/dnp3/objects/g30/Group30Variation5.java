/*
 * Models a group 30, variation 5 object as a flag octet plus a 32-bit float, five bytes on a Netty
 * buffer in all. The static block registers the nested Serializer with SerializerRegistry. That
 * Serializer writes the flag and then the float, and reads them back in the same order.
 */
package com.garvozo.dnp3.objects.g30;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group30Variation5 implements Dnp3Object {
    public static final int GROUP = 30;
    public static final int VARIATION = 5;
    private final byte flagOctet;
    private final float value;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group30Variation5(byte flagOctet, float value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public float getValue() {
        return value;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group30Variation5> {

        @Override
        public ByteBuf encode(Group30Variation5 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Netty writes the float's IEEE 754 bit pattern as a big-endian int, so 1.0f becomes
            // 3F 80 00 00.
            buffer.writeFloat(object.getValue());
            return buffer;
        }

        @Override
        public Group30Variation5 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Reads four bytes back into a float through the same bit pattern; with fewer readable
            // bytes, Netty throws.
            float value = buffer.readFloat();

            return new Group30Variation5(flagOctet, value);
        }
    }
}
